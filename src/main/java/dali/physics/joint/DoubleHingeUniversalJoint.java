package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * Creates a double hinge universal joint which gives 3 degrees of freedom and
 * allows two way rotation and a twist.
 */
public class DoubleHingeUniversalJoint
    extends DualFixedAxis
    implements Serializable {

    public DoubleHingeUniversalJoint(
        JointAndBone parent,
        Vector3f bone,
        Vector3f model,
        Vector3f modelA,
        Prism p,
        float coneAngle1,
        float coneAngle2,
        float coneAngle3,
        float coneAngle4,
        float coneAngle5,
        float coneAngle6,
        float friction) {

        // Type code 4. Same as the double hinge, plus a twist range from coneAngle5 and
        // coneAngle6.
        super(parent, DH_UNIVERSAL, bone, model, modelA, p,
              coneAngle1, coneAngle2,
              coneAngle3, coneAngle4,
              coneAngle5, coneAngle6, friction);

        degreesOfFreedom = 3;
    }
}
