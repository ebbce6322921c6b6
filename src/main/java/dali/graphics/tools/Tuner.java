/*
 * Starts a thread named "Tuner Main" whose run creates a Monitoring instance, keeping the
 * command-line arguments in a field.
 */
package dali.graphics.tools;

import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

public class Tuner implements Runnable
{
  Monitoring monitoringSystem;
  Rendering renderingControl;
  String[] commandLineArgs;
  
  public Tuner(String[] commandLineArgs)
  {
    this.commandLineArgs = commandLineArgs;
  }
  
  public void run()
  {
    monitoringSystem = new Monitoring();
  }

  public static void main(String[] args)
  {
    new Thread(new Tuner(args), "Tuner Main").start();
  }
}
