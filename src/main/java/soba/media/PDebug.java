package soba.media;

import dali.GDebug;

/**
 * Debugging class for this project.
 * @see soba.media.SobaMediaLogConstants
 *
 *
 */

class PDebug extends GDebug {

    /**
     * We set this to true if debugging is enabled. Otherwise set
     * it to false.
     *
     *
     */
    public static final boolean DEBUG = false;

}
