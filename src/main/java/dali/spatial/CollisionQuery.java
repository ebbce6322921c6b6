package dali.spatial;

/**
<code>CollisionQuery</code> gives access to the collisions between arbitrary objects 
found by the spatial awareness domain during update. The user can process these 
collisions through a callback object, called <code>CollisionCallback</code>, which 
is called individually for every collision.

@see SpatialObject
@see SpatialAwareness
@see SpatialQuery
@see CollisionCallback

*/
public class CollisionQuery extends SpatialQuery {

	/**
	enumerates all collisions from last update state.
	*/
	public void enumAllCollisions(CollisionCallback collisionCB) {
		// Throws NullPointerException unless this query is registered with a domain. The callback
		// runs synchronously, once per pair from the most recent updateState.
		getDomain().enumAllCollisions(collisionCB);
	}

}
