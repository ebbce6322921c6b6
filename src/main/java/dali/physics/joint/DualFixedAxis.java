package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;
import dali.physics.clipping.Clipper1D;
import dali.physics.clipping.PlaneClipper2D;
import dali.physics.clipping.RotationalClipper3D;
import dali.vecmath.VectorMath;

import javax.vecmath.Vector3f;

/**
 * This class contains common methods for two axis fixed joints.
 */
public abstract class DualFixedAxis
    extends JointAndBone {

    /**
     * Both rotational limits are planes: rot1min and rot1max bound the first, rot2min and rot2max
     * the second.
     */
    protected DualFixedAxis(
        JointAndBone parent,
        byte jointType,
        Vector3f bone,
        Vector3f A1,
        Vector3f A2,
        Prism p,
        float rot1min, // first plane
        float rot1max, // first plane
        float rot2min, // second plane
        float rot2max, // second plane
        float twistmin,
        float twistmax,
        float friction) {
        super(parent, jointType, bone, A1, A2, p,
              new RotationalClipper3D( // first and second planes
        new PlaneClipper2D(rot1min, rot1max),
        new PlaneClipper2D(rot2min, rot2max)),
              new Clipper1D(twistmin , twistmax),
              friction);
    }

    /**
     * Turns internalTorque x and y into a velocity change and a bone displacement for one step of
     * length dt; z torque is ignored. Both output vectors are overwritten.
     */
    protected void updateInternalState(
        float dt,
        Vector3f velocity,
        Vector3f bone) {

        Vector3f velocityVectorA = new Vector3f();
        Vector3f velocityVectorC = new Vector3f();
        Vector3f boneVectorA = new Vector3f();
        Vector3f boneVectorC = new Vector3f();

        Vector3f torqueAxisA = new Vector3f(0.0f, 0.0f, 0.0f);
        Vector3f torqueAxisC = new Vector3f(0.0f, 0.0f, 0.0f);
        // Half of dt squared, the displacement term under constant acceleration; e.g. dt = 0.1
        // gives 0.005.
        float halfDtSquared = (dt * dt) * 0.5f;
        // The angular acceleration about the x axis.
        torqueAxisA.cross(VectorMath.XAXIS3f, orientation);
        // The cross product vanishes when orientation lies along X, so no torque is applied rather
        // than normalizing a near-zero vector.
        if (torqueAxisA.length() > 0.0001f) {
            torqueAxisA.normalize();
            torqueAxisA.scale(internalTorque.x / momentOfInertia);
        }
        else {
            torqueAxisA.set(0.0f, 0.0f, 0.0f);
        }
        velocityVectorA.set(torqueAxisA);
        velocityVectorA.scale(dt);
        boneVectorA.set(torqueAxisA);
        boneVectorA.scale(halfDtSquared);

        // The angular acceleration about the y axis
        torqueAxisC.cross(VectorMath.YAXIS3f, orientation);
        // Same guard for an orientation that lies along Y.
        if (torqueAxisC.length() > 0.0001f) {
            torqueAxisC.normalize();
            torqueAxisC.scale(internalTorque.y / momentOfInertia);
        }
        else {
            torqueAxisC.set(0.0f, 0.0f, 0.0f);
        }
        velocityVectorC.set(torqueAxisC);
        velocityVectorC.scale(dt);
        boneVectorC.set(torqueAxisC);
        boneVectorC.scale(halfDtSquared);
        // update the state with the new velocity and bone vectors
        // this is just the sum of both vectors
        velocity.set(velocityVectorA);
        velocity.add(velocityVectorC);
        bone.set(boneVectorA);
        bone.add(boneVectorC);
    }

    /**
     * Makes reset() callable from tests in this package.
     */
    final void testonlyReset() {
        super.reset();
    }
}
