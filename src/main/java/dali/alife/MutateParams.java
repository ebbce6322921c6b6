/*
 * Carries the mutation rate that Genome and Chromosome pass down to each Gene's mutate method,
 * which decides how the rate is used.
 */
package dali.alife;

import dali.GDebug;

public class MutateParams {

  private float mutationRate;

  public MutateParams() {
    this(5f);
  }

  public MutateParams(float mutationRate) {
    this.mutationRate = mutationRate;
  }

  public float getMutationRate() {return mutationRate;}

  public void setMutationRate(float mutationRate) {
    this.mutationRate = mutationRate;
  }

  public boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    if (0 <= mutationRate && mutationRate <= 1)
      inv = true;
    return inv;
  }


}
