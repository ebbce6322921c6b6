/*
 * Wraps an observation in an unclassified Perception stamped with the given time.
 */
package soba.alife.perception;

import java.io.Serializable;

import soba.alife.SobaObservation;

public class ObservationClassifier implements Serializable
{

  public Perception classifyObservation( SobaObservation o, long iTime )
  {
    return new Perception( o, iTime );
  }



}
