/*
 * Drives the preferences editor in this JVM. open builds a PreferencesController on a file and
 * waits for its frame; the tests then change Swing components on the event thread and read the
 * V0Preferences model directly, and close clicks OK or Cancel and waits for the controller to end.
 * Clicks that open a modal dialog are posted with later, because invokeAndWait would block until
 * that dialog closed; dialog then polls for the window. idle waits for both the event queue and
 * the editor's worker threads, so results of background work such as server calls are visible
 * before each assertion.
 */
package soba.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dali.graphics.settings.Rendering;
import dali.prefs.PeerData;
import dali.prefs.UserInfo;
import dali.server.LocalServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import soba.prefs.V0Preferences;

/**
 * Drives the preferences editor as PreferencesController's main and SimEngine start it, through
 * its Swing components.
 */
public class PreferencesControllerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set by open and used by close and the helpers, so each test opens before touching them.
   */
  PreferencesController controller;
  PreferencesFrame frame;

  /** Each tab shows the preferences and writes its edits into them. */
  @Test
  public void eachTabEditsThePreferences() throws Exception {
    open(offlineFile());
    V0Preferences prefs = frame.getPreferences();
    JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);

    // General: fish count clamped to MaxFish, interval, SOCKS host as a host name.
    tab(tabs, 1);
    // Fields are indexed in component order: the first is the fish count, the second the interval.
    List<IntegerField> numbers = all(frame, IntegerField.class);
    edt(() -> numbers.get(0).setText("50"));
    // The model is read right after edt returns, so typing 50 must already have been stored, as
    // 20.
    assertEquals(20, prefs.getNumberOfFish());
    edt(() -> numbers.get(1).setText("7"));
    assertEquals(7, prefs.getMigrationInterval());
    // Each click toggles its box from its starting state; the assertion needs both to end up on.
    edt(() -> button(frame, GeneralPanel.NETWORK_ENABLED_COMMAND).doClick());
    edt(() -> button(frame, GeneralPanel.SOCKS_ENABLED_COMMAND).doClick());
    edt(() -> all(frame, HostnameField.class).get(0).setText("proxy_1.local host"));
    assertTrue(prefs.getPeerData().isNetworkEnabled() && prefs.getPeerData().isSOCKSEnabled());
    // "proxy_1.local host" is stored with the underscore and space dropped.
    assertEquals("proxy1.localhost", prefs.getPeerData().getSOCKSProxyHost());

    // Graphics: the three profiles of config/ and Custom, whose boxes edit the user's settings.
    tab(tabs, 2);
    // Kept to check later that Custom brings back this very object, not an equal copy.
    Rendering custom = prefs.getRenderingObject();
    JComboBox profile = all(frame, JComboBox.class).get(0);
    // Only boxes on the Graphics tab are collected, so index 0 is one of its boxes.
    List<JCheckBox> boxes = all((Container) tabs.getComponentAt(2), JCheckBox.class);
    for (String name : new String[] {"High", "Medium", "Low"}) {
      edt(() -> profile.setSelectedItem(name));
      // Each stock profile loads the matching config file, compared with equals, and disables the
      // boxes.
      assertEquals(new Rendering("config/" + name + ".rp"), prefs.getRenderingObject());
      assertFalse(boxes.get(0).isEnabled());
    }
    JCheckBox shaded =
        boxes.stream().filter(b -> b.getText().equals("Shaded polygons")).findFirst().get();
    assertFalse(shaded.isSelected());
    edt(() -> profile.setSelectedItem("Custom"));
    // Shaded was unselected under Low yet is selected under Custom, since the boxes show the
    // user's own settings.
    assertTrue(prefs.getRenderingObject() == custom && shaded.isEnabled() && shaded.isSelected());
    edt(() -> shaded.doClick());
    // Unticking Shaded sets the custom object's polygon mode to FLAT.
    assertEquals(Rendering.FLAT, custom.getPolygonRenderingMode());

    // User information: text fields and the country list.
    tab(tabs, 4);
    UserInfo user = prefs.getPeerData().getUserInfo();
    // The first showing text field on this tab is taken as the first-name field.
    edt(() -> all(frame, JTextField.class).stream().filter(f -> f.isShowing()).findFirst().get()
        .setText("Ann"));
    assertEquals("Ann", user.getFirstName());
    JComboBox country = all((Container) tabs.getComponentAt(4), JComboBox.class).get(0);
    edt(() -> country.setSelectedItem("Canada"));
    assertEquals("Canada", user.getCountry());
    edt(() -> country.setSelectedItem("(unspecified)"));
    // The "(unspecified)" entry is stored as an empty country.
    assertEquals("", user.getCountry());
    close("Cancel");
  }

  /** OK writes a new file that loads back as V0Preferences; Cancel leaves it as it was. */
  @Test
  public void okSavesAndCancelLeavesTheFile() throws Exception {
    // The "new" folder does not exist yet, so saving must create it.
    File file = new File(tmp.getRoot(), "new/myprefs.dat");
    open(file);
    edt(() -> all(frame, IntegerField.class).get(0).setText("5"));
    // The first combo box is the Graphics profile even while that tab is hidden.
    edt(() -> all(frame, JComboBox.class).get(0).setSelectedItem("Low"));
    close("OK");
    V0Preferences saved = read(file);
    assertEquals(5, saved.getNumberOfFish());
    assertEquals(new Rendering("config/Low.rp"), saved.getRenderingObject());

    // Snapshot of the saved bytes, compared after Cancel.
    byte[] before = Files.readAllBytes(file.toPath());
    open(file);
    assertEquals(5, frame.getPreferences().getNumberOfFish());
    edt(() -> all(frame, IntegerField.class).get(0).setText("9"));
    close("Cancel");
    assertArrayEquals(before, Files.readAllBytes(file.toPath()));
  }

  /**
   * Against the local account server: create an account, change its password, create a second
   * one, import the first back (refused with the old password); add, look up and remove the
   * second as a neighbor.
   */
  @Test
  public void accountTabWorksAgainstTheLocalServer() throws Exception {
    File file = offlineFile();
    open(file);
    PeerData peerData = frame.getPreferences().getPeerData();
    // Set before networking is enabled, so every server call reaches the local server.
    peerData.setServerRMIPort(LocalServer.port());
    JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);
    tab(tabs, 1);
    edt(() -> button(frame, GeneralPanel.NETWORK_ENABLED_COMMAND).doClick());
    tab(tabs, 3);
    // The nickname field is the first editable, showing text field on the Account tab.
    JTextField nickname = all(frame, JTextField.class).stream()
        .filter(f -> f.isEditable() && f.isShowing()).findFirst().get();
    // The nanoTime suffix keeps nicknames unique across runs against the same server.
    String ann = "ann" + System.nanoTime(), bob = "bob" + System.nanoTime();

    edt(() -> nickname.setText(ann));
    int first = createAccount("secret");
    assertTrue(first > 0);
    // The new UID is already in the file, without OK being pressed.
    assertEquals(first, read(file).getPeerData().getUserInfo().getUID());

    later(() -> button(frame, AccountPanel.CHANGE_PASSWORD_COMMAND).doClick());
    Dialog change = dialog("Change Password");
    // The three password fields in order: old, new, confirmation.
    List<JPasswordField> fields = all(change, JPasswordField.class);
    edt(() -> {
      fields.get(0).setText("secret");
      fields.get(1).setText("secret2");
      fields.get(2).setText("secret2");
    });
    later(() -> button(change, ChangePasswordDialog.CHANGE_PASSWORD_COMMAND).doClick());
    answer("Password Changed");

    edt(() -> nickname.setText(bob));
    // A second account replaces the current user's UID.
    int second = createAccount("other");
    assertTrue(second != first);

    // After the change the old password is refused, and the current user stays the second account.
    assertEquals("The password is not correct.", importAccount(first, "secret", "Error"));
    assertEquals(second, peerData.getUserInfo().getUID());
    importAccount(first, "secret2", "Account Imported");
    assertEquals(first, peerData.getUserInfo().getUID());
    // A successful import also brings back the first account's nickname.
    assertEquals(ann, peerData.getUserInfo().getNickname());

    later(() -> button(frame, AccountPanel.ADD_NEIGHBOR_COMMAND).doClick());
    JOptionPane add = all(dialog("Add Neighbor"), JOptionPane.class).get(0);
    // Setting the input value and then OK_OPTION answers the input dialog as typing and OK would.
    edt(() -> { add.setInputValue(String.valueOf(second)); add.setValue(JOptionPane.OK_OPTION); });
    // Waits for the background lookup to fill the neighbor list.
    idle();
    JList list = all(frame, JList.class).get(0);
    // Entries read as nickname followed by the UID in parentheses.
    assertEquals(bob + " (" + second + ")", list.getModel().getElementAt(0));
    edt(() -> list.setSelectedIndex(0));
    later(() -> button(frame, AccountPanel.GET_NEIGHBOR_INFO_COMMAND).doClick());
    Dialog info = dialog("Neighbor " + second);
    assertEquals(bob, all(info, JTextField.class).get(0).getText());
    later(() -> button(info, NeighborInfoDialog.OK_COMMAND).doClick());
    idle();
    // Plain edt here, since removing opens no dialog.
    edt(() -> button(frame, AccountPanel.REMOVE_NEIGHBOR_COMMAND).doClick());
    assertTrue(peerData.getUIDSet().isEmpty());
    close("Cancel");
  }

  int createAccount(String password) throws Exception {
    later(() -> button(frame, AccountPanel.CREATE_ACCOUNT_COMMAND).doClick());
    Dialog d = dialog("Create Account");
    // Every password field, password and confirmation alike, gets the same text.
    edt(() -> all(d, JPasswordField.class).forEach(f -> f.setText(password)));
    later(() -> button(d, NewAccountDialog.CREATE_ACCOUNT_COMMAND).doClick());
    answer("Account Created");
    // Read after the confirmation is closed and the editor is idle, so it is the new account's
    // UID.
    return frame.getPreferences().getPeerData().getUserInfo().getUID();
  }

  /** Imports an account; returns the message of the dialog with the given title. */
  String importAccount(int uid, String password, String answerTitle) throws Exception {
    later(() -> button(frame, AccountPanel.IMPORT_ACCOUNT_COMMAND).doClick());
    Dialog d = dialog("Import Account");
    edt(() -> {
      // JPasswordField extends JTextField, so it is filtered out to find the UID field.
      all(d, JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get()
          .setText("" + uid);
      all(d, JPasswordField.class).get(0).setText(password);
    });
    later(() -> button(d, ImportAccountDialog.IMPORT_ACCOUNT_COMMAND).doClick());
    return answer(answerTitle);
  }

  // ---------------------------------------------------------------------------------------------

  /** A saved preferences file with networking off, so that opening it contacts no server. */
  File offlineFile() throws Exception {
    // newFile creates an empty file, which is then overwritten with the serialized preferences.
    File file = tmp.newFile("myprefs.dat");
    V0Preferences prefs = new V0Preferences();
    prefs.getPeerData().setNetworkEnabled(false);
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(prefs);
    }
    return file;
  }

  void open(File file) throws Exception {
    controller = new PreferencesController(file.getPath());
    frame = (PreferencesFrame) waitFor(() -> Arrays.stream(Frame.getFrames())
        .filter(f -> f instanceof PreferencesFrame && f.isShowing()).findFirst().orElse(null));
    // Lets the editor's startup tasks finish before any edit.
    idle();
  }

  void close(String command) throws Exception {
    // Flushes pending edits and background work before the closing click.
    idle();
    edt(() -> button(frame, command).doClick());
    // Blocks until the controller ends, so an OK save is complete before the file is read.
    controller.waitUntilTerminated();
  }

  static V0Preferences read(File file) throws Exception {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      return (V0Preferences) in.readObject();
    }
  }

  static void tab(JTabbedPane tabs, int index) throws Exception {
    edt(() -> tabs.setSelectedIndex(index));
  }

  /** Lets the event queue run, waits until the editor's pool threads all wait for work, then
   *  lets the event queue run again. */
  static void idle() throws Exception {
    // Flushes events already queued.
    edt(() -> { });
    // Passes only when every thread of a group named "Preferences UI Threads..." is WAITING inside
    // dequeueTask; other threads, and threads with no group, are ignored. The result maps false to
    // null, because waitFor stops on any non-null value and Boolean.FALSE would end the wait at
    // once.
    waitFor(() -> Thread.getAllStackTraces().entrySet().stream().allMatch(e -> {
      ThreadGroup g = e.getKey().getThreadGroup();
      return g == null || !g.getName().startsWith("Preferences UI Threads")
          || (e.getKey().getState() == Thread.State.WAITING
              && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("dequeueTask")));
    }) ? Boolean.TRUE : null);
    // Runs events posted by tasks that just finished.
    edt(() -> { });
  }

  /** Closes the message dialog with this title and returns its message, once the editor is idle. */
  static String answer(String title) throws Exception {
    JOptionPane pane = all(dialog(title), JOptionPane.class).get(0);
    // Setting the value closes the option pane's dialog as an OK click would.
    edt(() -> pane.setValue(JOptionPane.OK_OPTION));
    idle();
    // valueOf copes with a message that is not a String.
    return String.valueOf(pane.getMessage());
  }

  /** The showing dialog with this title. */
  static Dialog dialog(String title) throws Exception {
    return (Dialog) waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof Dialog
        && w.isShowing() && title.equals(((Dialog) w).getTitle())).findFirst().orElse(null));
  }

  static AbstractButton button(Container c, String command) {
    // Matches on the action command only, and throws NoSuchElementException when no button has it.
    return all(c, AbstractButton.class).stream()
        .filter(b -> command.equals(b.getActionCommand())).findFirst().get();
  }

  /**
   * Depth-first in component order, nested containers included; the tests' indexes depend on this
   * order.
   */
  static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  static void edt(Runnable r) throws Exception {
    // Waits for r, so its effects are visible on return.
    SwingUtilities.invokeAndWait(r);
  }

  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  static <T> T waitFor(Callable<T> c) throws Exception {
    // Polls every 50 ms for up to 30 seconds; null means not yet, and the AssertionError fails the
    // test.
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      T t = c.call();
      if (t != null) return t;
    }
    throw new AssertionError("timed out");
  }
}
