/*
 * Runs the GMC trainer twice, the second run continuing from the population the first saved, and
 * checks a Peabody body built by makeJoeFPeabody. The root's first child joint must keep its
 * orientation through twenty steps in which every effect is driven in viscous water.
 */
package dali.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static soba.Driver.stdout;

import dali.learning.GATrainer;
import java.util.Enumeration;
import javax.vecmath.Vector3f;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import soba.alife.movement.genetic.GMCPopulation;
import soba.alife.movement.genetic.GMCTrainer;

public class PeabodyJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void gmcTrainerTrainsTheBuiltInBodyAndContinues() throws Exception {
    String first = tmp.getRoot() + "/t.gmc", second = tmp.getRoot() + "/t2.gmc";
    // One epoch of two agents is trained and saved; the second run loads that file, so it fails if
    // the saved population cannot be read back.
    GMCTrainer.main(new String[] {"-epochs", "1", "-agents", "2", "-savepop", first});
    String out = stdout(() -> GMCTrainer.main(
        new String[] {"-epochs", "1", "-loadpop", first, "-savepop", second}));
    assertTrue(out, out.contains("Succeeded.") && out.contains("GMC Trainer completed."));
    // Both files must load as a GMCPopulation, so the continued run saves the same kind of
    // population it loaded.
    for (String f : new String[] {first, second})
      assertTrue(f, GATrainer.loadPopulation(f) instanceof GMCPopulation);
  }

  /** A rigid joint holds its bone still while the hinges around it move. */
  @Test
  public void rigidJointNeverMoves() {
    Peabody p = Peabody.makeJoeFPeabody();
    // The test assumes the root's first child is the rigid joint.
    JointAndBone body = (JointAndBone) p.getRoot().enumChildren().nextElement();
    Vector3f before = new Vector3f();
    body.getOrientation(before);
    drive(p);
    Vector3f after = new Vector3f();
    body.getOrientation(after);
    // Vector3f equality is exact, so even a tiny drift in orientation fails the test.
    assertEquals(before, after);
  }

  /** Drives every hinge in water, which sets a twist velocity on each joint, rigid ones too. */
  private static void drive(Peabody p) {
    ViscousFluid water = new ViscousFluid(500.0f);
    for (int step = 0; step < 20; step++) {
      // Every effect is reset to 0.8 before each of the 20 steps; the fluid's forces are applied
      // before the state update, both with a step of 20.
      setAll(p.getRoot(), 0.8f);
      water.updateForces(p, 20);
      p.updateState(20);
    }
  }

  private static void setAll(JointAndBone j, float v) {
    for (int i = 0; i < j.getEffectCount(); i++)
      j.setEffectValue(i, v);
    for (Enumeration e = j.enumChildren(); e.hasMoreElements();)
      setAll((JointAndBone) e.nextElement(), v);
  }
}
