/*
 * Adapts a RigidPeabody to SpatialPhysicsObject with no Entity attached. Position and velocity
 * queries go straight to the peabody, and each getBounds call computes a fresh bounding box; the
 * bounds are reported as never changing.
 */
package soba.alife.physics;

import dali.physics.Peabody;
import dali.physics.RigidPeabody;
import dali.physics.collision.SpatialPhysicsObject;

import javax.media.j3d.Bounds;
import javax.vecmath.Vector3f;

public class SobaRigidSpatialObject extends SpatialPhysicsObject
{

  private RigidPeabody myRigidPeabody;


  public SobaRigidSpatialObject( RigidPeabody _myRigidPeabody){
    myRigidPeabody = _myRigidPeabody;
  }


  /**
   * Fills the caller's vector.
   */
  public void      getPosition( Vector3f pos ){
     myRigidPeabody.getPosition(pos);
  }


  public void      getVelocity( Vector3f vel ){
    myRigidPeabody.getVelocity(vel);
  }


  public void      getBounds( Bounds b )
  {
    b.set( dali.physics.collision.BoundingBox.CalculateBoundingBox(myRigidPeabody) );
  }

  public boolean   hasBoundsChanged(){ return false; }

  public Peabody   getPeabody(){ return  myRigidPeabody; }

  public boolean   isPeabody(){ return true; }



}
