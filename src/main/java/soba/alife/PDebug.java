/*
 * GDebug subclass for this package with its DEBUG flag off.
 */
package soba.alife;

import dali.GDebug;

class PDebug extends GDebug {

    public final static boolean DEBUG = false;
 
}
