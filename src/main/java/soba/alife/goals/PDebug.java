package soba.alife.goals;

import dali.GDebug;

/**
 * This class gives the GDebug constants to the rest of the package
 * 
 */
class PDebug extends GDebug {
    /**
     * For code in this package, this field takes the place of any DEBUG in GDebug, and false turns
     * debugging off.
     */
    public static final boolean DEBUG = false;
}
