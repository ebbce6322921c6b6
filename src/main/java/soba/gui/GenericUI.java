package soba.gui;

import dali.graphics.renderer.UI;

import java.awt.Component;

/** interface GenericUI declares the functions that an object capable of being set into a GUI needs
 */
public interface GenericUI {

    // returns the GenericUI's InfoTabModel
    public InfoTabModel getModel();

    // returns the GenericUI's renderer UI
    public UI getUI();

    // returns the root Window of this GenericUI
    public Component getWindow();

}
