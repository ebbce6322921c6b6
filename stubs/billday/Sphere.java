/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A sphere of radius 0.25. */
public class Sphere extends Grid {
  public Sphere(Appearance app) {
    build(32, 27, app);
  }

  protected Point3d at(double u, double v) {
    double a = 2 * Math.PI * u, b = Math.PI * v;
    return new Point3d(0.25 * Math.sin(b) * Math.cos(a), 0.25 * Math.cos(b), 0.25 * Math.sin(b) * Math.sin(a));
  }
}
