package soba.alife.morphology;

import java.io.Serializable;

/**
 * Represents one causative element in a creature's morphology.
 * Abstract base class for all types of Affectors.
 */
public abstract class Affector implements Serializable
{

  /**
   * Returns the total number of independent parameters controllable
   * by this Affector.  Range values for each of the parameters should be
   * queried via querying the underlying application model.
   *
   * @return The number of Effects.
   */
  abstract public int getEffectCount();
  
  /**
   * Applies the value to the identified Effect.
   *
   * @param effectIndex Indexes the Effect to be affected.
   * @param value The value to be assigned to the identified effect.
   */
  abstract public void setEffectValue(int effectIndex, float value);
  
}
