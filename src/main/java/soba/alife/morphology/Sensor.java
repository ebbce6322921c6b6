package soba.alife.morphology;

import java.io.Serializable;

/**
 * Represents one source sensible element in a creature's morphology.
 * Abstract base class for all types of Sensors.
 */
public abstract class Sensor implements Serializable
{

  /**
   * Returns the total number of independent parameters sensible
   * by this Sensor.  Range values for each of the parameters should
   * be queried via querying the underlying application model.
   *
   * @return The number of Senses.
   */
  abstract public int getSenseCount();

  /**
   * Returns the value of the identified Sense.
   *
   * @param senseIndex Indexes the Sense to be queried.
   * @return The value of the indexed Sense.
   */
  abstract public float getSenseValue(int senseIndex);

}
