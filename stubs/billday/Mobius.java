/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A Moebius strip: a band of width 0.16 with one half twist around a ring of radius 0.18. */
public class Mobius extends Grid {
  public Mobius(Appearance app) {
    build(28, 7, app);
  }

  protected Point3d at(double u, double v) {
    double a = 2 * Math.PI * u, s = 0.08 * (2 * v - 1), r = 0.18 + s * Math.cos(a / 2);
    return new Point3d(r * Math.cos(a), s * Math.sin(a / 2), r * Math.sin(a));
  }
}
