package soba.gui;

import dali.lang.ThreadPool;
import dali.networking.Peer;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.PeerData;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import soba.prefs.V0Preferences;

// ----------------------------------------------------------------------------
/**
 * The window for editing the Soba preferences.
 */
// ----------------------------------------------------------------------------
public class PreferencesFrame extends JFrame implements ChangeListener {


    // ------------------------------------------------------------------------
    // Public APIs
    // ------------------------------------------------------------------------
    public static final String TITLE_RESOURCE = "PreferencesTitle";
    public static final String RESIZABLE_RESOURCE = "PreferencesResizable";
    public static final String BUTTON_ORDERING_RESOURCE = "ButtonOrdering";
    public static final String SHOW_FILENAME_RESOURCE = "ShowPrefsFilename";
    public static final String CANCEL_BUTTON_RESOURCE = "CancelButton";
    public static final String OK_BUTTON_RESOURCE = "OKButton";
    public static final String ABOUT_RESOURCE = "About";
    public static final String GENERAL_RESOURCE = "General";
    public static final String GRAPHICS_RESOURCE = "Graphics";
    public static final String ACCOUNT_RESOURCE = "Account";
    public static final String USER_INFORMATION_RESOURCE = "UserInformation";
    public static final String NETWORKING_TITLE_RESOURCE = "NetworkingTitle";
    public static final String NETWORKING_TEXT_RESOURCE = "NetworkingText";
    public static final String NETWORKING_ENABLE_BUTTON_RESOURCE =
        "NetworkingEnableButton";
    public static final String STATUS_SIZE_RESOURCE = "StatusSize";
    

    /** This command will be generated from the Cancel Button. */
    public static final String CANCEL_COMMAND = "Cancel";

    /** This command will be generated from the OK Button. */
    public static final String OK_COMMAND = "OK";


    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param preferences the preferences object to display
     * @param controller  the controller to invoke when the user accepts his
     *    changes
     */
    public PreferencesFrame(V0Preferences preferences,
                       PreferencesController controller) {
        super();

        /*
         * Make copies so that we can detect changes.
         */
        this.preferences = preferences;
        try {
            // The clone is the snapshot that arePreferencesSaved and isUserInfoSaved compare the
            // live preferences against, so it must be taken before any panel can edit them.
            backupPreferences = (V0Preferences)preferences.clone();
        } catch (CloneNotSupportedException e) {
            System.err.println("Fatal preferences error; please copy the " +
                               "following text and send it to " +
                               "bugs@vendor.example: ");
            e.printStackTrace();
            System.err.println("\n\n");
            // Without a backup there is nothing to detect changes against, so construction is
            // abandoned instead of building a half-working frame.
            throw new RuntimeException("Fatal Preferences Error");
        }

        this.controller = controller;

        /*
         * Localize if necessary.
         */
        localization = ResourceBundle.getBundle(
            "soba.gui.PreferencesLocalization",
            Locale.getDefault());

        /*
         * See if we're showing the filename in the preferences panel.
         */
        if (Boolean.valueOf(localization.getString(SHOW_FILENAME_RESOURCE)).
            booleanValue()) {
            // Boolean.valueOf counts only "true", in any case, as true; any other value in the
            // bundle hides the filename.
            this.setTitle(localization.getString(TITLE_RESOURCE) + " - " +
                controller.getPreferencesFilename());
        } else {
            this.setTitle(localization.getString(TITLE_RESOURCE));
        }

        /*
         * Are we resizable?
         */
        if (Boolean.valueOf(localization.getString(RESIZABLE_RESOURCE)).
            booleanValue()) {
            // The same Boolean.valueOf rule applies: only "true" makes the window resizable.
            this.setResizable(true);
        } else {
            this.setResizable(false);
        }

        /*
         * Closing with the corner button is left to the controller,
         * which listens for window events.
         */
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        /*
         * Put it all together.
         */
        JPanel contentPane = new JPanel(new BorderLayout(0, 10), true);
        // Five pixels of padding surround everything; the BorderLayout gap of 10 separates the
        // tabs from the bottom row.
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        Box bottomPanel = Box.createHorizontalBox();

        /*
         * Make the button panel.
         */
        statusLabel = new JLabel(localization.getString(STATUS_SIZE_RESOURCE),
                                 JLabel.LEFT);
        // The label starts out holding the STATUS_SIZE text so that pack reserves room for it; the
        // text is cleared after packing.
        bottomPanel.add(statusLabel);
        bottomPanel.add(Box.createHorizontalGlue());
        cancelButton = new JButton(localization.getString(CANCEL_BUTTON_RESOURCE));
        cancelButton.setActionCommand(CANCEL_COMMAND);

        okButton = new JButton(localization.getString(OK_BUTTON_RESOURCE));
        okButton.setActionCommand(OK_COMMAND);
        okButton.setDefaultCapable(true);

        // Only the value "Windows", in any case, puts OK before Cancel; any other value puts
        // Cancel first.
        if (localization.getString(BUTTON_ORDERING_RESOURCE).
            equalsIgnoreCase("Windows")) {
            bottomPanel.add(okButton);
            bottomPanel.add(Box.createHorizontalStrut(10));
            bottomPanel.add(cancelButton);
        } else {
            bottomPanel.add(cancelButton);
            bottomPanel.add(Box.createHorizontalStrut(10));
            bottomPanel.add(okButton);
        }

        /*
         * Calculate which button is wider and set the other to be
         * the same as that button.
         */
        Dimension d = cancelButton.getPreferredSize();
        // Both buttons take the wider preferred size. The maximum size is set too so the
        // horizontal box cannot stretch either one past it.
        if (okButton.getPreferredSize().width > d.width) {
            d = okButton.getPreferredSize();
        }
        cancelButton.setPreferredSize(d);
        cancelButton.setMaximumSize(d);
        okButton.setPreferredSize(d);
        okButton.setMaximumSize(d);

        /*
         * The tabbedpane is the main event.
         */
        tabbedPane = new JTabbedPane();
        aboutPanel = new AboutPanel();
        aboutPanel.setDoubleBuffered(true);
        tabbedPane.addTab(localization.getString(ABOUT_RESOURCE), aboutPanel);
        generalPanel = new GeneralPanel(this);
        generalPanel.setDoubleBuffered(true);
        tabbedPane.addTab(localization.getString(GENERAL_RESOURCE),
                          generalPanel);
        graphicsPanel = new GraphicsPanel(this);
        graphicsPanel.setDoubleBuffered(true);
        tabbedPane.addTab(localization.getString(GRAPHICS_RESOURCE),
                          graphicsPanel);
        accountPanel = new AccountPanel(this);
        accountPanel.setDoubleBuffered(true);
        tabbedPane.addTab(localization.getString(ACCOUNT_RESOURCE),
                          accountPanel);
        userInformationPanel = new UserInformationPanel(this);
        userInformationPanel.setDoubleBuffered(true);
        tabbedPane.addTab(localization.getString(USER_INFORMATION_RESOURCE),
                          userInformationPanel);
        // Starts on the General tab. The indices in stateChanged follow the order of the addTab
        // calls above, so reordering tabs means updating that switch.
        tabbedPane.setSelectedIndex(1);
        contentPane.add(tabbedPane, BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPane);

        /*
         * Make sure all the controls that need updating get it.
         */
        updateAllControls();

        /*
         * Stick it in the middle of the screen.
         */
        Dimension screenSize = getToolkit().getScreenSize();
        // Centers on the preferred size before pack. For example, a 600x400 frame on a 1024x768
        // screen lands at (212, 184).
        setLocation((screenSize.width - getPreferredSize().width) / 2,
                    (screenSize.height - getPreferredSize().height) / 2);

        /*
         * Install the primary blocking mechanism.
         */
        getGlassPane().addMouseListener(new MouseAdapter() {
        });
        getGlassPane().addKeyListener(new KeyAdapter() {
        });
        // With the empty listeners above, a visible glass pane takes mouse input ahead of the
        // controls beneath it. setStatus shows the glass pane, with this wait cursor, while busy.
        getGlassPane().setCursor(Cursor.getPredefinedCursor(
                                     Cursor.WAIT_CURSOR));

        /*
         * Laundry pack.
         */
        pack();
        // Cleared only after pack, so the label keeps the width measured from the STATUS_SIZE
        // text.
        statusLabel.setText("");
    }


    // ------------------------------------------------------------------------
    // ChangeListener
    // ------------------------------------------------------------------------
    /**
     * Make sure the correct control for the current panel is up to date
     * whenever the panel it brought forward.
     */
    public void stateChanged(ChangeEvent e) {
        // The cases are tab indices: 0 About, 1 General, 2 Graphics (nothing to refresh), 3
        // Account, 4 User Information. This listener is registered only while the frame is not
        // busy.
        switch (tabbedPane.getModel().getSelectedIndex()) {
            case 0:
                aboutPanel.updateControls();
                break;

            case 1:
                generalPanel.updateControls();
                break;

            case 2:
                break;

            case 3:
                accountPanel.updateControls();
                accountPanel.updateListSelection();
                break;

            case 4:
                userInformationPanel.updateControls();
                break;
        }
    }


    // ------------------------------------------------------------------------
    // Public APIs
    // ------------------------------------------------------------------------
    /**
     * Tell the listeners to update themselves.
     */
    public void updateAllControls()
    {
        // This reaches every panel but About and Graphics, so it may only run once all panels
        // exist, as it does at the end of the constructor.
        generalPanel.updateControls();
        accountPanel.updateControls();
        accountPanel.updateListSelection();
        userInformationPanel.updateControls();
    }


    /**
     * Get the preferences object.
     *
     * @return the preferences object.
     */
    public V0Preferences getPreferences()
    {
        return preferences;
    }


    /**
     * Return true if the current preferences have been saved.
     *
     * @return true if the current preferences have been saved
     */
    public boolean arePreferencesSaved()
    {
        // Uses equals, not identity, against the constructor's clone as refreshed by
        // saveBackupPreferences.
        return preferences.equals(backupPreferences);
    }


    /**
     * Return true if the current userinfo have been saved.
     *
     * @return true if the current userinfo have been saved
     */
    public boolean isUserInfoSaved()
    {
        // Compares only the user info of the peer data, ignoring every other preference.
        return preferences.getPeerData().getUserInfo().equals(
            backupPreferences.getPeerData().getUserInfo());
    }


    /**
     * Save current preference info to backup store.
     */
    public synchronized void saveBackupPreferences()
    {
        /*
         * Copy the user name and password being edited into the backup
         * explicitly, along with the user info map.
         */
        AuthenticatedUserInfo backupInfo =
            backupPreferences.getPeerData().getUserInfo();
        AuthenticatedUserInfo currentInfo =
            preferences.getPeerData().getUserInfo();
        // Only the UID, the password and the user info map are copied into the backup; every other
        // field of the backup keeps its earlier value.
        backupInfo.setUID(currentInfo.getUID());
        backupInfo.setPassword(currentInfo.getPassword());

        // Clearing first makes the backup map an exact copy, so entries removed from the live map
        // disappear from the backup as well.
        backupPreferences.getUserInfoMap().clear();
        backupPreferences.getUserInfoMap().putAll(preferences.getUserInfoMap());

        /*
         * Hand the backup to the controller to be saved.
         */
        controller.savePreferences(backupPreferences);
    }
    
    
    /**
    * Get peer info.
    *
    * @return the networking peer
    */
    public Peer getNetworkingPeer()
    {
        return controller.getNetworkingPeer();
    }


    /**
     * Sometimes, you want to check whether or not we're networking,
     * and if not, allow the user to change their mind.  Call this
     * method.
     *
     * @param agentName the name of the agent you'd like to share over
     *     the network, if appropriate.  this is only for publicity; no
     *     agent is actually registered here.
     * @return true if the peer is participating on the network, false
     *     if not
     */
    public boolean promptForNetworking(String agentName) {
        PeerData peerData = getPreferences().getPeerData();
        // If networking is already on, no dialog is shown.
        if (peerData.isNetworkEnabled()) {
            return true;
        } else {
            Object options[] = new Object[2];
            options[0] = localization.getString(NETWORKING_ENABLE_BUTTON_RESOURCE);
            options[1] = localization.getString(CANCEL_BUTTON_RESOURCE);
            // Cancel is the default choice. Only index 0, the enable button, counts as consent;
            // closing the dialog returns -1 and is treated like Cancel. The agent name fills the
            // {0} slot of the message.
            if (JOptionPane.showOptionDialog(
                    this,
                    MessageFormat.format(localization.getString(NETWORKING_TEXT_RESOURCE),
                    new String[]{agentName}),
                    localization.getString(NETWORKING_TITLE_RESOURCE),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options, options[1]) == 0) {
                // This changes the live preferences directly; the backup is untouched until
                // saveBackupPreferences runs.
                peerData.setNetworkEnabled(true);
                return true;
            }
            return false;
        }
    }


    // ------------------------------------------------------------------------
    // Status
    // ------------------------------------------------------------------------
    /**
     * Set the current status text.
     *
     * @param status the new status
     */
    public void setStatus(String status) {
        // Create a copy that can be used from an inner classes.
        String finalString = status;

        // Busy whenever there is status text to show.
        final boolean busy = (status == null || status.equals("")) ? false : true;
        
        // Listeners change only when the busy state actually flips. Repeated calls with the same
        // state therefore never add the controller twice or remove it when it is absent.
        synchronized (busyMutex) {
            if (busy == false && busyFlag == true) {
                // If we're going to not busy from busy, install listeners.
                cancelButton.addActionListener(controller);
                okButton.addActionListener(controller);
                addWindowListener(controller);
                tabbedPane.addChangeListener(this);
                generalPanel.setBusy(false);
                accountPanel.setBusy(false);
                userInformationPanel.setBusy(false);
                busyFlag = false;
            } else if (busy == true && busyFlag == false) {
                // If we're going to busy from not busy, remove listeners.
                cancelButton.removeActionListener(controller);
                okButton.removeActionListener(controller);
                removeWindowListener(controller);
                tabbedPane.removeChangeListener(this);
                generalPanel.setBusy(true);
                accountPanel.setBusy(true);
                userInformationPanel.setBusy(true);
                busyFlag = true;
            }
        }

        // Make this happen on the event queue.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                if (busy == false)
                {
                    // The glass pane is hidden before the label is cleared, and the label is
                    // filled before the glass pane is shown, so blocking and the status text
                    // appear together.
                    getGlassPane().setVisible(false);
                    statusLabel.setText("");
                }
                else
                {
                    statusLabel.setText(finalString);
                    getGlassPane().setVisible(true);
                }
    
                // Paints the label and flushes the toolkit at once, so the new text shows even if
                // the event queue stays busy afterwards.
                statusLabel.paint(statusLabel.getGraphics());
                getToolkit().sync();
            }
        });

        // Gives the event thread a chance to run the queued update before the caller continues.
        Thread.yield();
    }


    /**
     * Get the thread pool.
     *
     * @return the thread pool
     */
    public ThreadPool getThreadPool()
    {
        return threadPool;
    }


    // ------------------------------------------------------------------------
    // Private Instance Variables
    // ------------------------------------------------------------------------
    private JTabbedPane tabbedPane;
    private AboutPanel aboutPanel;
    private GeneralPanel generalPanel;
    private GraphicsPanel graphicsPanel;
    private AccountPanel accountPanel;
    private UserInformationPanel userInformationPanel;
    private JLabel statusLabel;
    private JButton cancelButton;
    private JButton okButton;
    private V0Preferences preferences;
    private V0Preferences backupPreferences;
    private ResourceBundle localization;
    private PreferencesController controller;
    /**
     * The millisecond timestamp in the name tells apart pools of frames created at different
     * moments.
     */
    private final ThreadPool threadPool =
        new ThreadPool("Preferences UI Threads " +
                       System.currentTimeMillis());
    /**
     * Starting as busy means the buttons, window and tab listeners are not installed until the
     * first setStatus call with null or empty text.
     */
    private volatile boolean busyFlag = true;
    private Object busyMutex = new Object();
}
