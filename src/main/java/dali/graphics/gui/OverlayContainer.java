/*
 * Draws a two-dimensional panel image as a textured quad in a Java 3D scene so that it covers a
 * chosen rectangle of canvas pixels. A subclass calls prepareOverlayContainer with the pixel size.
 * That sizes a power-of-two ARGB image and texture, builds the quad and appearance, then runs
 * updateOverlay. updateOverlay calls updatePanelState and then pushes bufferedImage into the next
 * of the rotating image components. calculateOverlayPositioning stores the screen rectangle that
 * intersectsOverlay tests, and once the shape is live it maps the rectangle's corners through
 * image-plate and virtual-world space into local coordinates for the quad.
 */
package dali.graphics.gui;

import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;
import dali.vecmath.ScalarMath;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.j3d.Appearance;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

public abstract class OverlayContainer extends Shape3D
{
    /**
     * Top-left pixel of the overlay on the canvas, with y growing downward.
     * calculateOverlayPositioning sets it even when the shape is not live.
     */
    protected int xScreen = 0, yScreen = 0;
    protected int width, height;
    protected int textureWidth, textureHeight;
    protected BufferedImage bufferedImage;
    protected Graphics2D imageGraphics;
    protected ImageComponent2D[] imageComponents;
    protected int currImageComp;
    protected Texture2D texture;
    protected QuadArray quadArray;
    protected Appearance appearance;
    protected Canvas3D canvas3d;



    public OverlayContainer(Canvas3D canvas3d)
    {
        // Lets screenToLocalPosition read this shape's local-to-vworld transform while the shape
        // is live.
        setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
        this.canvas3d = canvas3d;
    }



    /***** Internal Setup *****/

    protected void prepareOverlayContainer(int width, int height)
    {
        // Order matters: prepareSceneGraph needs the texture size and image made by
        // prepareImageBuffer, and updateOverlay needs the texture and image components it creates.
        this.width = width;
        this.height = height;
        prepareImageBuffer();
        prepareSceneGraph();
        updateOverlay();
    }


    protected void prepareImageBuffer()
    {
        // Power-of-two texture size larger than the overlay dimension.
        textureWidth = 1 << (1 + (int)ScalarMath.log2(width));
        textureHeight = 1 << (1 + (int)ScalarMath.log2(height));
        bufferedImage =
            new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_ARGB);
        imageGraphics = bufferedImage.createGraphics();
        imageGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Src replaces destination pixels, alpha included, instead of blending, so painting a
        // fully transparent color clears an area back to transparent.
        imageGraphics.setComposite(AlphaComposite.Src);
    }



    protected void prepareSceneGraph()
    {
        float widthRatio, heightRatio;

        // Fractions of the texture that the overlay image fills. For width 300 in a 512-wide
        // texture, widthRatio is about 0.586, which becomes the right-edge s coordinate.
        widthRatio = (float)width / (float)textureWidth;
        heightRatio = (float)height / (float)textureHeight;

        quadArray = new QuadArray(4, GeometryArray.COORDINATES |
                                  GeometryArray.TEXTURE_COORDINATE_2);
        quadArray.setCapability(QuadArray.ALLOW_COORDINATE_WRITE);

        // calculateOverlayPositioning overwrites these corners once the shape is live, in
        // lower-left, lower-right, upper-right, upper-left order, which is why coordinate writes
        // are allowed.
        Point3f[] coords = new Point3f[4];
        coords[0] = new Point3f(0.0f, 0.0f, 0.0f);
        coords[1] = new Point3f(-10000f, 0.0f, 0.0f);
        coords[2] = new Point3f(-10000f, 1.0f, 0.0f);
        coords[3] = new Point3f(0.0f, 1.0f, 0.0f);
        quadArray.setCoordinates(0, coords);

        TexCoord2f[] texCoords = new TexCoord2f[4];
        // The overlay occupies the top rows of bufferedImage. With yUp false, those rows map to t
        // from 1 - heightRatio up to 1, so the lower corners take the smaller t.
        texCoords[0] = new TexCoord2f(0.0f, 1.0f - heightRatio);
        texCoords[1] = new TexCoord2f(widthRatio, 1.0f - heightRatio);
        texCoords[2] = new TexCoord2f(widthRatio, 1.0f);
        texCoords[3] = new TexCoord2f(0.0f, 1.0f);
        quadArray.setTextureCoordinates(0, 0, texCoords);

        setGeometry(quadArray);

        appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);

        texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA,
                                textureWidth, textureHeight);
        texture.setCapability(Texture.ALLOW_IMAGE_WRITE);
        texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
        texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);

        // Rotate through several image components when updating the texture.
        imageComponents = new ImageComponent2D[4];
        // Every component is created by reference on the same bufferedImage, so they differ only
        // as objects the texture can be switched between.
        for (int i = 0; i < imageComponents.length; i++)
            imageComponents[i] =
                new ImageComponent2D(ImageComponent2D.FORMAT_RGBA, bufferedImage, true, false);
        currImageComp = 0;
        texture.setImage(0, imageComponents[currImageComp]);
        texture.setEnable(true);

        appearance.setTexture(texture);
        PolygonAttributes polygonAttributes = new PolygonAttributes();
        polygonAttributes.setPolygonOffset(0.0f);
        appearance.setPolygonAttributes(polygonAttributes);

        RenderingAttributes renderingAttributes = new RenderingAttributes();
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_VISIBLE_READ);
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
        // An alpha test of greater than 0 skips fully transparent texels, so cleared parts of the
        // image leave whatever lies behind the quad visible.
        renderingAttributes.setAlphaTestFunction(RenderingAttributes.GREATER);
        renderingAttributes.setAlphaTestValue(0.0f);
        appearance.setRenderingAttributes(renderingAttributes);

        setAppearance(appearance);
    }



    /***** Orientation and Position *****/


    public abstract void calculateOverlayPositioning();


    protected void calculateOverlayPositioning(int x, int y)
    {
        // The position is stored before the live check so hit testing works early. The quad can
        // only be moved once the shape is live, because screenToLocalPosition needs the
        // local-to-vworld transform.
        xScreen = x;
        yScreen = y;

        if (!isLive())
            return;

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
            System.out.println("Panel position on screen:  " + x + ", " + y);

        Point3f localLLPosition, localURPosition;
        localLLPosition = new Point3f();
        localURPosition = new Point3f();
        // Screen y grows downward, so the lower-left corner is at y + height and the upper-right
        // corner is at y. For x 10, y 20 and size 100 by 50, these are pixels (10, 70) and (110,
        // 20).
        screenToLocalPosition(x, y + height, localLLPosition);
        screenToLocalPosition(x + width, y, localURPosition);

        // Build the remaining corners from the lower-left and upper-right points.
        Point3f localPoints[] = new Point3f[4];
        localPoints[0] = localLLPosition;
        localPoints[1] = new Point3f(localURPosition.x, localLLPosition.y, localLLPosition.z);
        localPoints[2] = localURPosition;
        localPoints[3] = new Point3f(localLLPosition.x, localURPosition.y, localURPosition.z);
        quadArray.setCoordinates(0, localPoints);
    }



    protected void screenToLocalPosition(double x, double y, Point3f position)
    {
        Point2d imagePlateLoc = new Point2d();
        Point3d virtualWorldLoc = new Point3d();
        Transform3D transform = new Transform3D();

        imagePlateLoc.set(x, y);
        // virtualWorldLoc first holds the image-plate point, then is transformed in place to
        // virtual-world and finally to local coordinates. The one Transform3D is reused for both
        // steps.
        canvas3d.getPixelLocationInImagePlate(imagePlateLoc, virtualWorldLoc);

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
            System.out.println("Position in image-plate:  " + virtualWorldLoc);

        canvas3d.getImagePlateToVworld(transform);
        transform.transform(virtualWorldLoc);

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
            System.out.println("Panel position in virtual-world:  " + virtualWorldLoc);

        // Inverting the local-to-vworld transform takes the virtual-world point into this shape's
        // own coordinates, the space the quad's vertices are given in.
        getLocalToVworld(transform);
        transform.invert();
        transform.transform(virtualWorldLoc);

        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
            System.out.println("Panel position in object-local space:  " + virtualWorldLoc);

        position.set(virtualWorldLoc);
    }



    /***** Event Processing *****/

    public void updateOverlay()
    {
        if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
            System.out.println("OverlayContainer is updating panel state.");
        updatePanelState();
        try
        {
            // The index advances before the copy, so the first update after setup shows component
            // 1. If Java 3D throws RestrictedAccessException, the index has still moved and only a
            // message is printed.
            currImageComp = (currImageComp + 1) % imageComponents.length;
            imageComponents[currImageComp].set(bufferedImage);
            texture.setImage(0, imageComponents[currImageComp]);
        }
        catch (RestrictedAccessException ex)
        {
            System.out.println("IllegalAccessException in OverlayContainer.");
        }
    }



    /**
     * Runs at the start of updateOverlay, before bufferedImage is handed to the texture, so
     * whatever it has drawn there is what the texture receives.
     */
    protected abstract void updatePanelState();



    public abstract boolean processAWTEvent(AWTEvent awtEvent);



    public void processAWTEvents(AWTEvent[] awtEvents)
    {
        for (int i = 0; i < awtEvents.length; i++)
            processAWTEvent(awtEvents[i]);
    }



    public boolean intersectsOverlay(int x, int y)
    {
        // Both edges are inclusive, so with xScreen 10 and width 100 any x from 10 to 110 counts
        // as inside. The test uses the stored screen position, not the quad.
        return ((x >= xScreen) && (x <= (xScreen + width)) &&
                (y >= yScreen) && (y <= (yScreen + height)));
    }



    public void setVisible(boolean state)
    {
        // Requires prepareSceneGraph to have run first, since appearance is null before that.
        appearance.getRenderingAttributes().setVisible(state);
    }
}
