package dali.test;

import dali.GDebug;

/**
This class defines the package specific debugging facility.
*/
class PDebug extends GDebug {

	// set true to debug this package
	public static final boolean DEBUG = false;

}
