package soba.alife.canning;

import dali.GDebug;

/**
 * <p>Used indirectly by the Cannery; uses the default setting for the GDebug
 * class, or the setting of DEBUG here if that's preferable.</p>
 */
class PDebug extends GDebug
{
  /**
   * A compile-time constant, so classes that read it must be recompiled after a change.
   */
  public static final boolean DEBUG = false;
}
