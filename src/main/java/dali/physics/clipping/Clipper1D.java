package dali.physics.clipping;

import java.io.Serializable;

/**
 * Clips one-dimensional values outside of the bounds specified in the constructor.
 */
public class Clipper1D implements Serializable
{
    protected final float posBound, negBound;

    public Clipper1D(float positiveBound, float negativeBound)
    {
        posBound = positiveBound;
        // The negative bound is stored negated so clip can compare against it directly. For
        // example, a negative bound of 2 is stored as -2, and getNegativeBound returns 2 again.
        negBound = -negativeBound;
    }

    public float getPositiveBound() { return posBound; }

    public float getNegativeBound() { return -negBound; }

    /**
     * Clip a one-dimensional value to be within the bounds
     * specified in the constructor
     *
     * @param value Value to clip
     * @return Clipped value
     */
    public float clip(final float value)
    {
        float out = value;
        if(value > posBound){
            out = posBound;
        }
        else if(value < negBound) out = negBound;
        return out;
    }

    /**
     * Returns the ratio of the value to the positive
     * or negative bound in the direction of the value.
     * <p/>
     * Returned values are in the range
     * [-1, 1]
     *
     * @param value Value to calculate the ratio of
     * @return Proportional value of the given value
     */
    public float getProportionalValue(final float value)
    {
        float out = 0;

        if(value<0)
        {
            // A bound that is zero or negative leaves the result at 0 rather than dividing by it.
            // For example, a value of -1 with a negative bound of 2 gives -0.5.
            if(getNegativeBound()>0)
                out = value/getNegativeBound();
        }
        else if(getPositiveBound()>0)
            out = value/getPositiveBound();

        if(out>1)
            out = 1;
        else if(out<-1)
            out = -1;

        return out;
    }
}
