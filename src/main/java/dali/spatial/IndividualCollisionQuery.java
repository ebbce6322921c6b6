package dali.spatial;

import java.util.Enumeration;
import java.util.Vector;

/**
<code>IndividualCollisionQuery</code> lets the spatial awareness domain collect the 
collisions between a specific object and any other object during update. 

During update the domain first resets the collisions of this query 
(<code>resetCollisions</code>) and then adds every colliding object 
(<code>addCollision</code>). At the end of the update process, users can query all 
objects colliding with the focus object.

This class is a good example for the interaction between spatial awareness domain and 
its registered queries, while the domain itself updates the state for each query singly.

@see SpatialObject
@see SpatialAwareness
@see SpatialQuery

 */
public class IndividualCollisionQuery extends SpatialQuery {
	/**
	 * The domain matches this against its objects by identity, not equals, so it must be the same
	 * instance that was added.
	 */
	protected final SpatialObject focus;
	/**
	 * Objects that collided with focus in the last update; the domain clears and refills it on
	 * each update.
	 */
	protected Vector collisions;

	/**
	constructs an <code>IndividualCollisionQuery</code> for a spatially aware object specified 
	with <code>focus</code>.
	*/
	public IndividualCollisionQuery(SpatialObject focus) {
		super();
		this.focus = focus;
		this.collisions = new Vector();
	}

	/**
	 * Enumerates the live Vector, so the next update's reset empties what callers see.
	 */
	public Enumeration enumAllCollidingObjects() {
		return collisions.elements();
	}

	/**
	gets the spatial object for which this individual collision query is specified.
	*/
	public SpatialObject getFocus() {
		return focus;
	}

	/**
	 * Called by the domain at the start of each update, before any addCollision.
	 */
	void resetCollisions() {
		collisions.removeAllElements();
	}

	/**
	 * Each colliding pair is tested once, and the result is reported to the queries of both
	 * objects.
	 */
	void addCollision(SpatialObject collisionCandidate) {
		collisions.addElement(collisionCandidate);
	}

}
