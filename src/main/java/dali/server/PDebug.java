/*
 * Server-package debug switch, a constant false flag over the shared debug base.
 */
package dali.server;

import dali.GDebug;

class PDebug extends GDebug {
	public static final boolean DEBUG = false;
}
