package dali.graphics.data;

/**
 * <p>Title: Animated</p>
 * <p>Description: Base class for all animated objects: mainly, animated meshes</p>
 *
 */
public class Animated {
  /**
   * Holds no state; constructing one does nothing beyond creating the object.
   */
  public Animated() {
  }
}
