/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A tube of the given radius around a curve: u runs along the curve, v
 * around it in the curve's own (Frenet) frame.
 */
abstract class Tube extends Grid {
  abstract Point3d curve(double u);

  abstract double radius(double u);

  protected Point3d at(double u, double v) {
    Point3d c = curve(u), ahead = curve(u + 1e-4), behind = curve(u - 1e-4);
    Vector3d t = new Vector3d(ahead), bend = new Vector3d(ahead), b = new Vector3d(), n = new Vector3d();
    t.sub(behind);
    bend.add(behind);
    bend.scaleAdd(-2, c, bend);
    b.cross(t, bend);
    b.normalize();
    n.cross(b, t);
    n.normalize();
    double a = -2 * Math.PI * v, r = radius(u);
    c.scaleAdd(r * Math.cos(a), n, c);
    c.scaleAdd(r * Math.sin(a), b, c);
    return c;
  }
}
