package dali.loaders.test;

import dali.GDebug;

public class PDebug extends GDebug {
	/** Debug the project. */
	public static final boolean DEBUG = false;
}
