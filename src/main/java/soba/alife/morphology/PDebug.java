package soba.alife.morphology;

import dali.GDebug;

/**
 * Debugging utilities for the animat.
 */
class PDebug extends GDebug
{
  /**
   * Constant false, so any branch guarded by this flag is dead while it stays false.
   */
  public static final boolean DEBUG = false;
}
