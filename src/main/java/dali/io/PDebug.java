package dali.io;

import dali.GDebug;

/**
 * This class is just to make local debugging flags easier.
 */

class PDebug extends GDebug
{
   public static final boolean DEBUG = false;
}
