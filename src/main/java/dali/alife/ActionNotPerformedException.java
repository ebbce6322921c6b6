package dali.alife;

/**
This exception is thrown when an Action cannot be performed
by a Habitat.
*/
public class ActionNotPerformedException extends Exception {

  /**
   * The base Habitat.performAction throws this for every Action.
   */
  public ActionNotPerformedException() {
    super();
  }

  public ActionNotPerformedException(String s) {
    super(s);
  }
}
