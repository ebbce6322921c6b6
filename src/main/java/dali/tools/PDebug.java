/*
 * Package debug flag for the tools, read by PreViewer.classInvariant.
 */
package dali.tools;

import dali.GDebug;

class PDebug extends GDebug {
	
	public static final boolean DEBUG = false;
}
