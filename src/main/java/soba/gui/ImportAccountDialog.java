package soba.gui;

import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.networking.Peer;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.UserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements a simple dialog window which allows the user to register
 * their account details (DALi ID and Password) on other machines.
 */
public class ImportAccountDialog extends JDialog implements ActionListener, DocumentListener
{
    /**
     * The title of this dialog
     */
    public static final String TITLE_RESOURCE = "ImportAccountTitle";

    /**
     * The title of this dialog when it is busy
     */
    public static final String BUSY_TITLE_RESOURCE = "ImportAccountBusyTitle";

    /**
     * The ordering of the buttons in the dialog (WINDOWS implies  [Accept][Cancel]
     * while any other value implies [Cancel][Accept]).
     */
    public static final String BUTTON_ORDERING_RESOURCE = "ButtonOrdering";

    /**
     * The text (informing the user what is happening) at the top of the
     * dialog.
     */
    public static final String DIALOG_TEXT_RESOURCE = "ImportAccountText";

    /**
     * The token for a user's DALi ID (used in labels)
     */
    public static final String DALI_ID_RESOURCE = "DALiID";

    /**
     * The token for a user's password (used in labels)
     */
    public static final String PASSWORD_RESOURCE = "Password";

    /**
     * The label on the dialog's "cancel" button
     */
    public static final String CANCEL_BUTTON_RESOURCE = "CancelButton";

    /**
     * The label on the dialog's "accept" button
     */
    public static final String IMPORT_ACCOUNT_BUTTON_RESOURCE = "ImportAccountButton";

    /**
     * The error text displayed when the server rejected the importation of
     * a user's details.
     */
    public static final String FAILURE_DIALOG_TEXT_RESOURCE = "ImportAccountFailureText";
    
    
    /**
     * The title of the alert that is displayed when an account is correctly imported
     */
    public static final String SUCCESS_DIALOG_TITLE_RESOURCE = "ImportAccountSuccessTitle";
    
    /**
     * The text which is displayed when an account is correctly imported
     */
    public static final String SUCCESS_DIALOG_TEXT_RESOURCE = "ImportAccountSuccessText";
    
    /**
     * The string displayed when the user attempts to import account
     * information and does not enter in a valid password.
     */
    public static final String INVALID_PASSWORD_DIALOG_TEXT_RESOURCE = "InvalidPasswordError";

    /**
     * The string displayed when the user attempts to import account
     * information and does not enter in a valid DALi ID
     */
    public static final String INVALID_DALI_ID_DIALOG_TEXT_RESOURCE = "InvalidDALiIDError";

    /**
     * The title of the error dialog
     */
    public static final String ERROR_DIALOG_TITLE_RESOURCE = "ErrorDialogTitle";

    /**
     * The action command for the cancel button.
     */
    public static final String CANCEL_COMMAND = "Cancel";

    /**
     * The action command for the accept button.
     */
    public static final String IMPORT_ACCOUNT_COMMAND = "Import Account";

    /**
     * A reference to the entire preferences frame.
     */
    private PreferencesFrame preferencesFrame;

    /**
     * The text box where the user fills in their DALi ID
     */
    private IntegerField daliID;

    /**
     * The text box where the user fills in their password
     */
    private JPasswordField password;

    /**
     * A handle to the cancel button
     */
    private JButton cancel;

    /**
     * A handle to the accept button
     */
    private JButton importAccount;

    /**
     * The resource bundle which is used to look up localized strings
     */
    private ResourceBundle localization;

    /**
     * The action command associated with the last event.  This allows
     * the main dialog to query the action command but does not require
     * direct coupling to the constants specified in this file.
     */
    private String lastAction;

    /** This flag indicates if the dialog is busy. */
    private volatile boolean busyFlag = false;


    /**
     * The one an only constructor used to create an import account dialog.
     */
    public ImportAccountDialog(PreferencesFrame parentFrame)
    {
        // The dialog is owned by a new hidden JFrame, not the preferences frame. Because it is
        // modal, show() blocks the caller until hide() runs, and only then can the caller read
        // getLastAction().
        super(new JFrame(), true); //owner, modal

        preferencesFrame = parentFrame;

        //initialize the dialog variables
        this.localization = ResourceBundle.getBundle("soba.gui.PreferencesLocalization",  Locale.getDefault());
        setTitle(localization.getString(TITLE_RESOURCE));
        setResizable(false);
        getRootPane().setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        getContentPane().setLayout(new BorderLayout());
        Container mainBox = Box.createVerticalBox();

        //create the text for the top (and show it)
        Container textRow = Box.createHorizontalBox();
        textRow.add(Box.createHorizontalGlue());
        JLabel label = new JLabel(localization.getString(DIALOG_TEXT_RESOURCE), SwingConstants.CENTER);
        textRow.add(label);
        textRow.add(Box.createHorizontalGlue());
        mainBox.add(textRow);
        mainBox.add(Box.createVerticalStrut(10));

        //create a subpanel for the DAli ID and password
        GridBagLayout layout = new GridBagLayout();
        // This single constraints object is reused for all four components. GridBagLayout copies
        // it on addLayoutComponent, so each change affects only components added later. Settings
        // carry forward, so the WEST anchor applies to all four.
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel theFieldPanel = new JPanel(layout, true);

        //build up the subpanel
        JLabel idLabel = new JLabel();
        idLabel.setText(localization.getString(DALI_ID_RESOURCE));
        idLabel.setHorizontalAlignment(SwingConstants.LEFT);
        theFieldPanel.add(idLabel);
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.WEST;
        layout.addLayoutComponent(idLabel, constraints);

        JLabel passwordLabel = new JLabel();
        passwordLabel.setText(localization.getString(PASSWORD_RESOURCE));
        passwordLabel.setHorizontalAlignment(SwingConstants.LEFT);
        theFieldPanel.add(passwordLabel);
        // The password label sits 10 px right of the ID column. REMAINDER ends the first row,
        // which gives a 2x2 grid with the labels above the fields.
        constraints.insets = new Insets(0, 10, 0, 0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.addLayoutComponent(passwordLabel, constraints);

        //constrain the size of the DALi ID box
        daliID = new IntegerField(10);
        // This listener enables the import button only while the ID text parses to a positive int.
        daliID.getDocument().addDocumentListener(this);
        theFieldPanel.add(daliID);
        // The insets are reset so the ID field lines up under its label. A gridwidth of 1 starts
        // the second row.
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.gridwidth = 1;
        layout.addLayoutComponent(daliID, constraints);
        password = new JPasswordField();
        theFieldPanel.add(password);
        // Only the password field takes the extra width. It is added last, so weightx and
        // HORIZONTAL fill reach no other component.
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 10, 0, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.addLayoutComponent(password, constraints);

        //add the fields in the subpanel to the GUI
        mainBox.add(theFieldPanel);
        mainBox.add(Box.createVerticalStrut(20));

        //create the two buttons to be used
        cancel = new JButton(localization.getString(CANCEL_BUTTON_RESOURCE));
        cancel.setActionCommand(CANCEL_COMMAND);
        cancel.addActionListener(this);
        importAccount = new JButton(localization.getString(IMPORT_ACCOUNT_BUTTON_RESOURCE));
        importAccount.setActionCommand(IMPORT_ACCOUNT_COMMAND);
        importAccount.addActionListener(this);
        importAccount.setDefaultCapable(true);
        // Pressing Enter in either field fires the import button, but only while it is enabled.
        getRootPane().setDefaultButton(importAccount);

        //create the button panel
        Container buttonRow = Box.createHorizontalBox();
        buttonRow.add(Box.createHorizontalGlue());
        // Any value other than "Windows" (case-insensitive) puts Cancel first.
        if (localization.getString(BUTTON_ORDERING_RESOURCE).equalsIgnoreCase("Windows"))
        {
            buttonRow.add(importAccount);
            buttonRow.add(Box.createHorizontalStrut(10));
            buttonRow.add(cancel);
        } else {
            buttonRow.add(cancel);
            buttonRow.add(Box.createHorizontalStrut(10));
            buttonRow.add(importAccount);
        }
        buttonRow.add(Box.createHorizontalGlue());
        
        //ensure that the dimensions of the two button objects are the same
        Dimension theDimension = cancel.getPreferredSize();
        // Both buttons get the preferred size of the wider one, e.g. Cancel 80 px and Import 120
        // px gives both 120 px. Setting the maximum size as well stops the box layout from
        // stretching either button.
        if (importAccount.getPreferredSize().width > theDimension.width)
            theDimension = importAccount.getPreferredSize();
        importAccount.setPreferredSize(theDimension);
        importAccount.setMaximumSize(theDimension);
        cancel.setPreferredSize(theDimension);
        cancel.setMaximumSize(theDimension);

        //add the two buttons to the GUI
        mainBox.add(buttonRow);
        getContentPane().add(mainBox, BorderLayout.CENTER);
        
        // Set up a glass pane to prevent interaction during busy periods.
        getRootPane().setDoubleBuffered(false);
        // An empty mouse listener makes the glass pane the target of mouse events, so while it is
        // visible clicks never reach the fields or buttons. The wait cursor shows over the whole
        // dialog.
        getGlassPane().addMouseListener(new MouseAdapter() {});
        getGlassPane().addKeyListener(new KeyAdapter() {});
        getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
        // This starts in the idle state: the normal title and a hidden glass pane.
        setBusy(false);
        
        //size the dialog
        pack();
    }

    /**
     * When a user presses the cancel button, the dialog is hidden and no
     * additional work is done.  When a user presses the "import account"
     * button, the account is looked up and registered on a worker thread
     * and on failure or success the user is informed.
     *
     * @param event the event which has occured in this window
     */
    public synchronized void actionPerformed(ActionEvent event)
    {
        //determine the type of action
        lastAction = event.getActionCommand();
        // lastAction is recorded before branching, so getLastAction() reports Cancel as well as
        // Import.
        if (lastAction.equals(CANCEL_COMMAND)) {
            // Hiding the dialog returns control from the modal show() call.
            hide();
        } else if (lastAction.equals(IMPORT_ACCOUNT_COMMAND) && !busyFlag) {
            // The password is copied on the event thread, so the worker never reads the Swing
            // field.
            final String passwordString = new String(password.getPassword());
            final int uid;
            // The document listener keeps the button disabled unless the ID is a positive int, so
            // this parse normally succeeds. On failure the method returns before the dialog turns
            // busy.
            try {
                uid = Integer.parseInt(daliID.getText());
            } catch (NumberFormatException error) {
                return;
            }

            // Set the glasspane visible.
            setBusy(true);
            
            // Generate the importing task and queue it.
            Runnable importingTask = new Runnable() {
                // These field initializers run when the task is created, on the event thread, not
                // when it runs. oldUserInfo is therefore the user info at click time, and it is
                // restored if registration fails.
                Peer peer = preferencesFrame.getNetworkingPeer();
                AuthenticatedUserInfo oldUserInfo = peer.getPeerData().getUserInfo();
                UserInfo result = null;
                public void run() {
                   
                    //attempt to access the network
                    Thread.yield();
                    try {
                        // An InvalidUIDException leaves the dialog open so the ID can be
                        // corrected. A null result closes the dialog and reports failure.
                        result = peer.queryDatabaseByUID(uid);
                    } catch (InvalidUIDException e) {
                        Runnable dialogTask = new Runnable() {
                            public void run() {
                                setBusy(false);
                                JOptionPane.showMessageDialog(
                                    preferencesFrame,
                                    localization.getString(INVALID_DALI_ID_DIALOG_TEXT_RESOURCE),
                                    localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        };
                        try {
                           // invokeAndWait blocks this worker until the user dismisses the
                           // message. Any exception it throws is ignored.
                           SwingUtilities.invokeAndWait(dialogTask);
                        } catch (Exception swingError) {
                        }
                        
                        // quit
                        return;
                    }
                    // A null result means the lookup returned no user for this ID.
                    if (result == null) {
                        // lookup failed
                        Runnable dialogTask = new Runnable() {
                            public void run() {
                                setBusy(false);
                                hide();
                        
                                //show the dialog
                                JOptionPane.showMessageDialog(
                                    preferencesFrame,
                                    localization.getString(FAILURE_DIALOG_TEXT_RESOURCE),
                                    localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        };
                        try {
                           SwingUtilities.invokeAndWait(dialogTask);
                        } catch (Exception swingError) {
                        }
                    } else {
                        // Attempt to register the new user information
                        AuthenticatedUserInfo info = new AuthenticatedUserInfo(result, passwordString);
                        // registerUser takes no arguments, so the new info is installed on the
                        // peer first. The password and rejection paths below put oldUserInfo back.
                        peer.getPeerData().setUserInfo(info);
                        // If registerUser throws InvalidUIDException, status stays false. That
                        // path then falls through to the rejection branch, which restores the old
                        // info and shows the failure text.
                        boolean status = false;
                        try {
                            status = peer.registerUser();
                        } catch (InvalidUIDException e) {
                            // invalid UID
                         } catch (InvalidPasswordException e) {
                            // invalid password
                            // The previous identity is restored before the error is shown. The
                            // return skips the status check below.
                            peer.getPeerData().setUserInfo(oldUserInfo);
                            Runnable dialogTask = new Runnable() {
                                public void run() {
                                    setBusy(false);
                                    hide();
                        
                                    // Show the dialog.
                                    JOptionPane.showMessageDialog(
                                        preferencesFrame,
                                        localization.getString(INVALID_PASSWORD_DIALOG_TEXT_RESOURCE),
                                        localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                            };
                            try {
                               SwingUtilities.invokeAndWait(dialogTask);
                            } catch (Exception swingError) {
                            }
                            return; // Start over.
                        }
                        
                        // This branch is reached when registerUser returned false or threw
                        // InvalidUIDException.
                        if (!status) {
                            // SOBA server rejected registration.
                            peer.getPeerData().setUserInfo(oldUserInfo);
                            Runnable dialogTask = new Runnable() {
                                public void run() {
                                    setBusy(false);
                                    hide();
                        
                                    // Show the dialog.
                                    JOptionPane.showMessageDialog(
                                        preferencesFrame,
                                        localization.getString(FAILURE_DIALOG_TEXT_RESOURCE),
                                        localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                            };
                            try {
                               SwingUtilities.invokeAndWait(dialogTask);
                            } catch (Exception swingError) {
                            }
                        } else {
                            // On success the new user info stays installed on the peer.
                            Runnable dialogTask = new Runnable() {
                                public void run() {
                                    setBusy(false);
                                    hide();
                        
                                    // Let the user know that things worked swimmingly!
                                    JOptionPane.showMessageDialog(
                                        preferencesFrame,
                                        localization.getString(SUCCESS_DIALOG_TEXT_RESOURCE),
                                        localization.getString(SUCCESS_DIALOG_TITLE_RESOURCE),
                                        JOptionPane.INFORMATION_MESSAGE);
                                }
                            };
                            try {
                               SwingUtilities.invokeAndWait(dialogTask);
                            } catch (Exception swingError) {
                            }
                        }
                    }
                }
            }; // End runnable involving the peer.
       
            // Enqueue a task to handle the peering operations.
            try {
               // The network work runs on the frame's thread pool, so the event thread stays free
               // to paint the busy state while the calls block.
               preferencesFrame.getThreadPool().enqueueTask(importingTask);
            } catch (Exception error) {
            }
        }
    }

    /**
     * Checks the DALi ID field to ensure that a valid DALi ID has been
     * selected.
     */
    public synchronized void insertUpdate(DocumentEvent event)
    {
        // Only the ID field's document drives the button. "0", "-5", an empty field and values
        // past Integer.MAX_VALUE, such as "3000000000", all disable it.
        if (event.getDocument() == daliID.getDocument()) {
            try {
                int theValue = Integer.parseInt(daliID.getText());
                if (theValue > 0) {
                    importAccount.setEnabled(true);
                } else {
                    importAccount.setEnabled(false);
                }
            } catch (NumberFormatException error) {
                importAccount.setEnabled(false);
            }
        }
    }

    /**
     * Text was removed from a field, so the DALi ID is checked again.
     *
     * @param event the event which has occured in this window
     */
    public void removeUpdate(DocumentEvent event)
    {
        // Removals use the same check, so clearing the ID disables the import button.
        insertUpdate(event);
    }

    /**
     * Attribute changes are ignored.
     *
     * @param event the event which has occured in this window
     */
    public void changedUpdate(DocumentEvent event) {}

    /**
     * Clears both fields, disables the import button and moves the
     * focus to the DALi ID field.
     */
    public void resetControls()
    {
        daliID.setText("");
        // setText("") on an already empty field removes nothing and fires no event, so the button
        // is disabled explicitly.
        importAccount.setEnabled(false);
        password.setText("");
        daliID.grabFocus();
    }

    /**
     * When the dialog is active, the user hits one of the buttons to
     * indicate the appropriate action.  The facade class needs to know
     * which button was hit.
     *
     * @returns the action command for the last hit button
     */
    public String getLastAction() { return lastAction; }
    
    /**
     * This causes this dialog to either get its "busy" look, or to spring back into action.
     * If this operation is involved with swing components, it must be invoked by the Swing
     * thread (else, use the invokeAndWait method).
     */
    protected synchronized void setBusy(boolean newStatus) {
        // The glass pane catches mouse input while busy, and the busy title tells the user the
        // import is in progress.
        busyFlag = newStatus;
        if (busyFlag) {
            setTitle(localization.getString(BUSY_TITLE_RESOURCE));
            getGlassPane().setVisible(true);
        } else {
            setTitle(localization.getString(TITLE_RESOURCE));
            getGlassPane().setVisible(false);
        }
        
        // Ensure that rendering is properly updated.
        invalidate();
        // Flushes pending drawing so the title and cursor change show before the network work
        // starts.
        getToolkit().sync();
   }
}
