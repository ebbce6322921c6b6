package dali.physics.math;

import dali.vecmath.VectorMath;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Purpose: contains a set of functions which deal with vectors.
 */

public class PVector extends VectorMath
{
    /**
     * The tolerance applies to each component on its own, so (0.00004, -0.00004) still counts as
     * near the origin.
     */
    private static final float EPSILON = 0.00005f;

    /**
     * This is the reference point for NearOrigin and is only read in this class.
     */
    private static Vector2f ORIGIN = new Vector2f(0, 0);

    /**
     * NearOrigin - returns true if I am "really close to the origin of the
     *  world" (within EPSILON).
     */
    public static boolean NearOrigin(Vector2f v)
    {
        return v.epsilonEquals(ORIGIN, EPSILON);
    }

    /**
     * CloseEnough - returns true if A is really close to B (within EPSILON).
     */
    public static boolean CloseEnough(Vector2f a, Vector2f b)
    {
        return a.epsilonEquals(b, EPSILON);
    }

    /**
     * CloseEnough - returns true if A is really close to B (within EPSILON).
     */
    public static boolean CloseEnough(Vector3f a, Vector3f b)
    {
        return a.epsilonEquals(b, EPSILON);
    }

    /**
     * GetEpsilon - gets the tolerance used when comparing vectors.
     */
    public static float GetEpsilon()
    {
        return EPSILON;
    }
}
