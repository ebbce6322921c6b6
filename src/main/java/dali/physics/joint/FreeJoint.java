package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.vecmath.VectorMath;

import java.io.Serializable;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * Creates a joint that moves in 3 dimensional space. This joint is usually
 * only allocated at the root joint position but there is no restriction on
 * the number of these joints which can be placed in the hieararchy. <p>
 *
 * The rotational matrix is updated every step.
 */
public class FreeJoint
    extends JointAndBone
    implements Serializable {

    /**
     * rotation is the current frame; initialRotation holds the frame that reset() restores.
     */
    protected Matrix3f rotation = new Matrix3f();
    protected Matrix3f initialRotation;

    /**
     * Creates a free floating root joint with identity rotation.
     */
    public FreeJoint() {
        // Type -1, with no parent, prism or clippers and no friction.
        super(null,
              FREE,
              new Vector3f(0.0f, 0.0f, 0.0f), // location
              new Vector3f(1.0f, 0.0f, 0.0f), // orientation
              new Vector3f(0.0f, 1.0f, 0.0f), // tangent
              null,
              null,
              null,
              0.0f); // friction

        this.rotation.setIdentity();
        this.initialRotation = new Matrix3f();
        this.initialRotation.setIdentity();
    }

    /**
     * Returns the canonical rotational matrix.
     */
    public void getRotationalMatrix(Matrix3f m) {
        m.set(this.rotation);
    }

    /**
     * Sets the initial rotation matrix of this joint.
     */
    public void setInitialRotation(Vector3f tangent, Vector3f orientation) {

        // The columns are tangent, orientation and their cross product, so the inputs must be unit
        // length and perpendicular for this to be a rotation.
        Vector3f crossProduct = new Vector3f();
        crossProduct.cross(tangent, orientation);

        this.rotation.setColumn(0, tangent);
        this.rotation.setColumn(1, orientation);
        this.rotation.setColumn(2, crossProduct);

        // The joint's orientation is the third column, which reset() reads back.
        this.setOrientation(crossProduct);
        this.initialRotation.set(rotation);
    }

    /**
     * Updates the canonical rotation matrix after the velocity update.
     */
    public void updateState(int integrationStrategy) {
        // The twist from before the step is kept, so only this step's change is applied to
        // rotation; e.g. twist going from 0.2 to 0.5 turns it by 0.3.
        float previousTwist = this.twist;
        super.updateState(integrationStrategy);

        Matrix3f m = new Matrix3f();
        // adjust the rotation to take into account the change in twist.
        VectorMath.CanonicalRotation(this.rotation, this.orientation,
                                     this.twist - previousTwist, m);
        this.rotation.set(m);
    }

    protected void updateInternalState(
        float dt,
        Vector3f velocity,
        Vector3f bone) {
        // nothing happens here
    }

    /**
     * Resets the state of the root joint to its initial rotation.
     */
    public void reset() {
        // The base reset runs first; rotation and orientation are then restored from the initial
        // frame, so orientation again matches column 2.
        super.reset();
        this.rotation.set(this.initialRotation);
        this.rotation.getColumn(2, this.orientation);
    }

    /**
     * Shrouds the update constants method.  Should only be called by test
     * classes which need to update the constants of this joint.
     */
    final void testonlyUpdateConstants() {
        super.updateConstants();
    }

}
