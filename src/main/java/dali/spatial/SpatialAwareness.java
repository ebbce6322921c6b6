package dali.spatial;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3f;

/**
<code>SpatialAwareness</code> is an example of an interaction and notification engine. This class lets 
spatial querys (sublcasses of <code>SpatialQuery</code>) know about spatial properties between different 
<code>SpatialObject</code>.

<i>Note:</i> Generic bounds tests using the Java3D API tend to be inefficient, so users
are encouraged to perform their own atomic bounds checks for smaller objects.

@see SpatialObject
@see SpatialQuery

*/
public class SpatialAwareness {
	protected Vector collisions = new Vector();
  protected Vector objects = new Vector();

	/**
	 * Bounds are fetched here once; later updates refetch them only when hasBoundsChanged reports
	 * true.
	 */
	public void addSpatialObject(SpatialObject obj) {
		objects.addElement( new Tuple(obj) );
	}

	public void removeSpatialObject(SpatialObject obj) {
		Enumeration enumeration = objects.elements();
		while (enumeration.hasMoreElements()) {
			Tuple t = (Tuple) enumeration.nextElement();
			if (t.object == obj) objects.removeElement(t);
		}
	}

	/**
	 * Only CollisionQuery and IndividualCollisionQuery are accepted; any other type throws
	 * RuntimeException after the domain has already been recorded on the query.
	 */
	public void registerQuery(SpatialQuery query) {
		query.registeredTo(this);
		if (query instanceof CollisionQuery) {
			// collisions between all objects are recorded anyway
		} else if (query instanceof IndividualCollisionQuery) {
			// The query attaches only to objects present now, so its focus must be added before
			// the query is registered.
			Enumeration enumeration = objects.elements();
			while (enumeration.hasMoreElements()) {
				Tuple t = (Tuple) enumeration.nextElement();
				if (t.object == ((IndividualCollisionQuery) query).getFocus()) {
					t.query.addElement(query);
				}
			}
		} else {
			throw new RuntimeException();
		}
	}

	public void revokeQuery(SpatialQuery query) {
		query.revokedFrom(this);
		if (query instanceof CollisionQuery) {
			// collisions between all objects are recorded anyway
		} else if (query instanceof IndividualCollisionQuery) {
			Enumeration enumeration = objects.elements();
			while (enumeration.hasMoreElements()) {
				Tuple t = (Tuple) enumeration.nextElement();
				if (t.object == ((IndividualCollisionQuery) query).getFocus())	{
					t.query.removeElement(query);
				}
			}
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * Order matters: reset all results, refresh changed bounds, then test pairs, so every query
	 * reflects this update only.
	 */
	public void updateState( int timestep) {
		Transform3D trans = new Transform3D();
		Vector3f pos = new Vector3f();
		BoundingBox bb_object = new BoundingBox();
		BoundingBox bb_other = new BoundingBox();

		collisions.removeAllElements();
		// Each Tuple's query Vector holds only IndividualCollisionQuery instances, so the cast
		// cannot fail.
		for (int i = 0; i < objects.size(); i++) {
			Enumeration enumeration = ((Tuple) objects.elementAt(i)).query.elements();
			while (enumeration.hasMoreElements()) ((IndividualCollisionQuery) enumeration.nextElement()).resetCollisions();
		}

		for (int i = 0; i < objects.size(); i++) {
			Tuple t = (Tuple) objects.elementAt(i);
			if (t.object.hasBoundsChanged()) {
				t.object.getBounds(t.bounds);
			}
		}

		// test every pair of objects once, with bounds moved to the current positions
		for (int i = 0; i < objects.size(); i++) {
			Tuple t = (Tuple) objects.elementAt(i);
			t.object.getPosition(pos);
			// Sets a pure translation with identity rotation, so stored bounds are shifted to the
			// position but never rotated.
			trans.set(pos);
			bb_object.transform(t.bounds, trans);
			// Starting at i+1 tests each unordered pair once and skips self-pairs; 4 objects give
			// 6 tests.
			for (int j = i+1; j < objects.size(); j++) {
				Tuple other = (Tuple) objects.elementAt(j);
				other.object.getPosition(pos);
				trans.set(pos);
				bb_other.transform(other.bounds, trans);
				if (bb_object.intersect(bb_other)) {
					// object1 is always the object added earlier, because i < j.
					collisions.addElement(new CollisionPair(t.object, other.object));
					Enumeration enumeration = t.query.elements();
					while (enumeration.hasMoreElements()) ((IndividualCollisionQuery) enumeration.nextElement()).addCollision(other.object);
					enumeration = other.query.elements();
					while (enumeration.hasMoreElements()) ((IndividualCollisionQuery) enumeration.nextElement()).addCollision(t.object);
				}
			}
		}
	}

	/**
	 * Calls only collision, once per recorded pair, in detection order.
	 */
	void enumAllCollisions(CollisionCallback callback) {
		Enumeration enumeration = collisions.elements();
		while (enumeration.hasMoreElements()) {
			CollisionPair pair = (CollisionPair) enumeration.nextElement();
			callback.collision(pair.object1, pair.object2);
		}
	}

	class CollisionPair {
		SpatialObject object1;
		SpatialObject object2;
		CollisionPair(SpatialObject object1, SpatialObject object2) {
			this.object1 = object1;
			this.object2 = object2;
		}
	}

	/**
	 * Per-object cache: the object, queries focused on it, and its untransformed bounds.
	 */
	class Tuple {
		SpatialObject object;
		Vector query;
		BoundingBox bounds;
		Tuple(SpatialObject object) {
			this.object = object;
			query = new Vector(1);
			bounds = new BoundingBox();
			object.getBounds(bounds);
		}
	}

}
