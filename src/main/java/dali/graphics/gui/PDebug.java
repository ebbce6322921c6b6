/*
 * Adds a DEBUG constant, fixed to false, to the inherited GDebug members.
 */
package dali.graphics.gui;

import dali.GDebug;

class PDebug extends GDebug
{
    public static final boolean DEBUG = false;
}
