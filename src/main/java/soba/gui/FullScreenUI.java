/*
 * Shows the given 3D canvas in a frame without decorations that is sized to the whole screen. It
 * also gives the overlay panel controller the scene's camera and keeps that controller's info
 * model for getModel.
 */
package soba.gui;

import dali.graphics.renderer.UI;

import java.awt.Component;
import java.awt.Dimension;

import javax.media.j3d.Canvas3D;
import javax.swing.JFrame;

import soba.simulation.SimEngine;

public class FullScreenUI extends JFrame implements GenericUI {
    private SimEngine mySimEngine;
    private UI myUI;
    private InfoTabModel infoModel;

    public FullScreenUI(SimEngine mySimEngine, UI uiRef, Canvas3D canvas) {
        super();
        setUndecorated(true);

        myUI = uiRef;

        this.mySimEngine = mySimEngine;

        GUIPanelController cont;
        cont = myUI.getRenderingControl().getUniverse().getOverlayContainer().getPanelController();
        infoModel = cont.getModel();
        cont.setCamera(myUI.getRenderingControl().getUniverse().getScene().getCamera());

        getContentPane().add(canvas);

        pack();

        // getPreferredSize is overridden below to return the screen size, so both pack and this
        // setSize make the frame fill the screen.
        Dimension dim = getPreferredSize();
        setSize(dim.width, dim.height);
    }

    public InfoTabModel getModel() {
        return infoModel;
    }

    public UI getUI() {
        return myUI;
    }

    public Component getWindow() {
        return this;
    }

    public Dimension getPreferredSize() {
        return getToolkit().getScreenSize();
    }

}
