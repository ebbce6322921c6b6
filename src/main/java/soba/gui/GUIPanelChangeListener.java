/*
 * Refreshes the overlay panel each time the controller's InfoTabModel fires a change. It copies
 * the population, the known-peer count and the last cities sent and received into named text
 * components. It then sets the camera and new-fish button states from the model's flags.
 */
package soba.gui;

import dali.graphics.gui.PanelComponent;
import dali.graphics.gui.TextComponent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GUIPanelChangeListener implements ChangeListener {
    private GUIPanelController theUI;

    public GUIPanelChangeListener(GUIPanelController myUI) {
        theUI = myUI;
    }

    public void stateChanged(ChangeEvent e) {
        InfoTabModel model = theUI.getModel();
        PanelComponent panel =theUI.getPanel();
        ((TextComponent)panel.getComponentByName("current_population")).setTextData(String.valueOf(model.getPopulationCount()));
        ((TextComponent)panel.getComponentByName("number_known_hosts")).setTextData(String.valueOf(model.getNumberKnownPeers()));
        ((TextComponent)panel.getComponentByName("last_fish_to")).setTextData(model.getLastCitySent());
        ((TextComponent)panel.getComponentByName("last_fish_from")).setTextData(model.getLastCityReceived());

        if(model.isFollowing()) {
            theUI.setButtonState(GUIPanelController.CAMERA_BTN_NAME, (byte) 4);
        } else {
            // When the model is not following, the camera is told to stop following as well. So
            // clearing the model flag, as the camera button does, ends camera tracking once a
            // change event arrives.
            theUI.setButtonState(GUIPanelController.CAMERA_BTN_NAME, (byte) 1);
            theUI.getCamera().stopFollowing();
        }

        if(model.displayActiveImage()) {
            theUI.setButtonState(GUIPanelController.NEWFISH_BTN_NAME, (byte) 4);
        } else {
            theUI.setButtonState(GUIPanelController.NEWFISH_BTN_NAME, (byte) 1);
        }

    }


}
