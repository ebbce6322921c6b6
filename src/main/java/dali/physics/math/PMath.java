package dali.physics.math;

/**
 *
 * Purpose: Random utility routines for doing physics.
 * Note: There is no logic.  They are all just mathematical equations.
 */

public class PMath
{
    public PMath()
    {
    }

    /**
     * sgn - gets the sign (positive or negative) of a number.
     */
    public static int sgn(float n)
    {
        // Zero counts as positive, so sgn(0) returns 1 and never 0.
        return (n >= 0) ? 1 : -1;
    }

    /**
     * d2r - converts a degree to radian (ie: 180d to Pi)
     */
    public static float d2r(float n)
    {
        // Example: 90 degrees becomes about 1.5708, half of Pi.
        return n * (float) Math.PI / (float)180;
    }
}
