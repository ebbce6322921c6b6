/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;

/** A pipe of n sides with walls between the two radii and closed ends, centred at (x, y, z). */
public class GIODThickCylinder extends Lathe {
  public GIODThickCylinder(int n, float outer, float inner, float height, float x, float y, float z,
      Appearance app) {
    super(n, new double[][] {{inner, -height / 2}, {outer, -height / 2}, {outer, height / 2},
        {inner, height / 2}, {inner, -height / 2}}, x, y, z, app);
  }
}
