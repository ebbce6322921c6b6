package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;
import dali.physics.clipping.Clipper1D;
import dali.physics.clipping.ConeClipper2D;
import dali.physics.clipping.PlaneClipper2D;
import dali.physics.clipping.RotationalClipper3D;
import dali.vecmath.VectorMath;

import javax.vecmath.Vector3f;

/**
 * This class contains common methods for one axis fixed joints.
 */
public abstract class SingleFixedAxis
    extends JointAndBone {

    /**
     * The first limit is a plane and the second a cone; twist is bounded by twistmin and twistmax.
     */
    protected SingleFixedAxis(
        JointAndBone parent,
        byte jointType,
        Vector3f bone,
        Vector3f A1,
        Vector3f A2,
        Prism p,
        float rotAngleMin, // first plane
        float rotAngleMax, // first plane
        float rotAngle2min,
        float rotAngle2max,
        float twistmin,
        float twistmax,
        float friction) {
        super(parent, jointType, bone, A1, A2, p,
              new RotationalClipper3D( // first plane, second cone
        new PlaneClipper2D(rotAngleMin, rotAngleMax),
        new ConeClipper2D(rotAngle2min, rotAngle2max)),
              new Clipper1D(twistmin , twistmax),
              friction);
    }

    /**
     * Same scheme as the dual-axis joint, but the y torque turns about an axis lying in the plane
     * of X and orientation. Both output vectors are overwritten.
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
        Vector3f vecH = new Vector3f(0.0f, 0.0f, 0.0f);
        // Half of dt squared; e.g. dt = 0.1 gives 0.005.
        float halfDtSquared = (dt * dt) * 0.5f;

        // The angular acceleration about the X axis
        torqueAxisA.cross(VectorMath.XAXIS3f, orientation);
        // The cross product vanishes when orientation lies along X; the x torque is then dropped.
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

        // the angular acceleration from the y torque, about the axis
        // perpendicular to the orientation within the plane of the X axis
        vecH.cross(orientation, VectorMath.XAXIS3f);
        // vecH is perpendicular to both orientation and X, so crossing it with orientation gives
        // the in-plane axis. When orientation lies along X, vecH is zero and no y torque is
        // applied.
        torqueAxisC.cross(vecH, orientation);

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
