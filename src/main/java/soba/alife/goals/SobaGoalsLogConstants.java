package soba.alife.goals;

import idebug.DebugConstants;

/**
 * Logging constants for the Soba Goals package.  
 *
 */
public interface SobaGoalsLogConstants
    extends DebugConstants {
    /**
     * Category name and level used to tag schooling log output.
     */
    public static final String SCHOOLING_CATEGORY = "SCHOOLING";
    public static final int SCHOOLING_LEVEL = 1;
	
}
