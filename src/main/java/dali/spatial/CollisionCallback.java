package dali.spatial;

import java.util.Enumeration;

/**
This callback is used with a <code>CollisionQuery</code> once an 
update has been performed on the <code>SpatialAwareness</code> domain 
this query has been registered to. Every pair of colliding 
spatially aware objects in the domain results in a call of 
<code>collision</code>. Alternatively, if the user wants to achieve a 
more efficient procession of collisions by for instance processing the 
common factor of a set of collisions only once, <code>multipleCollision</code> 
can be used with an <code>Enumeration</code> of the collisions.

@see SpatialObject
@see SpatialAwareness
@see SpatialQuery

*/
public interface CollisionCallback {

	/**
	<code>collision</code> informs the user about a collision between 
	<code>object1</code> and <code>object2</code> found during the last update.
	*/
	public abstract void collision(SpatialObject object1, SpatialObject object2);

	/**
	 * Receives a whole batch of collisions at once, so work shared by several of them can be done
	 * a single time; the element type is not fixed by the signature.
	 */
	public abstract void multipleCollision(Enumeration collisionList);

}
