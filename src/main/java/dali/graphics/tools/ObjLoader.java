/*
 * Opens a window showing one static model. The flags pick the entity and the media root,
 * DaliLoader reads the obj and its materials, and the shapes go into a Java 3D universe whose
 * camera is placed from the model's bounding sphere. All flags are parsed before anything loads,
 * so -mediapath works in either order.
 */
package dali.graphics.tools;

import com.sun.j3d.utils.universe.SimpleUniverse;

import dali.graphics.data.StaticEntity;
import dali.loaders.DaliLoader;
import dali.tools.WindowCloser;

import java.awt.BorderLayout;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.vecmath.Vector3d;

import soba.media.MediaLoader;

/**
 * Shows a scenery obj in a window:
 * ObjLoader -entity NAME [-mediapath DIR] shows DIR/objs/NAME.obj.
 */
public class ObjLoader {
    public static void main(String[] args) throws Exception {
        String entity = null;
        // Flags are read in pairs: an unknown flag skips its value too, and a lone trailing
        // argument is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-entity")) entity = args[i + 1];
            else if (args[i].equals("-mediapath")) MediaLoader.setMediaRootDir(args[i + 1]);
        }
        DaliLoader loader = new DaliLoader();
        loader.loadStatic(entity, "");
        StaticEntity shape = new StaticEntity(loader.getShapesForRendering(), false);

        Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        SimpleUniverse universe = new SimpleUniverse(canvas);
        // Look down the z axis from three radii away.
        Transform3D eye = new Transform3D();
        eye.setTranslation(new Vector3d(0, 0, 3 * shape.getBoundingSphere().getRadius()));
        universe.getViewingPlatform().getViewPlatformTransform().setTransform(eye);
        // The eye is three radii from the centre, so the far side of the sphere is four radii
        // away, inside the back clip at ten. With radius 2, the eye is at z = 6 and the back clip
        // is at 20.
        universe.getViewer().getView().setBackClipDistance(10 * shape.getBoundingSphere().getRadius());
        BranchGroup scene = new BranchGroup();
        scene.addChild(shape);
        universe.addBranchGraph(scene);

        JFrame frame = new JFrame("ObjLoader: " + entity);
        frame.getContentPane().add(canvas, BorderLayout.CENTER);
        frame.addWindowListener(new WindowCloser());
        frame.setSize(500, 500);
        frame.setVisible(true);
        System.out.println("Showing " + entity + ": " + loader.getShapesForRendering());
    }
}
