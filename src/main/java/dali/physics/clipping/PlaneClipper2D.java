/*
 * Limits a 2D direction to the wedge swept from the +y axis toward +x by the positive angle and
 * toward -x by the negative angle, where either angle may pass π/2 and reach below the horizontal.
 * Bounds are kept as unit direction vectors, and clip tests the normalised end direction against
 * them. A direction outside the wedge is replaced by a bound vector scaled to the end's length,
 * with the bound chosen from the start when one is given. Both clip and getProportionalValue
 * measure angles from +y.
 */
package dali.physics.clipping;

import dali.physics.math.PMath;
import dali.physics.math.PVector;
import dali.vecmath.VectorMath;

import java.io.Serializable;

import javax.vecmath.Vector2f;

public class PlaneClipper2D extends Clipper2D implements Serializable
{
    /**
     * Unit vectors (sin a, cos a) and (-sin b, cos b); a bound past π/2 has negative y, so 2π/3
     * gives (0.866, -0.5).
     */
    protected Vector2f posBound, negBound;
    /**
     * Set once in the constructor; when true, clip also tests directions found inside the bounds
     * against start and end.
     */
    protected boolean overrotationPossible;

    public PlaneClipper2D(float positiveBound, float negativeBound)
    {
        posBound = new Vector2f((float) Math.sin(positiveBound), (float) Math.cos(positiveBound));
        negBound = new Vector2f((float) -Math.sin(negativeBound), (float) Math.cos(negativeBound));
        overrotationPossible = !VectorMath.Inside(new Vector2f(0, 1), posBound, negBound);
        posBound.normalize();
        negBound.normalize();
    }

    @Override
    public float getPositiveBound()
    {
        float out = (float) Math.asin(posBound.x);
        // A negative y means the bound is past the horizontal, beyond what asin can return, so the
        // angle is mirrored: (0.866, -0.5) gives π - π/3 = 2π/3.
        if(posBound.y < 0) out = (float) Math.PI-out;
        return out;
    }

    @Override
    public float getNegativeBound()
    {
        float out = (float) Math.asin(-negBound.x);
        if(negBound.y < 0) out = (float) Math.PI-out;
        return out;
    }

    @Override
    public boolean clip(Vector2f start, Vector2f end, Vector2f clipTo)
    {
        boolean clipped;

        if(PVector.NearOrigin(end))
        {
            // When both bounds lie below the horizontal, a near-zero end keeps any positive y;
            // otherwise it collapses to the origin, and either way the call reports clipping.
            if(posBound.y < 0 && negBound.y < 0){
                clipTo.set(0, Math.max(0, end.y));
            }
            else clipTo.set(0, 0);
            return true;
        }

        Vector2f dirVector = new Vector2f(end);
        dirVector.normalize();

        // Directions along the positive y axis are always within the bounds
        if(!(dirVector.x == 0 && dirVector.y >= 0))
        {
            boolean inside = false;

            if(dirVector.x > 0)
            {
                // In the upper half a direction is inside when its x is no larger than the
                // bound's, or whenever the bound is past the horizontal. In the lower half only a
                // bound past the horizontal admits it, and there a larger x is nearer the
                // horizontal: (0.95, -0.31) is inside the 2π/3 bound (0.866, -0.5).
                if((dirVector.y >= 0 && posBound.y >= 0 && dirVector.x <= posBound.x)
                        ||
                   (dirVector.y >= 0 && posBound.y <= 0))
                {
                    inside = true;
                }
                else if(dirVector.y < 0 && posBound.y <= 0 && dirVector.x >= posBound.x)
                {
                    inside = true;
                }
            }
            else if(dirVector.x < 0)
            {
                // Mirror of the positive side, with the x comparisons reversed because x is
                // negative here.
                if((dirVector.y >= 0 && negBound.y >= 0 && dirVector.x >= negBound.x)
                    ||
                   (dirVector.y >= 0 && negBound.y <= 0))
                {
                    inside = true;
                }
                else if(dirVector.y < 0 && negBound.y <= 0 && dirVector.x <= negBound.x)
                {
                    inside = true;
                }
            }

            // A direction straight down (x = 0, y < 0) reaches here with inside still false, so it
            // is always clipped.
            if(!inside)
            {
                if(PVector.NearOrigin(start))
                {
                    // With the start near the origin, the side is picked from the end's x sign;
                    // straight down goes to the positive bound.
                    Clip(end, dirVector.x < 0 ? negBound : posBound, clipTo);
                }
                else
                {
                    boolean posIn = VectorMath.Inside(posBound, start, end),
                            negIn = VectorMath.Inside(negBound, start, end);
                    // If exactly one bound passes the VectorMath.Inside test against start and
                    // end, that bound is used.
                    if(posIn && !negIn) Clip(end, posBound, clipTo);
                    else if(negIn && !posIn) Clip(end, negBound, clipTo);
                    else
                    {
                        // Use whichever clipped point lies nearer to the start
                        Vector2f posClip = new Vector2f(),
                                 negClip = new Vector2f();

                        Clip(end, posBound, posClip);
                        Clip(end, negBound, negClip);

                        Vector2f posDist = new Vector2f(),
                                 negDist = new Vector2f();

                        posDist.set(start);
                        posDist.sub(posClip);

                        negDist.set(start);
                        negDist.sub(negClip);

                        if(posDist.length() < negDist.length())
                            clipTo.set(posClip);
                        else if(negDist.length() < posDist.length())
                            clipTo.set(negClip);
                        else{
                            // When the two distances are equal, the positive bound wins only if
                            // both offsets are equal vectors; otherwise the negative bound is
                            // used.
                            if(posDist.equals(negDist)){
                                clipTo.set(posClip);
                            }
                            else clipTo.set(negClip);
                        }
                    }
                }
                clipped = true;
                return clipped;
            }
        }

        if(overrotationPossible){
            boolean posIn = VectorMath.Inside(posBound, start, end),
                    negIn = VectorMath.Inside(negBound, start, end);
            // An end direction inside the bounds is still moved onto a bound when either test
            // holds, on the side given by the start's x sign.
            if(posIn || negIn){
                if(start.x >= 0) Clip(end, posBound, clipTo);
                else Clip(end, negBound, clipTo);
                clipped = true;
            }
            else{
                clipTo.set(end);
                clipped = false;
            }
        }
        else{
            clipTo.set(end);
            clipped = false;
        }
		return clipped;
	}

    @Override
    public float getProportionalValue(Vector2f vector)
    {
        // Returning early for x = 0 covers both straight up and straight down before the sign is
        // taken.
        if(vector.x == 0) return 0;

        final float sign = PMath.sgn(vector.x);
        // π/2 - atan(y/|x|) is the angle from +y in (0, π); (1, -1) gives 3π/4, which against a
        // 2π/3 bound is 1.125 and is clamped to 1.
        double angle = Math.PI / 2 - Math.atan(vector.y/Math.abs(vector.x));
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

    /**
     * Sets the result to the bound direction scaled to the length of the value.
     */
    private static void Clip(Vector2f value, Vector2f bound, Vector2f result)
    {
        result.set(bound);
        result.scale(value.length());
    }
}
