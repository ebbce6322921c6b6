/*
 * Wraps a PhysicsEngine and indexes each registered SobaObservationSpatialObject twice, once by
 * its Entity and once by its Peabody, so either key can find it. addSOSO and removeSOSO keep both
 * maps and the engine's Peabody set in step. Lookups and position or velocity queries read through
 * the maps, and updateState forwards the time step to the engine.
 */
package soba.alife.physics;

import dali.GDebug;
import dali.alife.Entity;
import dali.physics.Peabody;
import dali.physics.PhysicsEngine;

import java.util.HashMap;
import java.util.Random;

import javax.vecmath.Vector3f;

import soba.alife.SobaAgent;

public class SobaPhysicsEngine
{

  /**
   * Static, so every instance draws from one shared generator.
   */
  protected static Random random = new Random();

  protected PhysicsEngine physEngine;

  protected HashMap entitySOSOMap;
  protected HashMap peabodySOSOMap;

  // consturctor
  public SobaPhysicsEngine( PhysicsEngine physEngine )
  {
    this.physEngine = physEngine;

    this.entitySOSOMap = new HashMap();
    this.peabodySOSOMap = new HashMap();
  }

  public void addSOSO( SobaObservationSpatialObject sosObj )
  {
    this.entitySOSOMap.put( sosObj.getEntity(), sosObj );
    this.peabodySOSOMap.put( sosObj.getPeabody(), sosObj );

    this.physEngine.addPeabody( sosObj.getPeabody(), 0 );
  }

  
  public void removeSOSO( SobaObservationSpatialObject sosObj )
  {
    this.entitySOSOMap.remove( sosObj.getEntity() );
    this.peabodySOSOMap.remove( sosObj.getPeabody() );
    
    this.physEngine.removePeabody( sosObj.getPeabody() );
  }


  public SobaObservationSpatialObject getSOSO( Entity entity )
  {
    return (SobaObservationSpatialObject)this.entitySOSOMap.get( entity );
  }


  public SobaObservationSpatialObject getSOSObyPeabody( Peabody peabody )
  {
    return (SobaObservationSpatialObject)this.peabodySOSOMap.get( peabody );
  }
  

  public Vector3f getVelocity( Entity ent )
  {
    // An unregistered entity gets null from the map, and the call below then throws
    // NullPointerException; each call returns a new vector.
    Vector3f vel = new Vector3f();
    ( (SobaObservationSpatialObject)this.entitySOSOMap.get( ent ) ).getVelocity( vel );
    return vel;
  }

  public Vector3f getPosition( Entity ent )
  {
    Vector3f pos = new Vector3f();
    ( (SobaObservationSpatialObject)this.entitySOSOMap.get( ent ) ).getPosition( pos );
    return pos;
  }

  public void updateState( int timeDelta )
  {
    this.physEngine.updateState( timeDelta );
  }
  
  public boolean classInvariant(){

    boolean rtn= false;

    GDebug.Assert(false);
    
    if ( 
        physEngine != null)     rtn = true;
    
    return rtn;  
  }

  public SobaObservationSpatialObject getRandSOSO()
  {
    // LOOK - this is really cheap and wouldn't/shouldn't be used in big time simulations
    int size = this.entitySOSOMap.size();
    // Needs at least one registered object, because Random.nextInt throws IllegalArgumentException
    // for a size of 0.
    int index = random.nextInt( size );
    
    // Copies the whole key set into an array on each call, so the cost grows with the number of
    // registered objects.
    SobaAgent randEntity = (SobaAgent)this.entitySOSOMap.keySet().toArray()[ index ];
    return (SobaObservationSpatialObject)this.entitySOSOMap.get( randEntity );
  }

 

}
