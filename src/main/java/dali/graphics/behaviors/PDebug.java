/*
 * Package-private RDebug subclass whose DEBUG flag is fixed to false for the behaviors package.
 */
package dali.graphics.behaviors;

import dali.graphics.settings.RDebug;

/*-------------------------------------------------------------------------*
 *                              PDebug class                               *
 *-------------------------------------------------------------------------*/

class PDebug extends RDebug {

public static final boolean DEBUG = false;

} // End PDebug class
