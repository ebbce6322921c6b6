/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A trefoil knot tied in a tube of radius 0.03. */
public class Knot extends Tube {
  public Knot(Appearance app) {
    build(60, 8, app);
  }

  Point3d curve(double u) {
    double t = 2 * Math.PI * u;
    return new Point3d(0.07 * (Math.sin(t) + 2 * Math.sin(2 * t)), 0.07 * (Math.cos(t) - 2 * Math.cos(2 * t)),
        -0.07 * Math.sin(3 * t));
  }

  double radius(double u) {
    return 0.03;
  }
}
