/*
 * Copies an InfoTabModel's state onto the InfoTabPanel's image, count and city labels each time
 * the model fires a change, and keeps the camera toggle button and scene camera in step with the
 * model's following flag.
 */
package soba.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a change listener for putting the model info onto the view.
 */
class InfoChangeListener implements ChangeListener {
    private InfoTabPanel thePanel;

    public InfoChangeListener(InfoTabPanel thePanel) {
        this.thePanel = thePanel;
    }

    public void stateChanged(ChangeEvent e) {
        InfoTabModel newModel = thePanel.getModel();

        thePanel.imageLabel.setIcon(newModel.getDisplayedImage());
        thePanel.varPopLabel.setText(String
                .valueOf(newModel.getPopulationCount()));
        thePanel.varPeersLabel.setText(String.valueOf(newModel
                .getNumberKnownPeers()));
        thePanel.varSentLabel.setText(newModel.getLastCitySent());
        thePanel.varRecLabel.setText(newModel.getLastCityReceived());

        StringBuffer text = new StringBuffer();
        text.append("Follow");

        // Produces "Following" when the model is following, otherwise "Follow Off".
        text.append(newModel.isFollowing() ? "ing" : " Off");

        thePanel.cameraToggleButton.setText(text.toString());

        // When following is off, the camera stops following and the toggle is deselected and
        // disabled; the else branch enables it again once the model reports following.
        if (!newModel.isFollowing()) {
            thePanel.getParentUI().getUI().getRenderingControl().getUniverse().getScene().getCamera().stopFollowing();

            thePanel.cameraToggleButton.setSelected(false);
            thePanel.cameraToggleButton.setEnabled(false);
        } else
            thePanel.cameraToggleButton.setEnabled(true);
    }

}
