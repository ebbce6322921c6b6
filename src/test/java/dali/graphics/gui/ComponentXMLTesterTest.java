package dali.graphics.gui;

import java.awt.Frame;
import org.junit.Test;
import soba.Driver;

public class ComponentXMLTesterTest {

  /** The tester draws the shipped overlay panel with its button images from media/other/. */
  @Test
  public void drawsTheOverlayPanelWithItsImages() throws Exception {
    ComponentXMLTester.main(new String[] {"config/overlay.xml"});
    Frame f = Driver.await("tester window", 30, () -> {
      for (Frame w : Frame.getFrames())
        if (w.isShowing() && w.getComponentCount() > 0
            && w.getComponent(0) instanceof ComponentXMLTester) return w;
      return null;
    });
    try {
      ComponentXMLTester t = (ComponentXMLTester) f.getComponent(0);
      GUIComponent save = t.guiPanel.getComponentByName("save");
      // A pixel of the Save button, beside its label, holds the colour of button.png.
      Driver.await("the button image", 30, () ->
          (t.bufferedImage.getRGB(save.getLocation().x + save.getWidth() - 3,
              save.getLocation().y + save.getHeight() - 3) & 0xffffff) == 0xa0a8b0);
    } finally {
      f.dispose();
    }
  }
}
