package dali.prefs;

import dali.GDebug;

/**
 * Purpose: debugging for the preferences sub package.
 *
 */
class PDebug extends GDebug
{
    /**
     * This is a compile-time constant false, so code guarded by if (DEBUG) compiles to nothing.
     */
    public static final boolean DEBUG = false;
}
