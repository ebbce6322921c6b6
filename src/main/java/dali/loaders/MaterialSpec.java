/*
 * Holds one material read from an mtl library and turns its texture name into a Java 3D texture on
 * demand. The colours start black and Ns starts at zero until the library sets them. The texture
 * and monitoring are transient, so a deserialized copy carries neither: it reloads its texture on
 * first use and logs nothing until setMonitoring is called again.
 */
package dali.loaders;

import com.sun.j3d.utils.image.TextureLoader;

import dali.graphics.settings.Monitoring;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.media.j3d.Texture;
import javax.vecmath.Color3f;

import soba.media.MediaEntry;
import soba.media.MediaLoader;

/**
 * One material of a .mtl file: its colours, shininess and texture image.
 */
public class MaterialSpec implements Serializable {
    public String name;
    public Color3f Ka = new Color3f();
    public Color3f Kd = new Color3f();
    public Color3f Ks = new Color3f();
    public float Ns;
    /** Name of the texture image in the media textures/ folder (map_Kd); null for none. */
    public String textureName;

    private transient Texture texture;
    private transient Monitoring monitoring;

    public void setMonitoring(Monitoring m) { monitoring = m; }

    /**
     * Loads the texture image from the media textures/ folder the first time it is asked for.
     */
    public Texture getTexture()
        throws FileNotFoundException, UnsupportedEncodingException {
        // Only a successful load is cached, so after a failure each call repeats the lookup and
        // the read.
        if (texture == null) {
            MediaEntry entry = (textureName == null) ? null
                : MediaLoader.getEntry(MediaLoader.Type_TEXTURE, textureName);
            // A null texture name, a name with no media entry, and an entry that is not a regular
            // file all end in the same FileNotFoundException.
            if (entry == null || !new File(entry.getData()).isFile()) {
                throw new FileNotFoundException("texture '" + textureName +
                                                "' of material " + name);
            }
            BufferedImage image;
            try {
                image = ImageIO.read(new File(entry.getData()));
            } catch (IOException e) {
                // A read error is handled like an image ImageIO cannot decode, so both end as
                // UnsupportedEncodingException.
                image = null;
            }
            if (image == null) {
                throw new UnsupportedEncodingException(entry.getData());
            }
            if (monitoring != null) {
                monitoring.output.println("TEXTURE", "Loaded " + entry.getData());
            }
            texture = new TextureLoader(image).getTexture();
        }
        return texture;
    }

    public String toString() {
        return name + " Ka=" + Ka + " Kd=" + Kd + " Ks=" + Ks + " Ns=" + Ns + " map_Kd=" + textureName;
    }
}
