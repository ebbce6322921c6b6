package soba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dali.networking.Peer;
import dali.prefs.PeerData;
import dali.server.LocalServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import soba.prefs.V0Preferences;

/**
 * soba.Absynthe as its users start it: each run is a child JVM in a temp working dir holding a
 * copy of the shipped config/, with the shipped media given by -mediapath.
 */
public class AbsyntheTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static final String MEDIA = new File("media").getAbsolutePath();

  private File dir() throws Exception {
    File d = tmp.newFolder();
    new File(d, "config").mkdir();
    for (File f : new File("config").listFiles())
      if (f.isFile()) Files.copy(f.toPath(), new File(d, "config/" + f.getName()).toPath());
    return d;
  }

  /** PeerData of this machine, for runs that stay off the network. */
  private static PeerData local() {
    PeerData d = new PeerData();
    d.setServerRMIHost("127.0.0.1");
    return d;
  }

  /** Writes a prefs file as the preferences editor does. */
  private static void prefs(File f, PeerData d) throws Exception {
    V0Preferences p = new V0Preferences();
    p.setPeerData(d);
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f))) {
      o.writeObject(p);
    }
  }

  private static String absynthe(File dir, String script, String... args) throws Exception {
    String[] cmd = new String[args.length + 3];
    cmd[0] = "soba.Driver";
    cmd[1] = script;
    cmd[2] = "soba.Absynthe";
    System.arraycopy(args, 0, cmd, 3, args.length);
    String[] r = Driver.run(dir, 240, null, cmd);
    assertEquals(r[1], "0", r[0]);
    return r[1];
  }

  /**
   * A first run opens the preferences editor, generates and saves the world, and the fish swim;
   * clicks follow a fish and open its passport, New Fish adds one, Save World writes World.dat
   * and Exit asks before it ends. The next start resumes from World.dat.
   */
  @Test
  public void windowedFirstRunSavesAndNextStartResumes() throws Exception {
    File d = dir();
    String out = absynthe(d, "windowed", "-prefs", "p.dat", "-world", "tank.aq", "-fish", "2",
        "-nonetwork", "-fps", "-mediapath", MEDIA);
    assertTrue(out, out.matches("(?s).*STEP swim 2\n.*STEP follow\n.*STEP passport\n"
        + ".*STEP newfish\n.*STEP saved\n.*DaliWorld has been shutdown.*"));
    assertTrue(out, out.contains("FPS = "));
    out = absynthe(d, "resumed", "-prefs", "p.dat", "-world", "tank.aq", "-fish", "3",
        "-nofog", "-noworld", "-step", "40", "-nonetwork", "-verbose", "-mediapath", MEDIA);
    assertTrue(out, out.contains("Restarting Persisted simulation from file: World.dat"));
    assertTrue(out, out.contains("time step: 40") && out.contains("STEP resumed 3 fog false"));
    assertFalse(out, out.contains("Loading The World") || out.contains("agent being loaded"));
  }

  /** A full-screen run with two fish, off the network, played by the Driver script. */
  private String fullScreen(String script) throws Exception {
    File d = dir();
    prefs(new File(d, "p.dat"), local());
    return absynthe(d, script, "-fullscreen", "-prefs", "p.dat", "-fish", "2", "-nonetwork",
        "-mediapath", MEDIA);
  }

  /** -fullscreen shows the overlay panel, and its buttons act on the simulation. */
  @Test
  public void fullScreenOverlayButtonsWork() throws Exception {
    String out = fullScreen("fullscreen");
    assertTrue(out, out.matches("(?s).*STEP overlay\n.*STEP newfish\n.*STEP cards\n"
        + ".*STEP saved\n.*DaliWorld has been shutdown.*"));
  }

  /** Escape, pressed in the full-screen aquarium, ends it as Exit does. */
  @Test
  public void fullScreenEscapeQuits() throws Exception {
    String out = fullScreen("escape");
    assertTrue(out, out.matches("(?s).*STEP escape\n.*DaliWorld has been shutdown.*"));
  }

  @Test
  public void novisRunsWithoutNetwork() throws Exception {
    File d = dir();
    prefs(new File(d, "p.dat"), local());
    String[] r = Driver.run(d, 120, "time step: 20", "soba.Absynthe", "-novis", "-nonetwork",
        "-prefs", "p.dat", "-fish", "3", "-step", "20", "-verbose", "-logging", "-mediapath", MEDIA);
    String out = r[1];
    assertTrue(out, out.contains("read user preferences from file p.dat"));
    assertEquals(out, 3, out.split("Added new SobaAgent to simulation").length - 1);
    assertTrue(out, out.contains("Beginning simulation with time step: 20"));
    assertFalse(out, out.contains("Peer Going online") || out.contains("Exception"));
  }

  @Test
  public void novisGoesOnlineWithTheLocalServer() throws Exception {
    File d = dir();
    PeerData data = LocalServer.peerData();
    data.getUserInfo().setNickname("absynthe" + System.nanoTime());
    data.getUserInfo().setPassword("fish");
    assertTrue(new Peer(data).registerUser());
    prefs(new File(d, "p.dat"), data);
    String[] r = Driver.run(d, 120, "Peer Going online[^\\[]*\\[", "soba.Absynthe", "-novis",
        "-prefs", "p.dat", "-fish", "1", "-mediapath", MEDIA);
    assertTrue(r[1], r[1].matches("(?s).*Peer Going online[^\\[]*\\[SUCCESSFUL\\].*"));
  }

  /** A tank whose server is down goes on offline: no fish are sent off to be lost. */
  @Test
  public void novisWithTheServerDownKeepsItsFish() throws Exception {
    File d = dir();
    PeerData data = local();
    try (ServerSocket s = new ServerSocket(0)) {
      data.setServerRMIPort(s.getLocalPort());
    }
    data.setBroadcastEnabled(false);
    V0Preferences p = new V0Preferences();
    p.setPeerData(data);
    p.setMigrationInterval(0);
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(d, "p.dat")))) {
      o.writeObject(p);
    }
    String[] r = Driver.run(d, 60, "Sending an entity", "soba.Absynthe", "-novis", "-prefs",
        "p.dat", "-fish", "3", "-mediapath", MEDIA);
    assertTrue(r[1], r[1].matches("(?s).*Peer Going online[^\\[]*\\[FAILED\\].*"));
    assertFalse(r[1], r[1].contains("Sending an entity"));
  }

  /** Without a prefs file and with nothing to read, -novis asks once, then opens the editor. */
  @Test
  public void novisWithoutPrefsAndNoInputOpensTheEditor() throws Exception {
    String[] r = Driver.run(dir(), 60, "Launching|\\[y/n\\] Would", "soba.Absynthe", "-novis",
        "-nonetwork", "-prefs", "p.dat", "-mediapath", MEDIA);
    assertTrue(r[1].contains("Launching User Preferences Dialog"));
  }

  /** Stands, renamed, for a class that a saved world names and this build lacks. */
  static class Gone implements Serializable { }

  /** A saved world that names a missing class is offered for erasing, and a new world starts. */
  @Test
  public void worldOfAMissingClassIsErasedOnOk() throws Exception {
    File d = dir();
    prefs(new File(d, "p.dat"), local());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ObjectOutputStream o = new ObjectOutputStream(b)) {
      o.writeObject(new Gone());
    }
    try (OutputStream o = new GZIPOutputStream(new FileOutputStream(new File(d, "World.dat")))) {
      o.write(b.toString("ISO-8859-1").replace("$Gone", "$Lost").getBytes("ISO-8859-1"));
    }
    String[] r = Driver.run(d, 120, "time step: 20", "soba.Driver", "erase", "soba.Absynthe",
        "-novis", "-nonetwork", "-prefs", "p.dat", "-fish", "1", "-step", "20", "-verbose",
        "-mediapath", MEDIA);
    assertTrue(r[1], r[1].contains("STEP erase") && r[1].contains("time step: 20"));
  }

  @Test
  public void badOptionPrintsUsage() throws Exception {
    String[] r = Driver.run(dir(), 60, null, "soba.Absynthe", "-fishes", "3");
    assertTrue(r[1], r[1].contains("An invalid argument was encountered!")
        && r[1].contains(" -mediapath "));
    assertEquals("255", r[0]);
  }
}
