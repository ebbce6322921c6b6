/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;

/** A cone of n sides standing on its base, centred at (x, y, z). */
public class Cone extends Lathe {
  public Cone(int n, float radius, float height, float x, float y, float z, Appearance app) {
    super(n, new double[][] {{0, -height / 2}, {radius, -height / 2}, {0, height / 2}}, x, y, z, app);
  }
}
