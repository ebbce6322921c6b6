package soba;

import dali.graphics.data.DynamicEntity;
import dali.graphics.gui.CardListComponent;
import dali.graphics.gui.GUIComponent;
import dali.graphics.gui.GUIPanelOverlay;
import dali.graphics.renderer.State;
import dali.physics.JointAndBone;
import dali.physics.Peabody;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Transform3D;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import soba.alife.SobaAgent;
import soba.alife.canning.CanViewer;
import soba.gui.FullScreenUI;
import soba.gui.PreferencesFrame;
import soba.gui.SimUI;
import soba.gui.SobaAgentInfoWindow;

/**
 * Test helper. As a program it runs a program's main in this JVM and plays a user on its
 * windows from a second thread: "Driver script Class args...". It prints a line per step done
 * and exits with status 3 on a step that fails. Tests start it with {@link #run}.
 */
public class Driver {
  /**
   * Runs java with the test class path in dir, with nothing on its standard input, and returns
   * its exit status and output. With until, the program is stopped two seconds after its output
   * first holds that pattern.
   */
  public static String[] run(File dir, int seconds, String until, String... args)
      throws Exception {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED",
        "--add-exports", "java.desktop/sun.awt.X11=ALL-UNNAMED",
        "-Ddali.BroadcastAddress=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1",
        "-cp", System.getProperty("java.class.path")));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    p.getOutputStream().close();
    StringBuffer out = new StringBuffer();
    Thread reader = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
      } catch (Exception e) { }
    });
    reader.start();
    long end = System.currentTimeMillis() + seconds * 1000L;
    Pattern u = until != null ? Pattern.compile(until) : null;
    while (p.isAlive() && System.currentTimeMillis() < end && (u == null || !u.matcher(out).find()))
      Thread.sleep(100);
    if (u != null) p.waitFor(2, TimeUnit.SECONDS);
    p.destroyForcibly().waitFor();
    reader.join(5000);
    return new String[] {String.valueOf(p.exitValue()), out.toString()};
  }

  public static void main(String[] a) throws Exception {
    String script = a[0];
    String[] args = Arrays.copyOfRange(a, 2, a.length);
    Thread t = new Thread(() -> {
      try {
        Driver.class.getDeclaredMethod(script).invoke(null);
      } catch (Throwable e) {
        System.out.println("FAILED " + script + ": " + (e.getCause() != null ? e.getCause() : e));
        for (Window w : Window.getWindows())
          if (w.isShowing()) System.out.println("WINDOW " + w.getClass().getName() + " " + text(w));
        System.exit(3);
      }
    });
    t.setDaemon(true);
    t.start();
    Class.forName(a[1]).getMethod("main", String[].class).invoke(null, (Object) args);
  }

  static String text(Container c) {
    String s = "";
    for (Component k : c.getComponents()) {
      if (k instanceof JOptionPane) s += ((JOptionPane) k).getMessage() + " ";
      if (k instanceof Container) s += text((Container) k);
    }
    return s;
  }

  static void step(String s) { System.out.println("STEP " + s); }

  /** What r prints on System.out. */
  public static String stdout(Runnable r) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(b, true));
    try { r.run(); } finally { System.setOut(old); }
    return b.toString();
  }

  public static <T> T await(String what, int seconds, Callable<T> c) throws Exception {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (System.currentTimeMillis() < end) {
      T v = c.call();
      if (v != null && !Boolean.FALSE.equals(v)) return v;
      Thread.sleep(200);
    }
    throw new Exception("timed out waiting for " + what);
  }

  public static Window window(Predicate<Window> p) {
    for (Window w : Window.getWindows()) if (w.isShowing() && p.test(w)) return w;
    return null;
  }

  public static AbstractButton button(Container c, String text) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && (text.equals(((AbstractButton) k).getText())
          || text.equals(((AbstractButton) k).getActionCommand()))) return (AbstractButton) k;
      if (k instanceof Container) {
        AbstractButton b = button((Container) k, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** Clicks the button with that text or action command in the first window that has it. */
  public static void click(String text, int seconds) throws Exception {
    AbstractButton b = await(text, seconds, () -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && button(w, text) != null) return button(w, text);
      return null;
    });
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Answers the dialog with that title. JOptionPane resets its value when its dialog has been
   *  shown, so the click waits a moment and is repeated until the dialog closes. */
  static void answer(String title, String choice, int seconds) throws Exception {
    Window d = await(title, seconds,
        () -> window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle())));
    Thread.sleep(1000);
    await(title + " to close", seconds, () -> {
      SwingUtilities.invokeAndWait(() -> button(d, choice).doClick());
      Thread.sleep(500);
      return !d.isShowing();
    });
  }

  /** Presses and releases a mouse button on the canvas, slowly enough for Java3D's behaviors
   *  to take each event. */
  public static void press(Canvas3D c, int x, int y, int mask) throws Exception {
    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
      SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
          new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, false)));
      Thread.sleep(300);
    }
  }

  static List<DynamicEntity> fish() {
    List<DynamicEntity> l = new ArrayList<>();
    for (Enumeration e = State.universe.getScene().listEntities(); e.hasMoreElements(); )
      l.add((DynamicEntity) e.nextElement());
    return l;
  }

  static Vector3f at(DynamicEntity e) {
    Vector3f v = new Vector3f();
    e.getPeabody().getPosition(v);
    return v;
  }

  /** The canvas pixel of a fish that is in front of the camera and inside the canvas. */
  static Point onScreen(Canvas3D c, DynamicEntity e) {
    Transform3D t = new Transform3D();
    c.getVworldToImagePlate(t);
    Point3d p = new Point3d(at(e));
    t.transform(p);
    Point2d px = new Point2d();
    c.getPixelLocationFromImagePlate(p, px);
    Point3d eyePos = new Point3d();
    c.getCenterEyeInImagePlate(eyePos);
    boolean front = p.z < eyePos.z;
    return front && px.x > 20 && px.y > 20 && px.x < c.getWidth() - 20 && px.y < c.getHeight() - 20
        ? new Point((int) px.x, (int) px.y) : null;
  }

  /** Presses a mouse button on the visible fish until the effect shows. */
  static void pickFish(int mask, String what, Callable<Boolean> done) throws Exception {
    Canvas3D c = State.universe.getCanvas3D();
    await(what, 60, () -> {
      for (DynamicEntity e : fish()) {
        Point p = onScreen(c, e);
        if (p != null) {
          press(c, p.x, p.y, mask);
          Thread.sleep(500);
          if (done.call()) return true;
        }
      }
      return false;
    });
  }

  /** First run without prefs: editor, world, fish, picking, New Fish, Save World, Exit. */
  static void windowed() throws Exception {
    answer("Create New Preferences?", "Yes", 60);
    await("preferences editor", 60, () -> window(w -> w instanceof PreferencesFrame));
    click("OK", 30);
    step("prefs");
    await("window", 120, () -> window(w -> w instanceof SimUI));
    await("world file", 10, () -> new File("tank.aq").exists());
    step("world");
    List<DynamicEntity> fish = fish();
    List<String> start = new ArrayList<>();
    for (DynamicEntity e : fish) start.add(at(e) + pose(e.getPeabody().getRoot()));
    await("a swimming fish", 30, () -> {
      for (int i = 0; i < fish.size(); i++)
        if (!start.get(i).equals(at(fish.get(i)) + pose(fish.get(i).getPeabody().getRoot())))
          return true;
      return false;
    });
    step("swim " + fish.size());
    pickFish(InputEvent.BUTTON1_MASK, "a followed fish",
        () -> State.universe.getScene().getCamera().isFollowing());
    step("follow");
    pickFish(InputEvent.BUTTON3_MASK, "a passport",
        () -> window(w -> w instanceof SobaAgentInfoWindow) != null);
    step("passport");
    int n = fish().size();
    click("New Fish", 10);
    await("new fish", 20, () -> fish().size() == n + 1);
    step("newfish");
    click("Save World", 10);
    await("World.dat", 30, () -> new File("World.dat").exists());
    step("saved");
    click("Exit World", 10);
    answer("Save World?", "No", 20);
  }

  /** A restart from World.dat: the window comes back with the saved fish, then Exit. */
  static void resumed() throws Exception {
    await("window", 120, () -> window(w -> w instanceof SimUI));
    await("fish", 30, () -> fish().size() >= 3);
    step("resumed " + fish().size() + " fog " + State.rendering.switchState(1));
    click("Exit World", 10);
    answer("Save World?", "No", 20);
  }

  /** A saved world that cannot be read: OK erases it. */
  static void erase() throws Exception {
    answer("Error loading saved world!", "OK", 60);
    step("erase");
  }

  /**
   * Clicks an overlay button until its effect shows: the panel's model may put a button back
   * into another state between the press and the release, and the click is then lost.
   */
  static void overlayClick(String name, String what, Callable<Boolean> done) throws Exception {
    GUIPanelOverlay o = State.universe.getOverlayContainer();
    Canvas3D c = State.universe.getCanvas3D();
    GUIComponent b = o.getPanel().getComponentByName(name);
    await(what, 60, () -> {
      press(c, (c.getWidth() - o.getPanel().getWidth()) / 2 + b.getLocation().x + b.getWidth() / 2,
          b.getLocation().y + b.getHeight() / 2, InputEvent.BUTTON1_MASK);
      for (int i = 0; i < 10 && !done.call(); i++) Thread.sleep(200);
      return done.call();
    });
  }

  /** Full screen: Escape, pressed as a user does, ends the program. */
  static void escape() throws Exception {
    await("full screen window", 120, () -> window(w -> w instanceof FullScreenUI));
    await("fish", 30, () -> fish().size() > 0);
    step("escape");
    Robot r = new Robot();
    for (int i = 0; i < 10; i++) {
      r.keyPress(KeyEvent.VK_ESCAPE);
      r.keyRelease(KeyEvent.VK_ESCAPE);
      Thread.sleep(2000);
    }
    throw new Exception("Escape did not quit");
  }

  static String card(String list) {
    GUIPanelOverlay o = State.universe.getOverlayContainer();
    return ((CardListComponent) o.getPanel().getComponentByName(list)).getVisibleCardName();
  }

  static String pose(JointAndBone j) {
    Vector3f v = new Vector3f();
    j.getOrientation(v);
    String s = v.toString();
    for (Enumeration e = j.enumChildren(); e.hasMoreElements(); )
      s += pose((JointAndBone) e.nextElement());
    return s;
  }

  /** CanViewer: Flex Joint bends the fish, Forward moves it, then Exit Viewer. */
  static void canviewer() throws Exception {
    Window v = await("viewer", 60, () -> window(w -> w instanceof CanViewer));
    java.lang.reflect.Field f = CanViewer.class.getDeclaredField("sobaAgent");
    f.setAccessible(true);
    Peabody body = ((SobaAgent) f.get(v)).getPeabody();
    String still = pose(body.getRoot());
    click("Flex Joint", 10);
    await("a bent joint", 10, () -> !pose(body.getRoot()).equals(still));
    step("flex");
    click("Forward", 10);
    Thread.sleep(500);
    Vector3f from = new Vector3f();
    body.getPosition(from);
    await("a swim", 20, () -> {
      Vector3f to = new Vector3f();
      body.getPosition(to);
      return !to.epsilonEquals(from, 1e-4f);
    });
    step("forward");
    click("Exit Viewer", 10);
  }

  /** Full screen: the overlay's buttons add a fish, turn pages, save and exit. */
  static void fullscreen() throws Exception {
    await("full screen window", 120, () -> window(w -> w instanceof FullScreenUI));
    await("fish", 30, () -> fish().size() > 0);
    QuadArray q = (QuadArray) State.universe.getOverlayContainer().getGeometry();
    await("the overlay in view", 30, () -> {
      Point3f low = new Point3f(), up = new Point3f();
      q.getCoordinate(0, low);
      q.getCoordinate(2, up);
      return !low.epsilonEquals(up, 1e-4f);
    });
    step("overlay");
    int n = fish().size();
    overlayClick("newfish", "new fish", () -> fish().size() > n);
    step("newfish");
    overlayClick("help", "help card", () -> "help-card".equals(card("display-cards")));
    overlayClick("help-pgdn", "help page 2", () -> !"help-pg-1".equals(card("help-pages")));
    overlayClick("collapse", "closed card", () -> "closed".equals(card("open_closed")));
    overlayClick("expand", "opened card", () -> "opened".equals(card("open_closed")));
    step("cards");
    overlayClick("save", "World.dat", () -> new File("World.dat").exists());
    step("saved");
    overlayClick("exit", "the end", () -> false);
  }
}
