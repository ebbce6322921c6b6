/*
 * Adapts an Entity's Peabody to the collision package's SpatialPhysicsObject. Position, velocity
 * and bounds queries are passed to the Peabody, and the Entity is kept so the object can be looked
 * up by it.
 */
package soba.alife.physics;

import dali.GDebug;
import dali.alife.Entity;
import dali.physics.Peabody;
import dali.physics.collision.SpatialPhysicsObject;

import javax.media.j3d.Bounds;
import javax.vecmath.Vector3f;

public class SobaObservationSpatialObject extends SpatialPhysicsObject
{

  protected Entity myEntity;
  // I think this can only be a peabody
  protected Peabody myPeabody;

  public SobaObservationSpatialObject( Entity _myEntity, Peabody _myPeabody )
  {
    myEntity  = _myEntity;
    myPeabody = _myPeabody;
  }


  /**
   * Writes into the caller's vector instead of allocating one.
   */
  public void      getPosition( Vector3f pos ){
     myPeabody.getPosition(pos);
  }


  public void      getVelocity( Vector3f vel ){
    myPeabody.getVelocity(vel);
  }


  /**
   * Bounds are recomputed from the Peabody on each call rather than cached.
   */
  public void      getBounds( Bounds b )
  {
    b.set( dali.physics.collision.BoundingBox.CalculateBoundingBox(myPeabody) );
  }

  public boolean   hasBoundsChanged(){ return false; }

  public Entity  getEntity(){ return myEntity; }

  public Peabody  getPeabody(){ return myPeabody; }

  public boolean   isPeabody(){ return true; }

  protected boolean classInvariant(){

    boolean rtn= false;

    GDebug.Assert(false);
    
    if ( myEntity != null &&
         myPeabody != null ) rtn = true;
 
    return rtn;  
  }

}
