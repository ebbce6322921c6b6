/*
 * Package-local debug flag, fixed off, built on GDebug.
 */
package soba.alife.perception;

import dali.GDebug;

class PDebug extends GDebug
{

	public final static boolean DEBUG = false;

}
