package soba.media;

import idebug.DebugConstants;

/**
 * SobaMediaLogConstants are the iDebug constants used by the
 * SobaMedia module.
 *
 *
 */

public interface SobaMediaLogConstants extends DebugConstants {

    // Categories
    public static final String MEDIA_CATEGORY = "MEDIA";

    /**
     * Level that goes with MEDIA_CATEGORY.
     */
    public static final int MEDIA_LEVEL = 1;
}
