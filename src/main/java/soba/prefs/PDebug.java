/*
 * Gives the prefs package its own constant DEBUG switch, set to false.
 */
package soba.prefs;

import dali.GDebug;

class PDebug extends GDebug
{
    public static final boolean DEBUG = false;
}
