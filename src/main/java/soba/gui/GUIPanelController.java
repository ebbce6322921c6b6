/*
 * Drives the overlay panel. It listens for button clicks and maps each button name to a card
 * switch, a help-page move or a SimEngine action. It owns an InfoTabModel whose change events go
 * through a GUIPanelChangeListener, which redraws the panel. All panel access goes by component
 * name through setVisibleCard and setButtonState, which return false and change nothing when the
 * name is missing or has the wrong type. setCamera must be called before a model change with
 * following off, because the change listener calls stopFollowing on the camera.
 */
package soba.gui;

import dali.graphics.gui.CardListComponent;
import dali.graphics.gui.GUIComponent;
import dali.graphics.gui.ImageButtonComponent;
import dali.graphics.gui.PanelComponent;
import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.gui.event.GUIComponentListener;
import dali.graphics.renderer.Camera;

import javax.swing.event.ChangeListener;

import soba.simulation.SimEngine;

public class GUIPanelController implements GUIComponentListener, InfoTabListener {

    protected PanelComponent panel;

    protected static final String EXPAND_BTN_NAME = "expand";
    protected static final String COLLAPSE_BTN_NAME = "collapse";
    protected static final String SAVE_BTN_NAME = "save";
    protected static final String EXIT_BTN_NAME = "exit";
    protected static final String NEWFISH_BTN_NAME = "newfish";
    protected static final String CAMERA_BTN_NAME = "camera";
    protected static final String PANEL_CLIST_NAME = "open_closed";
    protected static final String OPENED_CARD_NAME = "opened";
    protected static final String CLOSED_CARD_NAME = "closed";
    protected static final String INFO_BTN_NAME = "info";
    protected static final String HELP_BTN_NAME = "help";
    protected static final String ABOUT_BTN_NAME = "about";
    protected static final String DISPLAY_CLIST_NAME = "display-cards";
    protected static final String INFO_CARD_NAME = "info-card";
    protected static final String HELP_CARD_NAME = "help-card";
    protected static final String ABOUT_CARD_NAME = "about-card";
    protected static final String HELP_CLIST_NAME = "help-pages";
    protected static final String HELP_PGUP_BTN_NAME = "help-pgup";
    protected static final String HELP_PGDN_BTN_NAME = "help-pgdn";
    protected static final String HELP_PG_PREFIX = "help-pg-";

    protected int currHelpPage = 1;

    private InfoTabModel myModel;
    private ChangeListener listener;
    private SimEngine theEngine;
    private Camera theCamera;
    

    public GUIPanelController(PanelComponent globalPanel, SimEngine mySimEngine) {
        panel = globalPanel;
        panel.addGUIComponentListener(this);

        theEngine = mySimEngine;

        // Created before setModel so that setModel registers this listener, not null, on the first
        // model.
        listener = createChangeListener();

        setModel(new InfoTabModel());

        // Starts with the panel expanded, the info card showing and help page 1.
        initializePanel();
    }

    public ChangeListener createChangeListener() {
        return new GUIPanelChangeListener(this);
    }

    public InfoTabModel getModel() {
        return myModel;
    }

    public PanelComponent getPanel() {
        return panel;
    }

    public SimEngine getEngine() {
        return theEngine;
    }

    public Camera getCamera() {
        return theCamera;
    }

    public void setCamera(Camera c) {
        theCamera = c;
    }

    /**
     * Moves the single change listener from the old model to the new one, so only the current
     * model drives panel refreshes. The first call finds no old model and only adds the listener.
     */
    public void setModel(InfoTabModel model) {
        InfoTabModel oldModel = getModel();
        if(oldModel != null) oldModel.removeChangeListener(listener);
        myModel = model;
        myModel.addChangeListener(listener);
    }

    protected void initializePanel() {
        setVisibleCard(PANEL_CLIST_NAME, OPENED_CARD_NAME);
        showDisplayPage(INFO_CARD_NAME);
        gotoHelpPage(1);
    }

    public void componentUpdated(GUIComponentEvent cme) {
    }

    /**
     * Dispatches on the clicked button's name, and unknown names do nothing. The event source must
     * be an ImageButtonComponent; any other source type throws ClassCastException at the cast.
     */
    public void buttonClicked(GUIComponentEvent me) {
        String name = ((ImageButtonComponent)me.getSource()).getName();

        if(name.equals(EXPAND_BTN_NAME)) {
            setVisibleCard(PANEL_CLIST_NAME, OPENED_CARD_NAME);
        } else if(name.equals(COLLAPSE_BTN_NAME)) {
            setVisibleCard(PANEL_CLIST_NAME, CLOSED_CARD_NAME);
        } else if(name.equals(SAVE_BTN_NAME)) {
            theEngine.persistAction();
        } else if(name.equals(EXIT_BTN_NAME)) {
            theEngine.requestQuitAction();
        } else if(name.equals(INFO_BTN_NAME)) {
            showDisplayPage(INFO_CARD_NAME);
        } else if(name.equals(HELP_BTN_NAME)) {
            showDisplayPage(HELP_CARD_NAME);
        } else if(name.equals(ABOUT_BTN_NAME)) {
            showDisplayPage(ABOUT_CARD_NAME);
        } else if(name.equals(HELP_PGUP_BTN_NAME)) {
            // Page moves go through gotoHelpPage, which leaves currHelpPage unchanged if the
            // target card does not exist. For example, page up from page 1 asks for help-pg-0.
            gotoHelpPage(currHelpPage - 1);
        } else if(name.equals(HELP_PGDN_BTN_NAME)) {
            gotoHelpPage(currHelpPage + 1);
        } else if(name.equals(NEWFISH_BTN_NAME)) {
            theEngine.newAgentAction();
        } else if(name.equals(CAMERA_BTN_NAME)) {
            // The camera button toggles. If the model is following, it clears the flag; otherwise
            // it asks the engine for random camera behaviour instead of setting the flag here.
            if(myModel.isFollowing()) {
                myModel.setFollowing(false);
            } else {
                theEngine.doRandomCameraBehaviour(true);
            }
        }

    }

    /**
     * Exactly one of the info, help and about buttons gets STATE_ACTIVE, matching the shown card.
     * The others get STATE_DEFAULT.
     */
    protected void showDisplayPage(String name) {
        // The button states are set even if the card switch fails, so an unknown name leaves all
        // three buttons in STATE_DEFAULT.
        setVisibleCard(DISPLAY_CLIST_NAME, name);
        setButtonState(INFO_BTN_NAME,
                       name.equals(INFO_CARD_NAME) ?
                       ImageButtonComponent.STATE_ACTIVE : ImageButtonComponent.STATE_DEFAULT);
        setButtonState(HELP_BTN_NAME,
                       name.equals(HELP_CARD_NAME) ?
                       ImageButtonComponent.STATE_ACTIVE : ImageButtonComponent.STATE_DEFAULT);
        setButtonState(ABOUT_BTN_NAME,
                       name.equals(ABOUT_CARD_NAME) ?
                       ImageButtonComponent.STATE_ACTIVE : ImageButtonComponent.STATE_DEFAULT);
    }

    protected void gotoHelpPage(int pgNum) {

        // Card names are built from the prefix; for example, page 2 gives help-pg-2.
        String name = HELP_PG_PREFIX + pgNum;

        // currHelpPage changes only when the card was found. The button states below are still
        // refreshed from the page, which may be unchanged.
        if(setVisibleCard(HELP_CLIST_NAME, name)) {
            currHelpPage = pgNum;
        }

        // Page-up is disabled on page 1 and page-down on page 3, so the last page is fixed at 3,
        // independent of how many help cards exist.
        setButtonState(HELP_PGUP_BTN_NAME, currHelpPage == 1 ?
                       ImageButtonComponent.STATE_DISABLED : ImageButtonComponent.STATE_DEFAULT);
        setButtonState(HELP_PGDN_BTN_NAME, currHelpPage == 3 ?
                       ImageButtonComponent.STATE_DISABLED : ImageButtonComponent.STATE_DEFAULT);

    }

    /**
     * Returns true only when listName names a CardListComponent whose showCard accepted cardName.
     * Otherwise it logs to standard output and returns false.
     */
    protected boolean setVisibleCard(String listName, String cardName) {
        boolean ret = false;

        GUIComponent tgt = panel.getComponentByName(listName);

        if(tgt != null && tgt instanceof CardListComponent) {
            ret = ((CardListComponent)tgt).showCard(cardName);
            if(!ret) System.out.println("Couldn't find card.");
        } else {
            System.out.println("Couldn't find card-list.");
        }

        return ret;
    }

    /**
     * Returns false without changing anything when the name is missing or is not an
     * ImageButtonComponent. Callers such as gotoHelpPage ignore the result.
     */
    protected boolean setButtonState(String buttonName, byte state) {
        boolean ret = false;

        GUIComponent tgt = panel.getComponentByName(buttonName);

        if(tgt != null && tgt instanceof ImageButtonComponent) {
            ((ImageButtonComponent)tgt).enterState(state);
            ret = true;
        }
        
        return ret;
     }
}
