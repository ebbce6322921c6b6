/*
 * Thrown by Habitat.removeEntity when the entity is not in that Habitat.
 */
package dali.alife;

public class EntityNotFoundException extends Exception {

  public EntityNotFoundException() {
    super();
  }

  public EntityNotFoundException(String s) {
    super(s);
  }

}
