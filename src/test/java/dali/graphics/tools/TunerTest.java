package dali.graphics.tools;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TunerTest {

  /** The tuner builds the monitoring system, which tunes its debug switches off. */
  @Test
  public void tunerSetsUpMonitoringWithItsSwitchesOff() {
    Tuner tuner = new Tuner(new String[0]);
    tuner.run();
    assertFalse(tuner.monitoringSystem.debugging.switchState(10));
  }
}
