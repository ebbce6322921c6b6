package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * This is a rotational joint with 3 degrees of freedom, combining the ball
 * and socket rotation with a twist.
 */
public class BallAndSocketUniversalJoint
    extends SingleFixedAxis
    implements Serializable {

    public BallAndSocketUniversalJoint(
        JointAndBone parent,
        Vector3f bone,
        Vector3f modelA,
        Vector3f modelB,
        Prism p,
        float coneAngle1,
        float coneAngle2,
        float coneAngle3,
        float coneAngle4,
        float coneAngle5,
        float coneAngle6,
        float friction) {
        // Type code 5. Unlike the plain ball and socket joint, the twist limits come from
        // coneAngle5 and coneAngle6, which gives the third degree of freedom.
        super(parent, BS_UNIVERSAL, bone, modelA, modelB, p,
              coneAngle1, coneAngle1,
              coneAngle3, coneAngle4,
              coneAngle5, coneAngle6, friction);

        degreesOfFreedom = 3;
    }
}
