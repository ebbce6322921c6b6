package dali.graphics.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TunerTest {

  /** The tuner builds the monitoring system, which tunes its debug switches off. */
  @Test
  public void tunerSetsUpMonitoringWithSwitchesThatToggle() {
    Tuner tuner = new Tuner(new String[0]);
    tuner.run();
    assertFalse(tuner.monitoringSystem.debugging.switchState(10));
    tuner.monitoringSystem.debugging.enableSwitch(10);
    assertTrue(tuner.monitoringSystem.debugging.switchState(10));
  }
}
