package dali.graphics.renderer;

import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

/**
 * The State class serves as very early start for dali code, and gives reference
 * to some pieces of the main program.
 *
 */


public class State {
  
  /**
   * Defaults used until setState is called. Classes read these fields when their instances are
   * created, so each instance keeps whatever is current at that moment.
   */
  public static Monitoring monitoring = new Monitoring();
  public static Universe universe;
  public static Rendering rendering = new Rendering(true);
  
public static void setState(Monitoring newmonitoring,
                            Universe newuniverse){
  monitoring = newmonitoring;
  universe = newuniverse;
  // newuniverse must be non-null, and its rendering control must already be assigned.
  rendering = universe.getRenderingControl();
}

public static void setRendering(Rendering newrendering){
  rendering = newrendering;
}

public static Rendering getRendering(){
  return rendering;
}
  
}
