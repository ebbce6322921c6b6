/*
 * Limits a 3D direction by running two 2D clippers on its projections: yBounds acts on the (x, z)
 * components and xBounds on the (y, z) components. clip runs both passes in turn, feeding the
 * first pass's output into the second, and orders them by which of |x| and |y| is larger. When
 * intersectClippers is set, the result, the clipped flag and the proportional values follow
 * different rules, with the proportional values taken from a plain angle to the z axis instead of
 * from the clippers.
 */
package dali.physics.clipping;

import dali.physics.math.PMath;

import java.io.Serializable;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Consolidates two {@link Clipper2D} instances to provide 3D rotational clipping.
 */
public class RotationalClipper3D implements Serializable
{
    protected final Clipper2D xBounds, yBounds;
    /**
     * True when both axes have a bound wider than π/2; it changes how clip reports its result and
     * how proportional values are computed.
     */
    protected final boolean intersectClippers;

    public RotationalClipper3D(Clipper2D xBounds, Clipper2D yBounds)
    {
        this.xBounds = xBounds;
        this.yBounds = yBounds;
        // This constructor tests for strictly more than π/2, while the angle constructor below
        // picks PlaneClipper2D at π/2 or more.
        if((this.xBounds.getPositiveBound()>Math.PI / 2 || this.xBounds.getNegativeBound()>Math.PI / 2)
            && (this.yBounds.getPositiveBound()>Math.PI / 2 || this.yBounds.getNegativeBound()>Math.PI / 2))
            intersectClippers = true;
        else intersectClippers = false;
    }

    public RotationalClipper3D(float positiveXAngle, float negativeXAngle,
                               float positiveYAngle, float negativeYAngle)
    {
        Clipper2D xBnd = null, yBnd = null;

        // An axis with an angle of π/2 or more gets PlaneClipper2D, since ConeClipper2D stores
        // sines, which read back through asin only up to π/2.
        if(positiveXAngle>=Math.PI / 2 || negativeXAngle>=Math.PI / 2)
            xBnd = new PlaneClipper2D(positiveXAngle, negativeXAngle);
        if(positiveYAngle>=Math.PI / 2 || negativeYAngle>=Math.PI / 2)
            yBnd = new PlaneClipper2D(positiveYAngle, negativeYAngle);

        // With both axes narrow, the axis whose wider angle is larger gets the plane clipper and
        // the other a cone; X (1.2, 0.4) and Y (0.5, 0.3) give a plane for X and a cone for Y.
        if(xBnd == null && yBnd == null){
            if(Math.max(positiveXAngle, negativeXAngle) >
                Math.max(positiveYAngle, negativeYAngle)){
                xBnd = new PlaneClipper2D(positiveXAngle, negativeXAngle);
                yBnd = new ConeClipper2D(positiveYAngle, negativeYAngle);
            }
            else{
                xBnd = new ConeClipper2D(positiveXAngle, negativeXAngle);
                yBnd = new PlaneClipper2D(positiveYAngle, negativeYAngle);
            }
            intersectClippers = false;
        }
        else if(xBnd == null){
            xBnd = new ConeClipper2D(positiveXAngle, negativeXAngle);
            intersectClippers = false;
        }
        else if(yBnd == null){
            yBnd = new ConeClipper2D(positiveYAngle, negativeYAngle);
            intersectClippers = false;
        }
        else
            intersectClippers = true;

        this.xBounds = xBnd;
        this.yBounds = yBnd;
    }

    public float getPositiveXBound()
    {
        return xBounds.getPositiveBound();
    }

    public float getNegativeXBound()
    {
        return xBounds.getNegativeBound();
    }

    public float getPositiveYBound()
    {
        return yBounds.getPositiveBound();
    }

    public float getNegativeYBound()
    {
        return yBounds.getNegativeBound();
    }

    /**
     * Returns the ratio of the {@link Vector3f}'s distance from
     * the clipping bounds to the total distance from the bounds
     * surface to the center in the direction of the clipped vector
     * <br>
     * Returned values are in the range<br>
     * [-1, 1].
     *
     * @param vector Vector to calculate value of
     * @return A ratio value for the Vector.
     */
    public float getXProportionalValue(Vector3f vector)
    {
        final Vector2f yzVec = new Vector2f(vector.y, vector.z);
        // The x value comes from the (y, z) projection, the same components xBounds clips.
        return (intersectClippers ? getProportionalValue(yzVec) : xBounds.getProportionalValue(yzVec));
    }

    public float getYProportionalValue(Vector3f vector)
    {
        final Vector2f xzVec = new Vector2f(vector.x, vector.z);
        return (intersectClippers ? getProportionalValue(xzVec) : yBounds.getProportionalValue(xzVec));
    }

    public boolean clip(Vector3f start, Vector3f end, Vector3f clipee)
    {
        Vector3f in = new Vector3f();

        // xclip always holds the first pass's result and yclip the second's, whichever axis ran
        // first.
        boolean xclip, yclip, clipped;
        // Clip along the dominant axis first
        if(Math.abs(end.x) > Math.abs(end.y))
        {
            xclip = clipX(start, end, in);
            // The second pass clips the first pass's output, still using the original start.
            yclip = clipY(start, in, clipee);
        }
        else
        {
            xclip = clipY(start, end, in);
            yclip = clipX(start, in, clipee);
        }

        if(intersectClippers){
            // With intersecting clippers, the second pass's output is replaced by the first
            // pass's, and clipping is reported only when both passes clipped.
            if(xclip && yclip) {
                clipee.set(in);
                clipped = true;
            }else{
                clipee.set(in);
                clipped = false;
            }
        }
        else{
            // Otherwise clipee keeps the second pass's output, and clipping by either pass counts.
            clipped = xclip || yclip;
        }
        return clipped;
    }

    private boolean clipX(Vector3f start, Vector3f end, Vector3f clipee)
    {
        final Vector2f startxz = new Vector2f(), endxz = new Vector2f(),
                clipxz = new Vector2f();

        startxz.set(start.x, start.z);
        endxz.set(end.x, end.z);
        final boolean clipped = yBounds.clip(startxz, endxz, clipxz);

        // The clipped (x, z) pair goes back into x and z, while y is copied unchanged from end.
        clipee.set(clipxz.x, end.y, clipxz.y);

        return clipped;
    }

    private boolean clipY(Vector3f start, Vector3f end, Vector3f clipee)
    {
        final Vector2f startyz = new Vector2f(), endyz = new Vector2f(),
                clipyz = new Vector2f();

        startyz.set(start.y, start.z);
        endyz.set(end.y, end.z);

        final boolean clipped = xBounds.clip(startyz, endyz, clipyz);

        // The clipped (y, z) pair goes back into y and z, while x is copied unchanged from end.
        clipee.set(end.x, clipyz.x, clipyz.y);

        return clipped;
    }

    /**
     * Signed angle between the vector and the positive
     * y axis, as a fraction of pi.
     *
     * @param vector Vector to calculate value of
     * @return A ratio value for the Vector.
     */
    private float getProportionalValue(Vector2f vector)
    {
        final float sign = PMath.sgn(vector.x);
        // Vector2f.angle returns a value in [0, π] from (0, 1), so the result lies in [-1, 1]; (1,
        // -1) gives 3π/4 and so 0.75.
        final double angle = vector.angle(new Vector2f(0, 1));
        return (sign*(float)Math.abs(angle)/(float)Math.PI);
    }
}
