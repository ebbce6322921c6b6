/*
 * Builds a fixed scene-graph subtree that draws unit-length X, Y and Z axes from the local origin,
 * each tipped with a red, green or blue cone. Line segments and cones are all made unpickable, so
 * picking ignores them, and moving this group moves the whole marker.
 */
package dali.graphics.geometry;

import com.sun.j3d.utils.geometry.Cone;

import dali.graphics.renderer.Constants;
import dali.graphics.settings.Monitoring;

import javax.media.j3d.Appearance;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 *   <p>
 *    Axis creates an X, Y, Z axis arrangement for displaying in a scene graph.
 *    Being a TransformGroup, it may be moved around the scene to help the
 *    user visualize positions in the geometry space.<br>
 *   </p>
 *
 */
public class Axis extends TransformGroup implements Constants {

   private Monitoring system;

   /**
    *    Default constructor; the axes are drawn at the origin.
    *
    */
   public Axis() {
      int i;

      // Consecutive pairs form the three segments, each running from the origin to 1 along one
      // axis.
      Point3f p[] = new Point3f[6];

      p[0] = new Point3f(0, 0, 0);
      p[1] = new Point3f(1, 0, 0);

      p[2] = new Point3f(0, 0, 0);
      p[3] = new Point3f(0, 1, 0);

      p[4] = new Point3f(0, 0, 0);
      p[5] = new Point3f(0, 0, 1);

      LineArray line_array = new LineArray(6, LineArray.COORDINATES | LineArray.NORMALS);

      line_array.setCoordinates(0, p);

      Shape3D axis_grid = new Shape3D(line_array);

      axis_grid.setPickable(false);
      this.addChild(axis_grid);

      Appearance r_app = new Appearance();
      Appearance g_app = new Appearance();
      Appearance b_app = new Appearance();

      r_app.setMaterial(new Material(red, red, red, white, 80));
      g_app.setMaterial(new Material(green, green, green, white, 80));
      b_app.setMaterial(new Material(blue, blue, blue, white, 80));

      // A Java 3D cone is centred on its own origin with its apex toward +Y, so each one needs
      // turning onto its axis.
      Cone gXcone = new Cone(0.05f, 0.15f, Cone.GENERATE_NORMALS, r_app);
      Cone gYcone = new Cone(0.05f, 0.15f, Cone.GENERATE_NORMALS, g_app);
      Cone gZcone = new Cone(0.05f, 0.15f, Cone.GENERATE_NORMALS, b_app);

      gXcone.setPickable(false);
      gYcone.setPickable(false);
      gZcone.setPickable(false);

      final TransformGroup xyz[] = new TransformGroup[3];

      final Transform3D xyzt3d[] = new Transform3D[3];

      for (i = 0; i < 3; i++) {
         xyz[i] = new TransformGroup();
         xyzt3d[i] = new Transform3D();
      }

      xyz[0].addChild(gXcone);
      xyz[1].addChild(gYcone);
      xyz[2].addChild(gZcone);

      // rotZ(-π/2) swings +Y onto +X and rotX(π/2) swings +Y onto +Z; the Y cone already points
      // the right way.
      xyzt3d[0].rotZ(-Math.PI / 2);
      xyzt3d[2].rotX(Math.PI / 2);

      // setTranslation keeps the rotation set above, while the Y cone's set replaces the matrix
      // with a pure translation. A centre at 0.95 with height 0.15 spans 0.875 to 1.025, covering
      // each line's end at 1.
      xyzt3d[0].setTranslation(new Vector3d(0.95, 0.0, 0.0));
      xyzt3d[1].set(new Vector3d(0.0, 0.95, 0.0));
      xyzt3d[2].setTranslation(new Vector3d(0.0, 0.0, 0.95));

      TransformGroup xyz_tg = new TransformGroup();

      for (i = 0; i < 3; i++) {
         xyz[i].setTransform(xyzt3d[i]);
         xyz_tg.addChild(xyz[i]);
      }

      this.addChild(xyz_tg);

   }
}
