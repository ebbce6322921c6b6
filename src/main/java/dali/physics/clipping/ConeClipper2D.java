/*
 * Limits a 2D direction to a cone around the +y axis by comparing its x component with the sines
 * of the two bound angles. A vector outside the cone is moved onto the bound's x value while
 * keeping its length and the sign of its y component. The bounds are stored as sines, so the angle
 * getters rebuild them with asin.
 */
package dali.physics.clipping;

import dali.physics.math.PMath;
import dali.physics.math.PVector;

import java.io.Serializable;

import javax.vecmath.Vector2f;

/**
 * Clips two-dimensional vectors whose x component lies beyond
 * the sines of the positive and negative bounding angles.
 */
public class ConeClipper2D extends Clipper2D implements Serializable
{
    /**
     * posBound is sin(positive angle) and negBound is -sin(negative angle), so the allowed x range
     * is [negBound, posBound]; angles of π/6 give [-0.5, 0.5].
     */
    protected float posBound, negBound;

    public ConeClipper2D(float positiveBound, float negativeBound)
    {
        posBound = (float) Math.sin(positiveBound);
        negBound = (float) -Math.sin(negativeBound);
    }

    @Override
    public float getPositiveBound()
    {
        // asin returns only angles in [-π/2, π/2], so only bounds within that range read back as
        // given.
        return (float) Math.asin(posBound);
    }

    @Override
    public float getNegativeBound()
    {
        return (float) Math.asin(-negBound);
    }

    @Override
    public float getProportionalValue(Vector2f vector)
    {
        final float sign = PMath.sgn(vector.x);
        // For |x| ≤ 1 this equals asin(|x|), the angle from +y; x = 0.5 gives π/6, which against a
        // bound of π/3 yields 0.5.
        double angle = Math.PI / 2 - Math.acos(Math.abs(vector.x));
        float out;

        if(sign>0)
            out = sign*(float)angle/getPositiveBound();
        else out = sign*(float)angle/getNegativeBound();

        if(out>1)
            out = 1;
        else if(out<-1)
            out = -1;

        return out;
    }

    @Override
    public boolean clip(Vector2f start, Vector2f end, Vector2f clipTo)
    {
        boolean clipped;

        if(PVector.NearOrigin(end))
        {
            clipTo.set(0, end.y);
            clipped = true;
        }
        else if(end.x > posBound)
        {
            Clip(end, posBound, clipTo);
            clipped = true;
        }
        else if(end.x < negBound)
        {
            Clip(end, negBound, clipTo);
            clipped = true;
        }
        else
        {
            clipTo.set(end);
            clipped = false;
        }
        return clipped;
    }

    /**
     * Places the vector on the bound while keeping its length and the sign of its y component.
     */
    private static void Clip(Vector2f value, float bound, Vector2f result)
    {
        final double db = bound;
        // Example: end (0.8, 0.6) with bound 0.5 gives (0.5, 0.866), still of length 1.
        result.set(bound, PMath.sgn(value.y)*(float) Math.sqrt(value.lengthSquared()-db*db));
    }
}
