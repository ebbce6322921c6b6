/*
 * Package-level debug switch that extends GDebug, with debugging turned off.
 */
package soba.gui;

import dali.GDebug;

class PDebug extends GDebug
{
    static public final boolean DEBUG = false;
}
