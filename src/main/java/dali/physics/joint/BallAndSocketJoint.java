package dali.physics.joint;

import dali.physics.JointAndBone;
import dali.physics.Prism;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * This is a rotational joint with 2 degrees of freedom. This means it can
 * move freely around two axis but not the third.
 */
public class BallAndSocketJoint
    extends SingleFixedAxis
    implements Serializable {

    public BallAndSocketJoint(
        JointAndBone parent,
        Vector3f bone,
        Vector3f modelA,
        Vector3f modelB,
        Prism p,
        float coneAngle1,
        float coneAngle2,
        float coneAngle3,
        float coneAngle4,
        float friction) {
        // Type code 3. Both twist limits are 0, so twist stays fixed and two degrees of freedom
        // remain.
        super(parent, BALLSOCKET, bone, modelA, modelB, p,
              coneAngle1, coneAngle1,
              coneAngle3, coneAngle4,
              0, 0, friction);

        degreesOfFreedom = 2;
    }
}
