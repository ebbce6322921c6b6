/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A spiral sea shell: a tube that widens as it winds three times down a cone. */
public class Shell extends Tube {
  public Shell(Appearance app) {
    build(30, 30, app);
  }

  Point3d curve(double u) {
    double t = 6 * Math.PI * u, s = 0.2 * Math.exp(2.5 * (u - 1));
    return new Point3d(s * Math.cos(t), 0.15 - 1.2 * s, s * Math.sin(t));
  }

  double radius(double u) {
    return 0.55 * 0.2 * Math.exp(2.5 * (u - 1));
  }
}
