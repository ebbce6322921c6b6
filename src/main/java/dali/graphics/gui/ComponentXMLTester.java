package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.gui.event.GUIComponentListener;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;
import dali.xml.XMLLoader;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.w3c.dom.Document;

import soba.gui.GUIPanelController;
import soba.media.MediaLoader;

/**
 *   <p>
 *    A utility for displaying a GUIComponent loaded from an XML file.
 *    This tester can be used directly by calling it with the command:<br>
 *    java dali.graphics.gui.ComponentXMLTester &lt;arg&gt; where &lt;arg&gt; is
 *    an XML file with a root element of any GUIComponent type.
 *   </p>
 *
 */

public class ComponentXMLTester extends Canvas implements GUIComponentListener
{

   
   /** The image the panel is drawn into. */
   protected BufferedImage bufferedImage = null;

   
   /** Image graphics context. */
   protected Graphics2D imageGraphics = null;

      
   /** Encapsulates and operates the GUI rendering. */
   protected PanelComponent guiPanel = null;

   
   /** Canvas' default size. */
   protected Dimension panelSize = null;


      
   /** Print debugging messages to the console. */
   protected static boolean debugConsole = false;

   /** Root directory for the 'media' files ('assets'). */
   protected static String mediaPath = "media";

      
   /**
    * The panel must load first, because the buffer takes its size from the panel. The first draw
    * fills the buffer before any paint().
    */
   public ComponentXMLTester(String path) throws Exception {
      loadGUIPanel(path);
      prepareImageBuffer();
      guiPanel.draw(imageGraphics);
   }

       
   protected void loadGUIPanel(String path) throws Exception {
      Document   doc = XMLLoader.loadXMLDocument(path);
      
      guiPanel = new PanelComponent();
      guiPanel.initializePanel(doc.getDocumentElement());
      
      // The panel receives mouse input straight from this canvas, in canvas coordinates.
      addMouseListener(guiPanel);
      addMouseMotionListener(guiPanel);
      guiPanel.addGUIComponentListener(this);
      
      // hook in the control
      System.out.println("DEBUG:  Adding controller.");
      new GUIPanelController(guiPanel, null);
      
      
      // for determining canvas size
      panelSize = new Dimension(guiPanel.getWidth(), guiPanel.getHeight());
   }
    
     
   protected void prepareImageBuffer() {
      // create a usable image buffer
      bufferedImage = new BufferedImage(guiPanel.getWidth(), guiPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
      imageGraphics = bufferedImage.createGraphics();
      imageGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
   }

        
   // Determine how large this ought to be.
   public Dimension getMinimumSize() { return panelSize; }
   /**
    * Minimum, preferred and maximum sizes are all the panel size, so pack() fits the frame exactly
    * to the panel.
    */
   public Dimension getPreferredSize() { return getMinimumSize(); }
   public Dimension getMaximumSize() { return getMinimumSize(); }
         
   public void paint(Graphics g) {
      System.out.println("Painting...");
      
      // just draw the whole panel onto the component, since it fills it.
      g.drawImage(bufferedImage, 0, 0, null);
   }

      
   //-------------------------------------------------------------------------
   // GUIComponentListener methods
   //-------------------------------------------------------------------------
   
   public void componentUpdated(GUIComponentEvent evt) {
      // Unless we know better (ex:  it's clear the updated component doesn't
      // affect the size or order of any other components), we'll redraw the
      // entire panel.
      GUIComponent gc = (GUIComponent) evt.getSource();
      System.out.println("Tester got COMPONENT_UPDATED event from '" + gc.getName() + "'.");
         
      // The listener is added in loadGUIPanel(), before the buffer exists. Events fired during
      // that window are ignored here.
      if (imageGraphics != null) {
         guiPanel.draw(imageGraphics);
         repaint();
      }
   }

   //-------------------------------------------------------------------------

   public void buttonClicked(GUIComponentEvent evt) {
      GUIComponent gc = (GUIComponent) evt.getSource();
      System.out.println("Tester got BUTTON_CLICKED event from '" + gc.getName() + "'.");
   }


      
   //-------------------------------------------------------------------------
      
   public static void main(String[] args) {
      ComponentXMLTester cx = null;
      
      // enable or disable debug output
      if (debugConsole)
         State.monitoring.debugging.enableSwitch(Debugging.DEBUG_CONSOLE);
      else
         State.monitoring.debugging.disableSwitch(Debugging.DEBUG_CONSOLE);
      
      // The media root is set before the panel is built, so any media the panel loads resolves
      // against it.
      MediaLoader.setMediaRootDir(mediaPath);
      
      Frame   f = new Frame("DALi GUIComponent XML Tester");
      try {
         cx = new ComponentXMLTester(args[0]);
      } catch (Exception e) {
         System.out.println("Couldn't load XML file '" + (args.length > 0 ? args[0] : "") + "'.");
         // Any failure while loading or building the panel ends the process with status -1.
         System.exit(-1);
      }
      
      f.add(cx);
      f.pack();
      f.setVisible(true);
   }

   
   
}
