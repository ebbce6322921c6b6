package dali.physics.joint;

import java.io.Serializable;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * Extends the free joint class but its state is never updated.
 */
public class RigidRootJoint
    extends FreeJoint implements Serializable {

    /**
     * Creates a rigid root joint with the given initial rotation.
     */
    public RigidRootJoint(Vector3f tangent, Vector3f orientation) {
        // The FreeJoint constructor has already set identity; this replaces both rotation and
        // initialRotation.
        setInitialRotation(tangent, orientation);
    }

    /**
     * Returns the canonical rotational matrix.
     */
    public void getRotationalMatrix(Matrix3f m) {
        // updateState does nothing here, so this stays the frame from the last setInitialRotation
        // call.
        super.getRotationalMatrix(m);
    }

    /**
     * Nothing happens when the internal state gets updated.
     */
    protected void updateInternalState(
        float dt,
        Vector3f velocity,
        Vector3f bone) {
        // nothing happens here.
    }

    /**
     * Nothing happens when the state gets updated.
     */
    public void updateState(int integrationStrategy) {
        // nothing happens
    }

    /**
     * Does nothing; the velocity of this joint cannot be changed.
     */
    void setVelocityAtCOM(Vector3f v) {
    }

    /**
     * Does nothing; the twist velocity of this joint cannot be changed.
     */
    void setTwistVelocity(float v) {
    }
}
