/*
 * Asks the Toolkit for the image when the panel is built and draws it only after loading finishes.
 * The panel reports its size as the given Dimension, not as the image's own size.
 */
package soba.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

/** A transparent panel that draws an image loaded from a file, stretched
to the size of the panel, behind its children. */
public class JImagePanel extends JPanel implements ImageObserver
{
protected String             imageFileName = null;
protected java.awt.Image     image         = null;
protected boolean            imageReady    = false;
protected java.awt.Dimension imageSize     = null;


public JImagePanel(String fileName)
{
  this(fileName, null, null);
}

public JImagePanel(String fileName, java.awt.LayoutManager manager)
{
  this(fileName, null, manager);
}

public JImagePanel(String fileName, java.awt.Dimension imgSize,
                   java.awt.LayoutManager manager)
{
  super(manager, true);
  init(fileName, imgSize);
}

protected void init(String fileName, java.awt.Dimension imgSize)
{
  imageFileName = fileName;
  if (imgSize != null)
    imageSize = imgSize;
  else
    imageSize = new java.awt.Dimension();

  loadImage();

  setBackground(null);
  setOpaque(false);
}

protected void loadImage()
{
  Toolkit toolKit = Toolkit.getDefaultToolkit();
  image = toolKit.getImage(imageFileName);
  // prepareImage returns true only if the image is already fully loaded; otherwise imageUpdate is
  // told as loading goes on.
  imageReady = prepareImage(image, this);
}

public boolean imageUpdate(java.awt.Image image_sent, int flags,
                           int x, int y, int w, int h)
{
  final int NECESSARY = ALLBITS;
  boolean result = true;
  if (image_sent == image) {
    if ((flags & NECESSARY) != 0) {
      imageReady = true;
      repaint();
      // Returning false tells the toolkit that no more updates are needed for this image.
      result = false;
    }
  }
  return result;
}

public void paint(java.awt.Graphics g)
{
  if (imageReady) {
    // A null observer is enough because the image is already complete.
    g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
  }

  super.paint(g);
}

public java.awt.Dimension getMinimumSize()
{
  // With no size given this is 0 by 0, so layouts may shrink the panel to nothing.
  return imageSize;
}

public java.awt.Dimension getPreferredSize()
{
  return getMinimumSize();
}

}
