/*
 * Logging category names and their levels for perception, goal, movement and morphology messages,
 * on top of DebugConstants; all four categories use level 1.
 */
package soba.alife;

import idebug.DebugConstants;

public interface SobaAlifeLogConstants extends DebugConstants {
    
    // Sensor-related messages.
    public final static String PERCEIVER_CATEGORY = "PERCEIVER";
    public final static int PERCEIVER_LEVEL = 1;
    
    // Goal-related messages.
    public final static String GOALS_CATEGORY = "GOALS";
    public final static int GOALS_LEVEL = 1;
    
    // Actuator-related messages.
    public final static String MOVEMENT_CATEGORY = "MOVEMENT";
    public final static int MOVEMENT_LEVEL = 1;
    
    // Morphology-related messages.
    public final static String MORPHOLOGY_CATEGORY = "MORPHOLOGY";
    public final static int MORPHOLOGY_LEVEL = 1;
}
