/*
 * Drives PreViewer as a user would in two modes: it sets the file and mode fields, sends the Run
 * button's action, then polls the shared output text area for the line each run prints. The test
 * is skipped without a display.
 */
package dali.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;

public class PreViewerTest {

  /** The Cannery mode verifies the example fish, and the ObjViewer mode opens its obj. */
  @Test
  public void runsCanneryVerifyAndShowsAnObj() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    // Both standard streams are saved and put back in finally, so nothing a run does to them
    // outlives the test.
    PrintStream out = System.out, err = System.err;
    try {
      PreViewer viewer = new PreViewer();
      viewer.txtMediaDir.setText("media");
      viewer.theFile = new File("media/props/F.props");
      viewer.setMode(PreViewer.MODE_PRECAN_TESTER);
      viewer.actionPerformed(new ActionEvent(viewer.butRun, 0, "Run"));
      waitFor("Successfully loaded and verified");
      viewer.theFile = new File("media/objs/F.obj");
      viewer.setMode(PreViewer.MODE_OBJ_VIEWER);
      viewer.actionPerformed(new ActionEvent(viewer.butRun, 0, "Run"));
      waitFor("OUT>Showing F");
      // The pause lets a late exception reach the output before it is checked.
      Thread.sleep(2000);
      assertFalse(PreViewer.txtOutPut.getText(), PreViewer.txtOutPut.getText().contains("Exception"));
    } finally {
      // Any child processes the runs started are ended so none outlive the test.
      ProcessHandle.current().children().forEach(ProcessHandle::destroy);
      System.setOut(out);
      System.setErr(err);
    }
  }

  private static void waitFor(String text) throws InterruptedException {
    // Polls up to 600 times at 100 ms, about a minute; the assert after it fails with the whole
    // output shown if the text never came.
    for (int i = 0; i < 600 && !PreViewer.txtOutPut.getText().contains(text); i++)
      Thread.sleep(100);
    assertTrue(PreViewer.txtOutPut.getText(), PreViewer.txtOutPut.getText().contains(text));
  }
}
