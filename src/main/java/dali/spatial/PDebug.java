package dali.spatial;

import dali.GDebug;

/**
 * Package debug switch; it is a compile-time constant, so changing it means recompiling.
 */
class PDebug extends GDebug {
	// set true to debug DALi spatial awareness
	public static final boolean DEBUG = false;
}
