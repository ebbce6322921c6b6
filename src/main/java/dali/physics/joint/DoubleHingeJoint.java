package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * Creates a double hinge joint which gives 2 degrees of freedom and allows two
 * way rotation.
 */
public class DoubleHingeJoint
    extends DualFixedAxis
    implements Serializable {

    public DoubleHingeJoint(
        JointAndBone parent,
        Vector3f bone,
        Vector3f model,
        Vector3f modelA,
        Prism p,
        float coneAngle1,
        float coneAngle2,
        float coneAngle3,
        float coneAngle4,
        float friction) {
        // Type code 2. Each angle pair limits one of the two plane clippers, and both twist limits
        // are 0.
        super(parent, DOUBLEHINGE, bone, model, modelA, p,
              coneAngle1, coneAngle2,
              coneAngle3, coneAngle4,
              0, 0, friction);

        degreesOfFreedom = 2;
    }
}
