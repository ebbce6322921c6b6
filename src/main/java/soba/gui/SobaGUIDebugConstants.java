/*
 * Category name and level for GUI debug output.
 */
package soba.gui;

import idebug.DebugConstants;

public interface SobaGUIDebugConstants 
    extends DebugConstants
  {
  public static final String GUI_CATEGORY = "GUI";
  public static final int    GUI_LEVEL    = 1;
  }
