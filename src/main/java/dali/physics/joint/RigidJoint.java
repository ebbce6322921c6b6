package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * A rigid joint fixes its bone to its parent.  It has no degrees of
 * freedom and no clippers, so it is never sensed or driven, and its
 * state is never updated.
 */
public class RigidJoint
    extends JointAndBone
    implements Serializable {

    /**
     * Creates a rigid joint hanging off parent at the end of bone, with its
     * initial frame given by the x and y axes.
     */
    public RigidJoint(
        JointAndBone parent,
        Vector3f bone,
        Vector3f xAxis,
        Vector3f yAxis,
        Prism p) {
        super(parent, RIGID, bone, xAxis, yAxis, p, null, null, 0.0f);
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
    public void updateState(int millis) {
        // nothing happens
    }
}
