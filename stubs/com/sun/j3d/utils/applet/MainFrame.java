/*
 * Stand-in for com.sun.j3d.utils.applet.MainFrame of the Java3D utilities,
 * which Debian's Java3D 1.5.2 lacks. Only the member that this project calls is here.
 */
package com.sun.j3d.utils.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * A frame that holds an applet at the given size and runs its init() and
 * start(), as a browser would.
 */
public class MainFrame extends Frame {
  public MainFrame(Applet applet, int width, int height) {
    super(applet.getClass().getName());
    add(applet, BorderLayout.CENTER);
    applet.setPreferredSize(new Dimension(width, height));
    pack();
    applet.init();
    applet.start();
  }
}
