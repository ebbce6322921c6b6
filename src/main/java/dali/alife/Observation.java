package dali.alife;

import dali.GDebug;

/**
An Observation made by an Agent of an observed Entity.
*/
public abstract class Observation {

  protected Agent observer;

  /**
  Sub classes should hold the observed data.
  */
  public Observation(Agent observer) {
    // The observer is stored as given and not checked for null here.
    this.observer = observer;
  }

  /**
  Returns the Agent that observed this Observation.
  */
  public Agent getObserver() {
    return observer;
  }


  private boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    if (observer != null)
      inv = true;
    return inv;
  }


}
