/*
 * Declares debug category names and their levels for the graphics subsystem, on top of the
 * constants inherited from DebugConstants.
 */
package dali.graphics;

import idebug.DebugConstants;

/**
 * Debugging Constants for the graphics subsystem
 * 
 */
public interface DaliGraphicsDebugConstants extends DebugConstants {
  // Categories
  public static final String DEFORMABLE_CATEGORY = "DEFORMABLE";
  public static final String RENDERLOOP_CATEGORY = "RENDERLOOP";

  public static final int DEFORMABLE_LEVEL = 1;
  public static final int RENDERLOOP_LEVEL = 1;
}
