package dali.physics.collision;

import dali.physics.Peabody;
import dali.spatial.SpatialObject;

/**
 * The physics spatial object provides the link between the {@link Peabody}
 * class and the {@link SpatialObject} class for efficient collision detection
 * and representation.
 */
public abstract class SpatialPhysicsObject extends SpatialObject {
    /**
     * The collider calls getPeabody only when this returns true.
     */
    public abstract boolean isPeabody();

    public abstract Peabody getPeabody();
}
