package dali.networking;

import dali.GDebug;

class PDebug extends GDebug {
	/** Debug the project. */
	public static final boolean DEBUG = false;
}
