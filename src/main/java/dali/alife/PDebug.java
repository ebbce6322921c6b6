package dali.alife;

import dali.GDebug;

/**
Used globally to turn on and off all of the debug statements
in this package.
*/
class PDebug extends GDebug{
  /**
   * A compile-time constant, so code guarded by it is left out of the compiled class when false.
   */
  public final static boolean DEBUG = false;


}
