package soba.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import soba.media.MediaEntry;
import soba.media.MediaLoader;

/**
 * Startup window, centred on screen, with an image and a progress bar that counts up to a fixed
 * number of steps.
 */
public class SplashScreen extends JWindow 
  {

  /**
   * The progress bar to use as a reporter.
   */
  private JProgressBar progress;

  private URL url;

  /**
   * Construct the splash screen.
   *
   * @param aString The window string
   * @param steps The number of steps before we're done.
   */
  public SplashScreen(String aString, int steps) 
    {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    JPanel main = new JPanel(new BorderLayout(12,12));
	  main.setBorder(new CompoundBorder(
			    new MatteBorder(1, 1, 1, 1, Color.black),
			    new EmptyBorder(12,12,12,12)));
    main.setBackground(Color.white);

    MediaEntry meJelly = MediaLoader.getEntry(MediaLoader.Type_OTHER, "jelly.gif");
        
    if (meJelly != null) 
      main.add(new JLabel(new ImageIcon(meJelly.getData())), BorderLayout.CENTER);

    // The range is 0..steps. Each advance adds 1, and the bar's model clamps any value past steps.
    progress = new JProgressBar(0, steps);
    progress.setString(aString);
    progress.setStringPainted(true);
    main.add(BorderLayout.SOUTH, progress);
    setContentPane(main);

    Dimension size = getToolkit().getScreenSize();

    pack();
    // Centres the window: on a 1024-wide screen a 300-wide window goes to x = 362.
    setLocation((size.width - getSize().width)/2, 
                (size.height - getSize().height)/2);
    show();

    if (System.getProperty("os.name").equals("Linux"))
      { pack(); }
    }

  /**
   * Set a new string for the progress bar.
   * @param aString The caption.
   */
  public void setString(String aString) 
    {  progress.setString(aString); }

  /**
   * Advance the progress bar.
   */
  private void advance() 
    {
    try 
      {
      // Runs the update on the event thread and blocks until it is done. Calling this from the
      // event thread throws an Error, which the catch below does not handle.
      SwingUtilities.invokeAndWait( new Runnable() 
          {
          public void run() 
            {  progress.setValue(progress.getValue()+1); }
          });
        Thread.yield();
      }
    catch (Exception exception) 
      { exception.printStackTrace(); }
    }

  /**
   * Advance the window a number of places.
   * @param aLong The number of steps to advance.
   */
  public void advance(int aLong)
    {
    // A count of zero or less advances nothing.
    for (int i=0; i<aLong; i++)
      { advance(); }
    }
  }
