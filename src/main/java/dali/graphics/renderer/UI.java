package dali.graphics.renderer;

import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

import soba.simulation.SimEngine;

/**
 * The UI class serves as very early start for dali code, and gives a reference
 * to a graphics rendering engine.
 *
 */

public class UI {
  
  /**
   * Captured once, when this object is created.
   */
  private Monitoring system = State.monitoring; //debugging controls
  private Rendering renderingControl;
  
public UI(SimEngine engine){
  
  // The Universe constructor calls State.setState, which sets State.rendering to this same object.
  renderingControl = State.rendering;
  Universe universe =new Universe(renderingControl, engine);
  renderingControl.setUniverse(universe);
}

public Rendering getRenderingControl(){
 return renderingControl; 
}
  
}
