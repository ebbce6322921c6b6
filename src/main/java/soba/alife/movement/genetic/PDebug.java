/*
 * Compile-time debug switch for this package, fixed at false.
 */
package soba.alife.movement.genetic;

import dali.GDebug;

class PDebug extends GDebug
{
  public static final boolean DEBUG = false;
}
