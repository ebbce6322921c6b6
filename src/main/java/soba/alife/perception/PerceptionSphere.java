package soba.alife.perception;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Vector3f;

/**
 * Holds perceptions ordered by observed distance, measured from a fixed observer position.
 */
public class PerceptionSphere
{
  protected Vector3f obsLocation;

  protected TreeMap distPerceptions;


  public PerceptionSphere( Vector3f obsLocation ) 
  {  
    // Copied, so later changes to the caller's vector do not move the sphere.
    this.obsLocation = new Vector3f( obsLocation ); 

    distPerceptions = new TreeMap();
  }


  public PerceptionSphere( Vector3f obsLocation, Perception[] allPerceptions )
  {
    this( obsLocation );

    for ( int i = 0; i < allPerceptions.length; i++ )
      addPerception( allPerceptions[i] );

  }


  public PerceptionSphere( Vector3f obsLocation, Iterator perceptionIter) 
  {
    this( obsLocation );

    while ( perceptionIter.hasNext() )
      addPerception( (Perception)perceptionIter.next() );

  }


  public void addPerception( Perception per )
  {
    Float k;
    float range = per.getObservation().getDistance();
    
    k = new Float(range);   

    // nudge the key down until it is unique so equal distances are kept
    while ( distPerceptions.containsKey( k ) )
    {
      // Each clash lowers the key by 0.00001, or to the next smaller float where that step is lost;
      // e.g. three perceptions at 5.0 get keys of about 5.0, 4.99999 and 4.99998.
      float next = range - 0.00001f;
      if ( next == range )
        next = Math.nextAfter( range, Double.NEGATIVE_INFINITY );
      range = next;
      k = new Float( range );
    }

    distPerceptions.put( k, per );
  }


  public Iterator withinDistance( float distance )
  {
    // headMap excludes the bound: only entries strictly closer than distance, as Map.Entry with
    // Float keys.
    Map m = distPerceptions.headMap(new Float(distance));

    return m.entrySet().iterator();
  }


  public Iterator beyondDistance( float distance )
  {
    // tailMap includes the bound: entries at distance or farther.
    Map m = distPerceptions.tailMap(new Float(distance));

    return m.entrySet().iterator();
  }


  public int getPerceptionCount()
  {
    return distPerceptions.size();
  }


  public Iterator getAllPerceptions()
  {
    return distPerceptions.values().iterator();
  }

  public Vector3f getObsLocation( Vector3f store )
  {
    // Fills and returns store, allocating a new vector only when it is null.
    if (store == null)
      store = new Vector3f();

    store.set( obsLocation );
    
    return store;
  }
}
