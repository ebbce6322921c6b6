package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * This represents a rotational hinge joint that is rotated around one axis
 * and is fixed to another axis.
 */
public class HingeJoint
    extends SingleFixedAxis
    implements Serializable {

    /**
     * Creates a hinge joint.  A hinged joint has only one degree of freedom and
     * allows the structure to be rotated about one of the 3 axis.
     */
    public HingeJoint(
        JointAndBone parent,
        Vector3f bone,
        Vector3f modelA,
        Vector3f modelB,
        Prism p,
        float coneAngle1,
        float coneAngle2,
        float friction) {
        // Type code 1. Only the first plane has limits, and the cone and twist limits are all
        // zero, which leaves one degree of freedom.
        super(parent, HINGE, bone, modelA, modelB, p,
              coneAngle1, coneAngle2,
              0.0f, 0.0f,
              0.0f, 0.0f, friction);

        degreesOfFreedom = 1;
    }

}
