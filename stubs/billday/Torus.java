/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A torus about the y axis: ring radius 0.18, tube radius 0.07. */
public class Torus extends Grid {
  public Torus(Appearance app) {
    build(48, 40, app);
  }

  protected Point3d at(double u, double v) {
    double a = 2 * Math.PI * u, b = 2 * Math.PI * v, r = 0.18 + 0.07 * Math.cos(b);
    return new Point3d(r * Math.cos(a), 0.07 * Math.sin(b), -r * Math.sin(a));
  }
}
