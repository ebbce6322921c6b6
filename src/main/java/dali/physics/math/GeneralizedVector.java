package dali.physics.math;

import javax.vecmath.Vector3f;

/**
 * A generalized vector holds the pitch (x), yaw (y) and twist (z)
 * components of a joint quantity, such as its internal torque.  The
 * components are interpreted by the type of the joint.
 */
public class GeneralizedVector extends Vector3f
{
    public GeneralizedVector()
    {
        super();
    }

    public GeneralizedVector(float pitch, float yaw, float twist)
    {
        super(pitch, yaw, twist);
    }
}
