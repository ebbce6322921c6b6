package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.gui.event.GUIComponentListener;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;
import dali.xml.XMLLoader;

import java.awt.AWTEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.media.j3d.Canvas3D;

import org.w3c.dom.Document;

import soba.gui.GUIPanelController;
import soba.simulation.SimEngine;

/**  An overlay which encapsulates a GUIPanel, the Java 3D rendering of that
 *   panel, and the control object that governs it.
 */
public class GUIPanelOverlay extends OverlayContainer
                             implements GUIComponentListener {
   
   protected PanelComponent   guiPanel;
   private GUIPanelController panelController;

   
   
   /** Initialize with the context.
    */
   public GUIPanelOverlay(Canvas3D canvas, String xmlName, SimEngine simEngine)
         throws Exception {
      super(canvas);
      this.setCapability(ALLOW_LOCAL_TO_VWORLD_READ);
      canvas3d = canvas;
      // The panel must load before prepareOverlayContainer(), which takes the panel's size. The
      // listener is attached afterwards, and updateOverlay() draws the first frame.
      loadGUIPanel(xmlName, simEngine);
      this.prepareOverlayContainer(guiPanel.getWidth(), guiPanel.getHeight());
      guiPanel.addGUIComponentListener(this);
      this.updateOverlay();
   } // GUIPanelOverlay

   /**
    *   Load the panel from 'config/xmlName', or from '../config/xmlName' if
    *   the first is missing, and create its controller.  Exits if neither
    *   file exists.
    */
   protected void loadGUIPanel(String xmlName, SimEngine simEngine)
         throws Exception {
      Document doc = null;
      // Both paths are relative to the working directory.
      String xmlPath = "config" + File.separator + xmlName;
      String parentPath = ".." + File.separator + "config" + File.separator
            + xmlName;
      File xmlFile;

      xmlFile = new File(xmlPath);
      if (!xmlFile.exists()) {
         xmlFile = new File(parentPath);
         if (!xmlFile.exists()) {
            System.out.println("Unable to find config file! Checked for "
                  + "'config/" + xmlName + "' and '../config/" + xmlName
                  + "'.");
            System.out.println("Please restart DALiWorld with a valid "
                  + "panel config file present.");
            // The process ends here, so the lines below run only once a file is found.
            System.exit(1);
         } // if xmlFile doesn't exist in parent
      } // if xml file not exist in config/

      doc = XMLLoader.loadXMLDocument(xmlFile.getPath());

      guiPanel = new PanelComponent();
      guiPanel.initializePanel(doc.getDocumentElement());
      panelController = new GUIPanelController(guiPanel, simEngine);
   } // loadGUIPanel


   
   //---------------------------------------------------------------------------
   // Panel state
   //---------------------------------------------------------------------------
   
   /**  Repaint the Panel into the overlay image.<p>
    *
    *   This adjusts for rendering instead of doing any logical state updates.
    *   The PanelController has the responsibility of managing logical state.
    */
   public void updatePanelState() { 
      if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
         System.out.println("OverlayContainer is updating panel state.");
      updatePanelState(guiPanel);
   }
   
   public PanelComponent getPanel() { return guiPanel; }
   public GUIPanelController getPanelController() { return panelController; }
   

   /**  Draw the given component into the overlay image.
    */
   protected void updatePanelState(GUIComponent comp) {
      // Only the given component is redrawn into the overlay image, not the whole panel.
      comp.draw(super.imageGraphics);
   } // updatePanelState

   
   //---------------------------------------------------------------------------
   // OverlayContainer methods
   //---------------------------------------------------------------------------

   /**  Center the panel horizontally at the top of the canvas, and position
    *   the overlay and the panel's event offset accordingly.
    */
   public void calculateOverlayPositioning() {
      int xOffset, yOffset;
      int cWidth, cHeight;
      int pWidth, pHeight;

      cWidth = super.canvas3d.getWidth();
      cHeight = super.canvas3d.getHeight();
      pWidth = guiPanel.getWidth();
      pHeight = guiPanel.getHeight();

      // This centres the panel horizontally. For a canvas 800 wide and a panel 600 wide, xOffset
      // is 100. A panel wider than the canvas gives a negative offset, and integer division drops
      // the odd pixel.
      xOffset = (cWidth - pWidth) / 2;
      yOffset = 0;
      
      if (State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE)) {
         System.out.println("Panel position on screen:  " + xOffset + ", " + yOffset);
      }

      // The event offset must equal the overlay position, or mouse coordinates would miss the
      // drawn components.
      guiPanel.setEventOffset(xOffset, yOffset);
      super.calculateOverlayPositioning(xOffset, yOffset);
   } // calculateOverlayPositioning
   
   
   public boolean processAWTEvent(AWTEvent e) {
      boolean flag = false;
      
      // ask the panel to process mouse events
      if (e instanceof MouseEvent) {
         // Only mouse events can report consumption. Key and component events always return false.
         flag = guiPanel.processAWTEvent(e);
      }
      // various handled key events
      else if (e instanceof KeyEvent) {
         KeyEvent keyEvt = (KeyEvent)e;
         if (keyEvt.getID() == KeyEvent.KEY_PRESSED) {
            // Escape acts only on KEY_PRESSED, so its release and typed events do nothing.
            if (keyEvt.getKeyCode() == KeyEvent.VK_ESCAPE) {
               // quit request
               (panelController.getEngine()).requestQuitAction();
            }
         }
      }
      // resize and show events
      else if (e instanceof ComponentEvent) {
         ComponentEvent compEvt = (ComponentEvent)e;
         switch (compEvt.getID()) {
            case ComponentEvent.COMPONENT_RESIZED:
            case ComponentEvent.COMPONENT_SHOWN:
               // Centring depends on the canvas width, so the position is recomputed whenever the
               // canvas is resized or shown.
               calculateOverlayPositioning();
            break;
         }
      }
      
      return flag;
   } // processAWTEvent


   /*  Redraw the overlay whenever a panel component changes.
    */
   public void componentUpdated(GUIComponentEvent evt) {
      // Any component change redraws the whole overlay.
      this.updateOverlay();
   }


   public void buttonClicked(GUIComponentEvent evt) {}
   

   
   
}
