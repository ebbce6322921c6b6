package dali.graphics.renderer;

import dali.graphics.settings.RDebug;

/**
 * DEBUG is a compile-time false constant, so code guarded by it is left out of the build.
 */
class PDebug extends RDebug {

	//_____________________________________________________________________
	// Debug Methods
	//

	// put in all the verbose debugging messages.
	public static final boolean DEBUG = false;

}
