package dali.physics.clipping;

import java.io.Serializable;

import javax.vecmath.Vector2f;

/**
 * Abstract two-dimensional clipper.
 */
public abstract class Clipper2D implements Serializable
{
    /**
     * Returns the positive clipping bound of
     * this Clipper2D.
     *
     * @return The positive clipping bound of
     * this Clipper2D.
     */
    public abstract float getPositiveBound();

    /**
     * Returns the negative clipping bound of
     * this Clipper2D.
     *
     * @return The negative clipping bound of
     * this Clipper2D.
     */
    public abstract float getNegativeBound();

    /**
     * Returns the ratio of the vector's distance from
     * the positive or negative clipping bound to the
     * total distance from center to edge of the clipping
     * surface in the direction of the vector.
     * <p/>
     * Returned values are in the range
     * [-1, 1].
     *
     * @param vector Vector to calculate value of
     * @return A ratio value for the Vector.
     */
    public abstract float getProportionalValue(Vector2f vector);

    /**
     * Clips a <code>Vector2f</code> to be within the
     * <code>Clipper2D</code>'s clipping bounds.
     *
     * @param start  Origin of the vector to be clipped.
     * @param end    End of the vector to be clipped.
     * @param clipee Vector to insert the clipped value into.
     * @return <code>true</code> if the vector was clipped.
     */
    public abstract boolean clip(Vector2f start, Vector2f end, Vector2f clipee);
}
