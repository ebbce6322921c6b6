/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A coil spring of five turns, radius 0.18 and height 0.5, wound from a wire of radius 0.03. */
public class Spring extends Tube {
  public Spring(Appearance app) {
    build(62, 11, app);
  }

  Point3d curve(double u) {
    double t = 10 * Math.PI * u;
    return new Point3d(0.18 * Math.cos(t), 0.5 * u - 0.25, 0.18 * Math.sin(t));
  }

  double radius(double u) {
    return 0.03;
  }
}
