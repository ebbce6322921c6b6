package dali.graphics.data;

import dali.graphics.settings.RDebug;

/**
 * This is used to provide configurable debugging for various classes
 * in the graphics package.
 */
class PDebug extends RDebug {
  /**
   * Main Graphics Package debug switch
   */
  public static final boolean DEBUG = false;
}
