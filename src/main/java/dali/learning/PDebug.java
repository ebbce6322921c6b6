package dali.learning;

import dali.GDebug;

/**
 * This is a simple class containing a few useful methods for checking
 * that both parameter and return value constraints are met in all
 * exposed methods.  The use of an explicit class of this sort insead
 * of cluttering up each method is encouraged by the usability of this
 * sort of profiling diagnostic code.
 * <P>
 * It has been written in such a way that common profiling methods have been
 * added on a per-needs basis.  Feel free to add or subtract methods as you
 * see fit in order to meet the needs of your application.
 * <P>
 * <b>Important:</b>  This class is called <pre>PDebug</pre> because of its
 * required per-module nature.
 */
class PDebug extends GDebug
{
	/**
	 * This variable defines how we'll all know when we've finally finished
	 * debugging this module.  So long as it's <pre>true</pre>, bugs will
	 * continue to be sought.
	 */
	public static final boolean DEBUG = false;

	/**
	 * This rejects a null array and any NaN element. Infinite values pass, and an empty array
	 * passes once the null check does.
	 */
	public static void checkArrayValid(float[] array)
	{
		Assert((array != null));
		for(int i=0; i<array.length; i++)
		{
			Assert((Float.isNaN(array[i]) == false));
		}
	}
};
