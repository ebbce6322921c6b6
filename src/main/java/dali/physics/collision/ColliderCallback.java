package dali.physics.collision;

import dali.physics.Peabody;

import java.util.Enumeration;

/**
 * Peabody collision callback is the recipient of collision tests against
 * peabodys.
 *
 * @see PhysicsCollider
 */
public interface ColliderCallback {
    /**
     * Reports collision between two peabodys.
     */
    public void collision(Peabody A, Peabody B);

    /**
     * Reports a multiple collision
     */
    public void multipleCollision(Enumeration peabodies);
}
