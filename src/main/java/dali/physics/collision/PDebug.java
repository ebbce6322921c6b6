package dali.physics.collision;

import dali.GDebug;

/**
 * PDebug defines individual debugging values and turns them on or off.
 */
class PDebug extends GDebug {
    /**
     * Constant flag that switches this package's debug checks on or off.
     */
    public static final boolean DEBUG = false;
}
