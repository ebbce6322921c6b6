/*
 * Fills a table that maps log category names to integer levels; GDebug hands a Logging object to
 * the Debug it creates. The six severity names get fixed levels, and the subsystem names and
 * levels come from constants in the interfaces this class implements. Supporting another subsystem
 * therefore means implementing its constants interface and adding a put here.
 */
package dali;

import dali.graphics.DaliGraphicsDebugConstants;
import dali.networking.DaliNetworkingDebugConstants;
import dali.physics.DaliPhysicsDebugConstants;

import java.util.Hashtable;

import soba.alife.SobaAlifeLogConstants;
import soba.alife.goals.SobaGoalsLogConstants;
import soba.gui.SobaGUIDebugConstants;
import soba.media.SobaMediaLogConstants;

public class Logging implements SobaAlifeLogConstants,
                                DaliNetworkingDebugConstants,
                                SobaGUIDebugConstants,
                                SobaGoalsLogConstants,
                                SobaMediaLogConstants,
                                DaliGraphicsDebugConstants,
                                DaliPhysicsDebugConstants {
  /**
   * Adds entries to the given table without clearing it. Hashtable.put replaces the value for a
   * key that is already present, so if two names are equal, the later put wins. A null category
   * name makes Hashtable throw NullPointerException.
   */
  public void initCategories(Hashtable categories) {
    // ASSERTION and FAILURE share the top level, 9, and each lower severity steps down by 2 until
    // NOTICE at 1.
    categories.put("ASSERTION", new Integer(9));
    categories.put("FAILURE", new Integer(9));
    categories.put("CRITICAL", new Integer(7));
    categories.put("ERROR", new Integer(5));
    categories.put("WARNING", new Integer(3));
    categories.put("NOTICE", new Integer(1));


    // Every subsystem category gets its level, 1, the same value as NOTICE; a name missing from
    // this list has no entry in the table.
    categories.put(PERCEIVER_CATEGORY, new Integer(PERCEIVER_LEVEL));

    categories.put(GOALS_CATEGORY, new Integer(GOALS_LEVEL));
  
    categories.put(MOVEMENT_CATEGORY, new Integer(MOVEMENT_LEVEL));
      
    categories.put(MORPHOLOGY_CATEGORY, new Integer(MORPHOLOGY_LEVEL));
  
    categories.put(MONITORS_CATEGORY, new Integer(MONITORS_LEVEL));
  
    categories.put(THREADS_CATEGORY, new Integer(THREADS_LEVEL));
    
    categories.put(BD_CATEGORY, new Integer(BD_LEVEL));  
      
    categories.put(PEER_CATEGORY, new Integer(PEER_LEVEL));
      
    categories.put(GUI_CATEGORY, new Integer(GUI_LEVEL));
          
    categories.put(MEDIA_CATEGORY, new Integer(MEDIA_LEVEL));
            
    categories.put(SCHOOLING_CATEGORY, new Integer(SCHOOLING_LEVEL));

    categories.put(DEFORMABLE_CATEGORY, new Integer(DEFORMABLE_LEVEL));

    categories.put(RENDERLOOP_CATEGORY, new Integer(RENDERLOOP_LEVEL));
    
    categories.put(COLLISIONS_CATEGORY, new Integer(COLLISIONS_LEVEL));

  } 
}
