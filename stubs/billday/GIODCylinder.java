/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;

/** A closed cylinder of n sides, centred at (x, y, z). */
public class GIODCylinder extends Lathe {
  public GIODCylinder(int n, float radius, float height, float x, float y, float z, Appearance app) {
    super(n, new double[][] {{0, -height / 2}, {radius, -height / 2}, {radius, height / 2}, {0, height / 2}},
        x, y, z, app);
  }
}
