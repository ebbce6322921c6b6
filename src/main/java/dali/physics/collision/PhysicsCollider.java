package dali.physics.collision;

import dali.physics.Peabody;
import dali.physics.RigidPeabody;
import dali.spatial.CollisionCallback;
import dali.spatial.CollisionQuery;
import dali.spatial.SpatialObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The physics collider overrides the collision query implementation to provide
 * collision detection in terms of {@link Peabody}s, this allows a collision
 * callback class to have access to the top most class.
 */
public class PhysicsCollider extends CollisionQuery {

    /**
     * Wraps the callback so the spatial query reports peabodys rather than spatial objects.
     */
    public void enumAllCollisions(ColliderCallback callback) {
        enumAllCollisions(new Translator(callback));
    }

    /**
     * Every object the query passes in must be a SpatialPhysicsObject, or the cast throws
     * ClassCastException.
     */
    static class Translator implements CollisionCallback {
        private final ColliderCallback callback;

        Translator(ColliderCallback callback) {
            this.callback = callback;
        }

        public void collision(SpatialObject q, SpatialObject r) {
            SpatialPhysicsObject pod1 = (SpatialPhysicsObject) q;
            SpatialPhysicsObject pod2 = (SpatialPhysicsObject) r;
            // if this is a pair of peabodys and they aren't two rigid bodies,
            // we report a collision.  Collisions of two
            // rigid bodies are not reported.
            if (pod1.isPeabody() && pod2.isPeabody()) {
                // A pair is dropped without a report when either object is not a peabody.
                Peabody p = pod1.getPeabody();
                Peabody q0 = pod2.getPeabody();
                if (!(p instanceof RigidPeabody && q0 instanceof RigidPeabody)) {
                    callback.collision(pod1.getPeabody(), pod2.getPeabody());
                }
            }
        }

        public void multipleCollision(Enumeration enumeration) {
            // Objects that are not peabodys are left out, and the group is reported only when at
            // least two peabodys remain.
            Vector peabodys = new Vector(2);
            while (enumeration.hasMoreElements()) {
                SpatialPhysicsObject r = (SpatialPhysicsObject) enumeration.nextElement();
                if (r.isPeabody()) {
                    peabodys.addElement(r.getPeabody());
                }
            }
            if (peabodys.size() > 1) {
                callback.multipleCollision(peabodys.elements());
            }

        }

    }

}
