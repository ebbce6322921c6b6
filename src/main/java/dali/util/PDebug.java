package dali.util;

import dali.GDebug;

/**
 * Since the helper class always sets <code>DEBUG</code> to <code>false</code>
 * any code inside a line like
 * <p><code>if (Debug.DEBUG) {' ... '}</code> will be optimized out by javac.
 * When we want to enable debugging for this package, just set
 * <code>DEBUG</code> to <code>true</code> and recompile.
 */

class PDebug extends GDebug {
  /**
   * javac inlines this constant, so every class reading it must be recompiled after a change.
   */
  public static final boolean DEBUG = false;
}
