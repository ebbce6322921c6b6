package soba.alife.movement;

import dali.GDebug;

/**
 * Has static variables to turn on or off certain aspects of
 * Peabody-related code - particularly, motion simulation via
 * evolution. 
 *
 */
class PDebug extends GDebug {

//-------------------------------------------------- Statics
 
    public static final boolean DEBUG = false;

//-------------------------------------------------- Methods


    public static void checkArrayValid(float[] vals) {
	// Checked before vals.length is read in the loop.
	Assert(vals != null);

	for (int i = 0; i < vals.length; i++) {
	    // NaN never equals itself, so Float.isNaN is the check that works.
	    Assert(!Float.isNaN(vals[i]));
	}
    }
}
