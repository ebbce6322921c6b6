package dali;

import dali.graphics.DaliGraphicsDebugConstants;
import dali.networking.DaliNetworkingDebugConstants;
import dali.physics.DaliPhysicsDebugConstants;

import java.util.Hashtable;

import soba.alife.SobaAlifeLogConstants;
import soba.alife.goals.SobaGoalsLogConstants;
import soba.gui.SobaGUIDebugConstants;
import soba.media.SobaMediaLogConstants;

/**
 * The interfaces are implemented only for their constants; this class itself fills the category
 * table for the debug system.
 */
public class Logging implements SobaAlifeLogConstants,
                                DaliNetworkingDebugConstants,
                                SobaGUIDebugConstants,
                                SobaGoalsLogConstants,
                                SobaMediaLogConstants,
                                DaliGraphicsDebugConstants,
                                DaliPhysicsDebugConstants {
  /**
   * Hashtable.put replaces an existing entry, so calling this again resets every listed category
   * to the value below.
   */
  public void initCategories(Hashtable categories) {
    categories.put("ASSERTION", new Integer(9));
    categories.put("FAILURE", new Integer(9));
    categories.put("CRITICAL", new Integer(7));
    categories.put("ERROR", new Integer(5));
    categories.put("WARNING", new Integer(3));
    categories.put("NOTICE", new Integer(1));


    // Every subsystem category gets 1, the same value as NOTICE; a name missing from this list has
    // no entry in the table.
    categories.put("PERCEIVER", new Integer(1));

    categories.put("GOALS", new Integer(1));
  
    categories.put("MOVEMENT", new Integer(1));
      
    categories.put("MORPHOLOGY", new Integer(1));
  
    categories.put("MONITORS", new Integer(1));
  
    categories.put("THREADS", new Integer(1));
    
    categories.put("BD", new Integer(1));  
      
    categories.put("PEER", new Integer(1));
      
    categories.put("GUI", new Integer(1));
          
    categories.put("MEDIA", new Integer(1));
            
    categories.put("SCHOOLING", new Integer(1));

    categories.put("DEFORMABLE", new Integer(1));

    categories.put("RENDERLOOP", new Integer(1));
    
    categories.put("COLLISIONS", new Integer(1));

  } 
}
