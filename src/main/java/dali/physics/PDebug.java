package dali.physics;

import dali.GDebug;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 *	dali.physics Debug utilities class.
 *	@see dali.GDebug
 */
public class PDebug extends GDebug
{
	///////////////////////////////////////////////////////////////////////////

	//
	// Public Constants
	//

	//
	// DEBUG
	//

	/** If we're debugging. */
	public static final boolean DEBUG = false;


	///////////////////////////////////////////////////////////////////////////

	//
	// Private Values
	//
	//
	// EPSILONS
	//

	private static final double EPSILON_PCT	= 0.001;   // 0.1%
	/**
	 * Absolute tolerance, and also the average size above which values are compared relatively
	 * instead.
	 */
	private static final double EPSILON		= 0.0005;


	///////////////////////////////////////////////////////////////////////////

	//
	// CloseEnough( doubles )
	//

	private static void CloseEnough (double d1, double d2, double epsilon)
	{
		double delta = Math.abs (d1-d2);

		if (delta >= epsilon)
			System.err.println ("EPSILON error of " + delta +
				" between " + d1 + " and " + d2);

		Assert (delta < epsilon);
	}

	/**
	 * Compares values whose average exceeds epsilon by relative error, and smaller ones by
	 * absolute error. Example: 100 and 100.05 differ by 0.05, or 0.05% of their average 100.025,
	 * which passes at 0.1%.
	 */
	private static void CloseEnough (double d1, double d2, double epsilon,
		double epsilonPct, String desc)
	{
		double delta = Math.abs (d1-d2);
		// This is the magnitude of the average, so large negative values are compared relatively too.
		double ave = Math.abs ((d1+d2)/2.);

		// large values are compared relatively, small ones absolutely
		if (ave > epsilon)
		{
			final double pct = delta/ave;
			if (pct >= epsilonPct)
				System.err.println ("EPSILON PCT error of " + (pct*100) +
					"% between " + d1 + " and " + d2);
			final boolean close = pct < epsilonPct;
			if (desc != null)
				Assert (close, desc);
			else
				Assert (close);
		}
		else
		{
			if (delta >= epsilon)
				System.err.println ("EPSILON error of " + delta +
					" between " + d1 + " and " + d2);
			final boolean close = delta < epsilon;
			if (desc != null)
				Assert (close, desc);
			else
				Assert (close);
		}
	}

	private static void CloseEnough (double d1, double d2, double epsilon,
		double epsilonPct)
	{
		CloseEnough (d1, d2, epsilon, epsilonPct, null);
	}

	/**
	 *	Asserts that the two doubles are within EPSILON (or, for larger
	 *	values, within EPSILON_PCT relatively) of each other.
	 */
	public static void CloseEnough (double d1, double d2)
	{
		CloseEnough (d1, d2, EPSILON, EPSILON_PCT);
	}

	public static void CloseEnough (double d1, double d2, String desc)
	{
		CloseEnough (d1, d2, EPSILON, EPSILON_PCT, desc);
	}

	/**
	 *	Asserts that vector 1 is (within half a degree of) perpendicular
	 *	to vector 2
	 */
	public static void CloseEnoughTo90 (Vector3f v1, Vector3f v2)
	{
		// The normalized dot product is the cosine of the angle between the vectors. Keeping it
		// within cos(89.5°) ≈ 0.0087 of zero keeps the angle within half a degree of 90.
		float l1 = v1.length();
		float l2 = v2.length();

		// This also avoids dividing by a zero length.
		if (l1 < EPSILON || l2 < EPSILON)
			// perpendicularity is undefined for a zero-length vector
			return;

		// assert v1 is perpendicular to v2
		CloseEnough (v1.dot(v2)/(l1*l2), 0., Math.cos(89.5/180*Math.PI));
	}

	///////////////////////////////////////////////////////////////////////////

	//
	// CloseEnough( vector3f's )
	//

	/**
	 *	Asserts that the two vector3fs are close.
	 */
	public static void CloseEnough (Vector3f v1, Vector3f v2)
	{
		// subtract v2 from v1
		Vector3f v = new Vector3f (v1);
		// Against zero, the relative branch always gives a ratio of 2, because the average is half
		// the delta. So this passes only when the difference is shorter than EPSILON.
		v.sub (v2);

		// assert the difference is small
		CloseEnough (v.length(), 0.);
	}

	public static void CloseEnough (Vector3f v1, Vector3f v2, String desc)
	{
		// subtract v2 from v1
		Vector3f v = new Vector3f (v1);
		v.sub (v2);

		// assert the difference is small
		CloseEnough (v.length(), 0., desc);
	}

	///////////////////////////////////////////////////////////////////////////

	//
	// CloseEnough( vector2f's )
	//

	/**
	 *	Asserts that the two vector2fs are close.
	 */
	public static void CloseEnough (Vector2f v1, Vector2f v2)
	{
		// subtract v2 from v1
		Vector2f v = new Vector2f (v1);
		v.sub (v2);

		// assert the difference is small
		CloseEnough (v.length(), 0.);
	}

	public static void CloseEnough (Vector2f v1, Vector2f v2, String desc)
	{
		// subtract v2 from v1
		Vector2f v = new Vector2f (v1);
		v.sub (v2);

		// assert the difference is small
		CloseEnough (v.length(), 0., desc);
	}

	///////////////////////////////////////////////////////////////////////////

	//
	// Assert orthonormal
	//

	/**
	 *	Asserts the given matrix is orthonormal
	 */
	public static void AssertOrthonormal (Matrix3f m)
	{
		Vector3f i = new Vector3f();
		Vector3f j = new Vector3f();
		Vector3f k = new Vector3f();

		m.getColumn (0, i);
		// The average is near 1 here, so each column length must be within 0.1% of 1.
		CloseEnough (i.length(), 1.);
		m.getColumn (1, j);
		CloseEnough (j.length(), 1.);
		m.getColumn (2, k);
		CloseEnough (k.length(), 1.);

		// assert the columns are mutually perpendicular
		CloseEnoughTo90 (i, j);
		CloseEnoughTo90 (j, k);
		CloseEnoughTo90 (k, i);
	}


	///////////////////////////////////////////////////////////////////////////

}
