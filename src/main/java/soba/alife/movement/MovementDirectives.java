package soba.alife.movement;

import javax.vecmath.Vector3f;

/**
 * Interface used to control the morphological components of a <code>Thneed</code>.
 */
public interface MovementDirectives
{

  /**
   * Directive used to enable a target <code>Thneed</code>
   * to match the provided velocity vector.
   *
   * @param velVec The <code>Vector</code> describing the velocity to be matched.
   */
  public void matchVelocityVector(Vector3f velVec);


  /**
   * Directive used to enable a target <code>Thneed</code>
   * to move towards a provided location.
   *
   * @param location The location to move towards.
   */
  public void moveTowardsLocation(Vector3f location);


  /**
   * Directive used to enable a target <code>Thneed</code>
   * to move away from a provided location.
   *
   * @param location The location to move away from.
   */
  public void moveAwayFromLocation(Vector3f location);

}
