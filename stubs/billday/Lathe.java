/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3d;

/**
 * A surface of revolution about the y axis through (x, y, z): v runs along a
 * profile of (radius, height) points, one grid row per segment, u around the
 * axis in n steps.
 */
abstract class Lathe extends Grid {
  private final double[][] profile;
  private final double x, y, z;

  Lathe(int n, double[][] profile, float x, float y, float z, Appearance app) {
    this.profile = profile;
    this.x = x;
    this.y = y;
    this.z = z;
    build(n, profile.length - 1, app);
  }

  protected Point3d at(double u, double v) {
    int k = Math.min((int) (v * (profile.length - 1)), profile.length - 2);
    double s = v * (profile.length - 1) - k, a = 2 * Math.PI * u;
    double r = profile[k][0] + s * (profile[k + 1][0] - profile[k][0]);
    return new Point3d(x + r * Math.cos(a), y + profile[k][1] + s * (profile[k + 1][1] - profile[k][1]),
        z - r * Math.sin(a));
  }
}
