/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/** A spring of eight coils bent round into a torus: ring radius 0.18, coil radius 0.06. */
public class SpiralTorus extends Tube {
  public SpiralTorus(Appearance app) {
    build(100, 6, app);
  }

  Point3d curve(double u) {
    double t = 2 * Math.PI * u, r = 0.18 + 0.06 * Math.cos(8 * t);
    return new Point3d(r * Math.cos(t), 0.06 * Math.sin(8 * t), r * Math.sin(t));
  }

  double radius(double u) {
    return 0.015;
  }
}
