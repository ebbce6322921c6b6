/*
 * Modal dialog that asks for a new password twice, checks that the two entries match and are at
 * least four characters, then registers a new account through the owning preferences frame's
 * networking peer. The constructor builds the layout from localized strings and leaves the dialog
 * idle. Pressing Create Account puts the dialog into the busy state and hands the registration to
 * the frame's thread pool. That background task writes the new password and a zero UID into the
 * peer's user info, calls registerUser, and puts the old values back if it did not succeed. It
 * then hides the dialog and shows a success or failure message on the Swing event thread.
 */
package soba.gui;

import dali.networking.Peer;
import dali.prefs.AuthenticatedUserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <b>NewAccountDialog</b> represents the dialog box for creating new accounts.
 *
 *
 * @see PreferencesFrame
 */
public class NewAccountDialog extends JDialog implements ActionListener
{
    //
    // ===================================================================== Smart Constants
    //

    public static final String TITLE_RESOURCE       = "NewAccountTitle";
    /**
     * Title shown while a registration request is in progress; setBusy switches between this and
     * TITLE_RESOURCE.
     */
    public static final String BUSY_TITLE_RESOURCE  = "NewAccountBusyTitle";

    /**
     * The value of this resource picks the button order: "Windows", with case ignored, puts Create
     * Account first, and any other value puts Cancel first.
     */
    public static final String BUTTON_ORDERING_RESOURCE	        = "ButtonOrdering";
    public static final String DIALOG_TEXT_RESOURCE				= "NewAccountText";
    public static final String CANCEL_BUTTON_RESOURCE			= "CancelButton";
    public static final String CREATE_ACCOUNT_BUTTON_RESOURCE	= "CreateAccountButton";

	public static final String FAILURE_DIALOG_TEXT_RESOURCE			= "NewAccountFailureText";
    public static final String SUCCESS_DIALOG_TITLE_RESOURCE        = "NewAccountSuccessTitle";
    public static final String SUCCESS_DIALOG_TEXT_RESOURCE         = "NewAccountSuccessText";
    public static final String UNMATCHED_PASSWORD_DIALOG_TEXT_RESOURCE   = "UnmatchedPasswordError";
    public static final String PASSWORD_LENGTH_DIALOG_TEXT_RESOURCE = "PasswordLengthError";

    public static final String ERROR_DIALOG_TITLE_RESOURCE			= "ErrorDialogTitle";

    /**
     * Action commands set on the two buttons and compared in actionPerformed, so getLastAction
     * returns one of these.
     */
    public static final String CANCEL_COMMAND           		= "Cancel";
    public static final String CREATE_ACCOUNT_COMMAND			= "Create Account";


	//
	// ===================================================================== Instance Data
	//

    private PreferencesFrame        preferencesFrame;

    private JPasswordField          password1;
    private JPasswordField			password2;

    private JButton         		cancel;
    private JButton         		createAccount;

    private ResourceBundle          localization;
    /**
     * Command of the most recent button press, kept for getLastAction; it is null until a button
     * has been pressed.
     */
    private String                  lastAction;

    // Set to true if a request to register a new account has been sent.
    private volatile boolean        busyFlag = true;


	//
	// ===================================================================== Constructor
	//

    public NewAccountDialog(PreferencesFrame preferencesFrame)
    {
        // Make ourself modal and provide a private owner frame
        super(new JFrame(), true);

        // Used as the source of the networking peer and the thread pool, and as the parent of the
        // result message boxes.
        this.preferencesFrame = preferencesFrame;

        //
        // (1) Load the localization information
        //

        this.localization = ResourceBundle.getBundle("soba.gui.PreferencesLocalization", Locale.getDefault());

        //
        // (2) Set up the dialog frame
        //

        setTitle(localization.getString(TITLE_RESOURCE));
		setResizable(false);
		getRootPane().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());

		//
		// (3) Create the main -- central -- panel
		//

		Container mainPanel = Box.createVerticalBox();

		// create and add dialog box text
		Container testBox = Box.createHorizontalBox();

		testBox.add(Box.createHorizontalGlue());
		testBox.add(new JLabel(localization.getString(DIALOG_TEXT_RESOURCE), SwingConstants.CENTER));
		testBox.add(Box.createHorizontalGlue());

		mainPanel.add(testBox);
		mainPanel.add(Box.createVerticalStrut(10));

		// create and add password input line
		
		password1 = new JPasswordField(16);
		mainPanel.add(password1);
		mainPanel.add(Box.createVerticalStrut(5));
		
		// create and add password confirmation line
		password2 = new JPasswordField(16);
		mainPanel.add(password2);
		mainPanel.add(Box.createVerticalStrut(20));

		// create the buttons
		cancel = new JButton(localization.getString(CANCEL_BUTTON_RESOURCE));
		cancel.setActionCommand(CANCEL_COMMAND);
		cancel.addActionListener(this);
		createAccount = new JButton(localization.getString(CREATE_ACCOUNT_BUTTON_RESOURCE));
		createAccount.setActionCommand(CREATE_ACCOUNT_COMMAND);
		createAccount.addActionListener(this);
		createAccount.setDefaultCapable(true);
		// Pressing Enter in either password field triggers Create Account.
		getRootPane().setDefaultButton(createAccount);
		
		Container butBox = Box.createHorizontalBox();
		
		// add and square up the buttons
		butBox.add(Box.createHorizontalGlue());
		if (localization.getString(BUTTON_ORDERING_RESOURCE).equalsIgnoreCase("Windows"))
		{
			butBox.add(createAccount);
			butBox.add(Box.createHorizontalStrut(10));
			butBox.add(cancel);
		}
		else
		{
			butBox.add(cancel);
			butBox.add(Box.createHorizontalStrut(10));
			butBox.add(createAccount);
		}
		butBox.add(Box.createHorizontalGlue());

		// Both buttons get the preferred size of the wider one, so widths of 70 and 110 both
		// become 110; setting the same maximum keeps the horizontal box from stretching them.
		Dimension prefDims = cancel.getPreferredSize();
		if (createAccount.getPreferredSize().width > prefDims.width) {
			prefDims = createAccount.getPreferredSize();
		}
		createAccount.setPreferredSize(prefDims);
		createAccount.setMaximumSize(prefDims);
		cancel.setPreferredSize(prefDims);
		cancel.setMaximumSize(prefDims);

		// add the button box to the main panel
		mainPanel.add(butBox);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		getRootPane().setDoubleBuffered(false);
		// The empty mouse listener makes the glass pane catch mouse clicks while setBusy shows it,
		// so the clicks do not reach the fields and buttons underneath, and the wait cursor is
		// shown over the content.
		getGlassPane().addMouseListener(new MouseAdapter() {});
		getGlassPane().addKeyListener(new KeyAdapter() {});
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The dialog starts idle, with the normal title and the glass pane hidden.
		setBusy(false);
		pack();
	}


	//
	// ===================================================================== ActionListener Interface
	//

	public void actionPerformed(final ActionEvent event)
	{
		// Recorded before any check, so a Create Account press that fails validation is still
		// reported by getLastAction.
		lastAction = event.getActionCommand();

		if (lastAction.equals(CANCEL_COMMAND))
		{
			// Cancel only hides the dialog; the password fields keep their text until
			// resetControls is called.
			hide();
		}
		else if (lastAction.equals(CREATE_ACCOUNT_COMMAND))
		{
			final String passwordString=new String(password1.getPassword());
			
			// The mismatch check runs before the length check, so the pair "abc" and "abd" shows
			// the mismatch message, not the length message.
			if (!passwordString.equals(new String(password2.getPassword()))) {
				JOptionPane.showMessageDialog(this, localization.getString(UNMATCHED_PASSWORD_DIALOG_TEXT_RESOURCE), localization.getString(ERROR_DIALOG_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE);
			} 
			else if (passwordString.length() < 4) {
				// Reached when both entries match but are shorter than four characters, for
				// example "abc"; two empty fields also end up here.
				JOptionPane.showMessageDialog(this, localization.getString(PASSWORD_LENGTH_DIALOG_TEXT_RESOURCE), localization.getString(ERROR_DIALOG_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE);
			}
			else {
				// The busy state is set on the event thread before the task is queued, and the
				// task clears it again through clearBusyLater.
				setBusy(true);

				// Since network operations are expensive and might block, we do the actual requests in a
				// different thread as to keep the UI alive.
				Runnable task = new Runnable() {
					public void run () {
						Thread.yield();
						final Peer peer = preferencesFrame.getNetworkingPeer();
						boolean success = false;
						
						// store the current userinfo details. If registration fails, we will revert back
						// to these values.
						AuthenticatedUserInfo userInfo = peer.getPeerData().getUserInfo();
						// The old password and UID are read before they are overwritten, so that a
						// failed or throwing registration can restore them.
						final String oldPass=userInfo.getPassword();
						final int oldUID=userInfo.getUID();
						
						// set the values to have a blank UID and have the password be the password in the PasswordField
						userInfo.setPassword(passwordString);
						userInfo.setUID(0);

						try {
							// try to register the user.
							success = peer.registerUser();
							// The busy state is cleared whether registerUser returns or throws; an
							// exception leaves success false, so it is handled as a failure below.
							clearBusyLater();
						}
						catch (Exception e) {
							clearBusyLater();
							e.printStackTrace();
						}
						// The user info is fetched again, and this object is the one whose values
						// are restored on failure and whose UID is shown on success.
						final AuthenticatedUserInfo finalUserInfo = peer.getPeerData().getUserInfo();
						
						if (!success) {
							/* registration failed, set values back to their old values, and 
							   show an error dialog */
							finalUserInfo.setPassword(oldPass);
							finalUserInfo.setUID(oldUID);
							
							// Hiding the dialog and showing the message run together on the event
							// thread; invokeAndWait keeps this pool thread waiting until the user
							// dismisses the message.
							Runnable r = new Runnable () {
								public void run () {
									hide();
									JOptionPane.showMessageDialog(preferencesFrame,localization.getString(FAILURE_DIALOG_TEXT_RESOURCE),
																  localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
																  JOptionPane.ERROR_MESSAGE);
								}
							};
							try {
								SwingUtilities.invokeAndWait(r);
							}
							catch (Exception aw) {
								
							}
						} else {
							/* registration succeded, show a dialog */
							Runnable r = new Runnable () {
								public void run () {
									hide();
									// The UID is passed to MessageFormat as a String, so it
									// appears as plain digits, for example "1234" rather than
									// "1,234".
									JOptionPane.showMessageDialog(preferencesFrame,
																  MessageFormat.format(
																		  localization.getString(SUCCESS_DIALOG_TEXT_RESOURCE),
																		  new String[]{String.valueOf(finalUserInfo.getUID())}),
																  localization.getString(SUCCESS_DIALOG_TITLE_RESOURCE),
																  JOptionPane.INFORMATION_MESSAGE);
								}};
							try {
								SwingUtilities.invokeAndWait(r);
							}
							catch (Exception aw) {
								
							}
						} 
									
						
					}
				};
				try {
					preferencesFrame.getThreadPool().enqueueTask(task);
				} catch (Exception e) {
                
				}
			}
		}
	}


	//
	// ===================================================================== Public Methods
	//

    public void resetControls()
    {
		// Nothing in this class calls this method, so the entries persist across hiding and
		// showing the dialog unless something else calls it.
		password1.setText("");
		password2.setText("");
		password1.grabFocus();
    }


	//
	// ===================================================================== Public Accessors
	//

    public String getLastAction() { return lastAction; }


	//
	// ===================================================================== Private Helpers
	//

    protected void setBusy(boolean busyFlag)
    {
        // Volatile so that any thread reading this flag sees the latest value.
        this.busyFlag = busyFlag;
        
        // Busy mode puts in the busy title and shows the glass pane with its wait cursor over the
        // content; idle mode restores the normal title and hides the pane.
        if (busyFlag)
        {
            setTitle(localization.getString(BUSY_TITLE_RESOURCE));
            getGlassPane().setVisible(true);
        }
        else
        {
            setTitle(localization.getString(TITLE_RESOURCE));
            getGlassPane().setVisible(false);
        }

        invalidate();
        // The sync call flushes pending drawing to the display, so the title and cursor change
        // appears without delay.
        getToolkit().sync();
    }

    /**
     * Used by the background task, which runs off the event thread; invokeLater queues
     * setBusy(false) onto the event thread and returns at once.
     */
    private void clearBusyLater()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { setBusy(false); }
        });
    }
}
