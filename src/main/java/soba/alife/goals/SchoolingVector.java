package soba.alife.goals;

import dali.GDebug;

import javax.vecmath.Vector3f;

/**
 * This is a data object used to refer to a vector and a magnitude
 * that determines the value that the vector should be scaled by.
 * 
 */
public class SchoolingVector {
    protected float magnitude = 0.0f;
    protected Vector3f vector = null;
    
    /**
     * The vector is stored by reference, so changes made through getVector affect this object.
     */
    public SchoolingVector(float magnitude, Vector3f vector) {
	this.magnitude = magnitude;
	this.vector = vector;
    }

    /** @returns the collision pressure which should be measured on the
     * scalar range from [0.0-1.0] */
    public float getMagnitude() {
	return magnitude;
    }

    /** @returns the collision vector which should be in the form of 
     * a Vector3f data object. */
    public Vector3f getVector() {
	return vector;
    }

    private boolean classInvariant() {
      GDebug.Assert(false);
      return (0.0f <= magnitude && magnitude <= 1.0f && vector != null);
    }

    /** @return a string representation of this class */
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      // Produces text like "[0.5] (1.0, 0.0, 0.0)".
      buffer.append("[" + magnitude + "]" + " " + vector);
      return buffer.toString();
    }
		
}
