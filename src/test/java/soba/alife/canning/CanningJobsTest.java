/*
 * Checks two fish-making tools. PeabodyMaker runs in this JVM with its output captured by
 * Driver.stdout, and its .pb is then read back twice: once by LoadPeabodyFile and once by plain
 * deserialization, to compare its root strength with the shipped file's. Cannery runs as a child
 * java process in the temp folder, and only its merged output and the files it leaves there are
 * checked.
 */
package soba.alife.canning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static soba.Driver.stdout;

import dali.physics.LoadPeabodyFile;
import dali.physics.Peabody;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CanningJobsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** -strength scales the joints' strengths from the default run's (the shipped F.pb). */
  @Test
  public void peabodyMakerWritesAPbOfTheGivenStrengthThatLoadPeabodyFileReads() throws Exception {
    String pb = tmp.getRoot() + "/F.pb";
    String out = stdout(() -> PeabodyMaker.main(new String[] {
        "-skl", "media/skls/F.skl", "-pzm", "media/pzms/F.pzm", "-pb", pb, "-strength", "40"}));
    // The message is the captured output, so a failure shows what PeabodyMaker printed.
    assertTrue(out, out.contains("Peabody Dimensions: Length = ") && out.contains("All done!"));
    // LoadPeabodyFile printing nothing is taken as a clean load.
    assertEquals("", stdout(() -> LoadPeabodyFile.main(new String[] {pb})));
    // Expected value is the shipped root strength times 40 over 150; a shipped strength of 300
    // would give 80, within 1e-6.
    assertEquals(strength("media/pbs/F.pb") * 40 / 150, strength(pb), 1e-6);
  }

  private static float strength(String pb) throws Exception {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(pb))) {
      // Only the root joint's strength is compared, and the file must start with a serialized
      // Peabody.
      return ((Peabody) in.readObject()).getRoot().getStrength();
    }
  }

  /** Cannery ends with System.exit, so it runs in its own process, in the temp folder. */
  @Test
  public void canneryMakesThePeabodyAndVerifiesTheFish() throws Exception {
    String out = cannery("peabody");
    assertTrue(out, out.contains("Make-Peabody operation succeeded.")
        && new File(tmp.getRoot(), "F.pb").isFile());
    // The verify run uses the same temp folder, where the peabody run left F.pb.
    out = cannery("verify");
    assertTrue(out, out.contains("Successfully loaded and verified all graphics files"));
  }

  private String cannery(String mode) throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"), Cannery.class.getName(), mode,
        "-props", new File("media/props/F.props").getAbsolutePath(),
        "-mediapath", new File("media").getAbsolutePath())
        .directory(tmp.getRoot()).redirectErrorStream(true).start();
    // Output is read to its end before waitFor, so the child never blocks on a full pipe; the exit
    // status is not checked.
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }
}
