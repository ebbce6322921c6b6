/*
 * Holds the rate that Chromosome.crosslink compares with a draw from 0 to 99, so the rate acts as
 * a percent chance per gene.
 */
package dali.alife;

import dali.GDebug;

public class CrosslinkParams {

  private float crossLinkRate;

  public CrosslinkParams() {
    // The default of 5 gives each gene a 5 in 100 chance to switch source.
    this(5f);
  }

  public CrosslinkParams(float crossLinkRate) {
    this.crossLinkRate = crossLinkRate;
  }

  public float getCrossLinkRate() {return crossLinkRate;}

  public void setCrossLinkRate(float crossLinkRate) {
    this.crossLinkRate = crossLinkRate;
  }

  public boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    if (0 <= crossLinkRate && crossLinkRate <= 1)
      inv = true;
    return inv;
  }


}
