package soba.gui;

import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.networking.Peer;
import dali.prefs.AuthenticatedUserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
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
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * A class defining a simple dialog box which asks users for the existing
 * password and a new password. When the user actually submits a new password,
 * the class checks the new password and invokes the
 * <code>changePassword()</code> method on the networking <code>Peer</code>.
 * <p>
 * This is a simple utility class which must be used by the
 * <code>PreferencesFrame</code> when it wishes to let the users invoke the
 * <code>changePassword()</code> method on the DALi <code>Peer</code>. The
 * class simply presents a simple <code>JDialog</code> to the user and nothing
 * more. As such, it makes no notion of whether or not users are already logged
 * in to the DALi network, or whether or not password changing is currently
 * allowed. In order to make the networking framework do the scary
 * <code>changePassword()</code> interaction, the class relies on the
 * <code>PreferencesFrame</code> to tell it stuff when it needs to call
 * <code>changePassword()</code>. Thus, before showing itself to the user, this
 * class' <code>resetControls()</code> method must be invoked. After the user
 * dismisses the dialog, the <code>PreferencesFrame</code> can then inspect
 * the result of the user's interaction, along with the last action they
 * performed, via the <code>wasSuccessful()</code> and <code>getLastAction()
 * </code> methods.
 * <p>
 * For obvious reasons, the <code>ChangePasswordDialog</code> prevents the
 * <code>PreferencesFrame</code> from doing any other useful (er, atrociously
 * evil) things while it is busy invoking <code>changePassword()</code> on the
 * <code>Peer</code> via a task on the frame's thread pool. The dialog disables
 * user interaction with both itself and with the <code>PreferencesFrame</code>
 * by locking onto the glass pane and changing labels and mouse cursors as
 * appropriate. Thus, when the password change task is actually performed,
 * the use cannot once again open up the password changing dialog, etc.
 *
 * @see soba.gui.PreferencesFrame
 * @see soba.gui.InfoTabModel
 *
 */
public class ChangePasswordDialog extends JDialog implements ActionListener {

	
	public static final String TITLE_RESOURCE = "ChangePasswordTitle";
	public static final String BUSY_TITLE_RESOURCE = "ChangePasswordBusyTitle";      
       // Retrieved from the 'PreferencesLocalization' resource bundle, this is 
       // the title displayed on the top of the frame
       
	public static final String BUTTON_ORDERING_RESOURCE =  "ButtonOrdering";        
       // Provides hints on where to put the dialog's buttons
       
	public static final String  DIALOG_TEXT_RESOURCE = "ChangePasswordText"; 	
       // This is the dialog's main text in the dialog box
       
	public static final String  DALI_ID_RESOURCE = "DALiID"; 
       
	public static final String  OLD_PASSWORD_RESOURCE = "OldPassword";
       // Provides a logical name to be associated to our old password text field
       
	public static final String  NEW_PASSWORD_RESOURCE = "NewPassword";
       // Provides a logical name to be associated to our new password text field
       
	public static final String  CANCEL_BUTTON_RESOURCE = "CancelButton";
       // Resource for the "Cancel" button
       
	public static final String  CHANGE_PASSWORD_BUTTON_RESOURCE = "ChangePasswordButton";
       // Resource for the "Change Password" button
       
	public static final String  FAILURE_DIALOG_TEXT_RESOURCE = "ChangePasswordFailureText"; 
       // Resource for a message dialog box when password-change fails
       
	public static final String  SUCCESS_DIALOG_TITLE_RESOURCE = "ChangePasswordSuccessTitle"; 
       // Resource for a message dialog box when password-change succeeds
       
	public static final String  SUCCESS_DIALOG_TEXT_RESOURCE = "ChangePasswordSuccessText"; 
       // Resource for a message dialog box when password-change succeeds

	public static final String  INVALID_OLD_PASSWORD_DIALOG_TEXT_RESOURCE = "InvalidOldPasswordError"; 
       // Resource for a message dialog box when old password is invalid

	public static final String  UNMATCHED_NEW_PASSWORD_DIALOG_TEXT_RESOURCE = "UnmatchedNewPasswordError"; 
       // Resource for error displayed when new passwords don't match

	public static final String  NEW_PASSWORD_LENGTH_DIALOG_TEXT_RESOURCE = "NewPasswordLengthError"; 
       // Resource for error displayed when new passwords are too short
       
	public static final String  ERROR_DIALOG_TITLE_RESOURCE = "ErrorDialogTitle"; 
       // Resource for title of the error dialog boxes
       
	public static final String CANCEL_COMMAND = "Cancel"; 
	public static final String CHANGE_PASSWORD_COMMAND = "Change Password"; 
	private PreferencesFrame preferencesFrame;
	private JPasswordField oldPassword;
	private JPasswordField newPassword1;
	private JPasswordField newPassword2;
	private JButton cancel;
	private JButton changePassword;
	private ResourceBundle localization;
	private boolean successful = false;
	private String lastAction;
	private volatile boolean busyFlag = false;
	 

	/**
	 * Creates the dialog.
	 * 
	 * @param preferencesFrame The preferences frame to which this dialog is
     *                         associated. This parameter must not be null!
     */
	 
	public ChangePasswordDialog(PreferencesFrame preferencesFrame) {
		// Modal dialog owned by a new hidden JFrame rather than by the preferences frame, so
		// show() blocks its caller until the dialog is hidden.
		super (new JFrame(), true);

		this.preferencesFrame = preferencesFrame;
		// getString on this bundle throws MissingResourceException for any key below that the
		// bundle lacks, so every *_RESOURCE key used here must exist in it.
		localization = ResourceBundle.getBundle(
		                 "soba.gui.PreferencesLocalization", Locale.getDefault()
		               );
		setTitle (localization.getString(TITLE_RESOURCE));
		setResizable (false);
		getRootPane().setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
		getContentPane().setLayout (new BorderLayout());
		Container contentBox = Box.createVerticalBox();
		Container titleRow = Box.createHorizontalBox();
		titleRow.add(Box.createHorizontalGlue());
		titleRow.add(
		   new JLabel (localization.getString(DIALOG_TEXT_RESOURCE), JLabel.CENTER)
		);
		titleRow.add (Box.createHorizontalGlue());
		contentBox.add (titleRow);
		contentBox.add(Box.createVerticalStrut(10));
		Container oldPasswordRow = Box.createHorizontalBox();
		oldPasswordRow.add(
			new JLabel(localization.getString(OLD_PASSWORD_RESOURCE), JLabel.LEFT)
		);
		oldPasswordRow.add(Box.createHorizontalGlue());
		contentBox.add(oldPasswordRow);
		contentBox.add(Box.createVerticalStrut(5));
		oldPassword = new JPasswordField();
		contentBox.add (oldPassword);
		contentBox.add (Box.createVerticalStrut(10));
		Container newPasswordRow = Box.createHorizontalBox();
		newPasswordRow.add(
		    new JLabel(localization.getString(NEW_PASSWORD_RESOURCE), JLabel.LEFT)
		);
		newPasswordRow.add(Box.createHorizontalGlue());
		contentBox.add(newPasswordRow);
		contentBox.add(Box.createVerticalStrut(5));
		newPassword1 = new JPasswordField();
		contentBox.add (newPassword1);
		contentBox.add (Box.createVerticalStrut(10));
		newPassword2 = new JPasswordField();
		contentBox.add (newPassword2);
		contentBox.add (Box.createVerticalStrut(20));
		cancel = new JButton (localization.getString(CANCEL_BUTTON_RESOURCE));
		cancel.setActionCommand (CANCEL_COMMAND);
		cancel.addActionListener (this);
		changePassword = 
		  new JButton (localization.getString(CHANGE_PASSWORD_BUTTON_RESOURCE));
		changePassword.setActionCommand (CHANGE_PASSWORD_COMMAND);
		changePassword.addActionListener (this);
		// As the default button, pressing Enter in any of the password fields triggers the change,
		// just like clicking it.
		changePassword.setDefaultCapable (true);
		getRootPane().setDefaultButton (changePassword);
		Container buttonRow = Box.createHorizontalBox();
		buttonRow.add (Box.createHorizontalGlue());
		// Only the value "Windows" (any case) puts Change Password before Cancel; any other value
		// puts Cancel first.
		if (localization.getString(
		      BUTTON_ORDERING_RESOURCE).equalsIgnoreCase("Windows")
		   ) 
		{
			buttonRow.add (changePassword);
			buttonRow.add (Box.createHorizontalStrut(10));
			buttonRow.add (cancel);
		} else {
			buttonRow.add (cancel);
			buttonRow.add (Box.createHorizontalStrut(10));
			buttonRow.add (changePassword);
		}
		buttonRow.add (Box.createHorizontalGlue());
		// Both buttons take the preferred size of the wider one, so they look alike. Setting the
		// maximum size too stops the horizontal box from stretching them.
		Dimension preferredSize = cancel.getPreferredSize();
		if (changePassword.getPreferredSize().width > preferredSize.width) {
			preferredSize = changePassword.getPreferredSize();
		}
		changePassword.setPreferredSize (preferredSize);
		changePassword.setMaximumSize (preferredSize);
		cancel.setPreferredSize (preferredSize);
		cancel.setMaximumSize (preferredSize);
		contentBox.add (buttonRow);
		getContentPane().add (contentBox, BorderLayout.CENTER);
		getRootPane().setDoubleBuffered (false);
		// Empty listeners on the glass pane swallow input while busy
		getGlassPane().addMouseListener(
		    new MouseAdapter () {                                          } 
		);
		getGlassPane().addKeyListener(         
		    new KeyAdapter() {                                             } 
		);
		// The wait cursor and the swallowing listeners only take effect while setBusy(true) keeps
		// the glass pane visible.
		getGlassPane().setCursor(
		   Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
		);
		// Starts in the idle state with the normal title and the glass pane hidden. getGraphics()
		// is still null here, so nothing is painted.
		setBusy (false);
		pack();
	}
	
	 /**
      * This method is invoked when any of the buttons on the dialog box are 
      * clicked. If the source of the event is the cancel button, 
      * then the dialog box is hidden and no action is taken. However, when
      * the password change button is pressed, the method will disable the
      * dialog box by locking onto the glass pane and changing mouse cursors
      * and labels to indicate that the task is busy, and then enqueues a
      * task on the preferences frame's thread pool which performs the
      * password change and reports the result.
      * <p>
      * Synchronized to prevent multiple button-click events from causing the
      * method to run simultaneously.
      *
      * @param event This is the <code>ActionEvent</code> to handle.
      *
      */

	public synchronized void actionPerformed (ActionEvent event) {
	 	
		// Recorded before any validation, so getLastAction() reports "Change Password" even when
		// the entry is rejected below and the dialog stays open.
		lastAction = event.getActionCommand (); 
		if (lastAction.equals (CANCEL_COMMAND)) {
			// Cancel leaves successful untouched, so wasSuccessful() still reports the previous
			// attempt.
			hide();
		} else if (lastAction.equals (CHANGE_PASSWORD_COMMAND)) {
			// Enter in a password field still reaches the default button while busy.
			if (busyFlag) {
				return;
			}
			// A mismatch or a short password shows an error and returns with the dialog still open
			// and idle. No task is queued.
			final String newPasswordString  = new String(newPassword1.getPassword());
			if (!newPasswordString.equals(new String(newPassword2.getPassword()))) {
				JOptionPane.showMessageDialog (
				    this, 
				    localization.getString(UNMATCHED_NEW_PASSWORD_DIALOG_TEXT_RESOURCE),
                                    localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                    JOptionPane.ERROR_MESSAGE
                                );
                         return;
                    }
                    
                    // Needs at least 4 characters: "abcd" passes, "abc" is rejected. This runs
                    // after the match test, so a mismatch error takes priority.
                    if (newPasswordString.length() < 4) {
                    	JOptionPane.showMessageDialog (
                                this,
                                localization.getString(NEW_PASSWORD_LENGTH_DIALOG_TEXT_RESOURCE),
                                localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                JOptionPane.ERROR_MESSAGE
                            );
                         return;
                    }
                    // Made busy before the task is queued, so the glass pane swallows further
                    // clicks and a second change cannot be started while one is pending.
                    setBusy (true);
                    // These field initializers run here, on the event thread, when the task is
                    // built, not when the pool runs it. They capture the typed old password and
                    // the stored password as it was before the attempt, used below to restore it.
                    Runnable task = new Runnable () {
                    	String oldPasswordString = 
                               new String(oldPassword.getPassword());
                        Peer peer = preferencesFrame.getNetworkingPeer();
                        AuthenticatedUserInfo userInfo = 
                                peer.getPeerData().getUserInfo();
                        String oldUserInfoPasswordString = 
                               userInfo.getPassword();
                        Runnable idle = new Runnable () {
                        	public void run () { setBusy (false); }
                        };
                        
                        public void run() {
                        	Thread.yield();
                        	// The typed old password replaces the stored one for the duration of
                        	// the call. Each failure path below puts the snapshot back.
                        	userInfo.setPassword (oldPasswordString);
                                // Reset so that an exception leaves the attempt marked as failed.
                                successful = false;
                                try {
                                	successful = peer.changePassword(newPasswordString);
                                        SwingUtilities.invokeLater (idle);
                                } catch (InvalidUIDException ex) {
                                	SwingUtilities.invokeLater (idle);
                                } catch (InvalidPasswordException exc) {
                                	SwingUtilities.invokeLater (idle); 
                                	userInfo.setPassword(oldUserInfoPasswordString);
                                	Runnable showInvalidOldPassword = new Runnable() {                        		
                                            public void run() {
                                            	hide();
                                            	JOptionPane.showMessageDialog (
                                                    preferencesFrame,
                                                    localization.getString(INVALID_OLD_PASSWORD_DIALOG_TEXT_RESOURCE),
                                                    localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                                    JOptionPane.ERROR_MESSAGE
                                                 );
                                            }             
                                    	};
                                    	try {
                                    		// Hiding and the message box run on the event thread.
                                    		// The pool thread waits here until the user dismisses
                                    		// the modal message.
                                    		SwingUtilities.invokeAndWait (showInvalidOldPassword);
                                    	} catch (Exception e) {
                                    	}                                       
                                        return;
                                }
                                
                                // Reached when changePassword returned false or threw
                                // InvalidUIDException.
                                if (!successful) { 
                                	userInfo.setPassword(oldUserInfoPasswordString);
                                	Runnable showFailure = new Runnable() {                        		
                                            public void run() {
                                            	hide();
                                            	JOptionPane.showMessageDialog (
                                                    preferencesFrame,
                                                    localization.getString(FAILURE_DIALOG_TEXT_RESOURCE),
                                                    localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                                                    JOptionPane.ERROR_MESSAGE
                                                 );
                                            }             
                                    	};
                                    	try {
                                    		SwingUtilities.invokeAndWait (showFailure);
                                    	} catch (Exception e) {
                                    	} 
                                } else {
                                	Runnable showSuccess = new Runnable() {                        		
                                            public void run() {
                                            	hide();
                                            	JOptionPane.showMessageDialog (
                                                    preferencesFrame,
                                                    localization.getString(SUCCESS_DIALOG_TEXT_RESOURCE),
                                                    localization.getString(SUCCESS_DIALOG_TITLE_RESOURCE),
                                                    JOptionPane.INFORMATION_MESSAGE
                                                 );
                                            }             
                                    	};
                                    	try {
                                    		SwingUtilities.invokeAndWait (showSuccess);
                                    	} catch (Exception e) {
                                    	}                                      
                                }
                          }
                   };
                   try {
                   	 // The task runs later on a pool thread, and actionPerformed returns while the
                   	 // dialog stays busy.
                   	 preferencesFrame.getThreadPool().enqueueTask (task);
                   } catch (Exception e) {
                   }
          }
	}
	
	/**
      * Returns <code>true</code> if and only if the last password change
      * operation succeeded.
      *
      * @return <code>true</code> if the last password change operation
      *         succeeded.
      */
      
	public boolean wasSuccessful () { return successful; }
	
	/**
      * Clears the password controls
      */
      
	public void resetControls () { 
		// Clears all three fields so no earlier entry is shown again, then puts focus on the
		// old-password field.
		oldPassword.setText ("");
		newPassword1.setText ("");
		newPassword2.setText ("");
		oldPassword.grabFocus ();
	}
	
	/**
      * Returns the last action the user performed.
      *
      * @return Returns <code>"Cancel"</code> if the last button pressed was
      *         the cancel button, <code>"Change Password"</code> if the last
      *         button pressed was the "Change Password" button or
      *         <code>null</code> if no buttons have been pressed
      */

	public String getLastAction () { return lastAction; }
	
	/**
      * This method is responsible for updating the title and glass pane
      * whenever the dialog performs a password change operation. When this
      * method is invoked with a <code>true</code> parameter, the method will 
      * lock the glass pane and set a wait cursor over this dialog, and will
      * also disable user input to the dialog so users cannot perform any 
      * useful things. When the method is invoked with <code>false</code> as 
      * its parameter, the method will simply enable user input once again
      * and remove the wait cursor.
      * <p>
      * Synchronized to prevent multiple threads from setting and testing the
      * busy state of the dialog box simultaenously.
      *
      * @param busyFlag The new busy state for this object. If <code>true</code>, all
      *          regular user interaction is suppressed. If <code>false</code>,
      *          then user interaction is enabled once again.
      */
 
	protected synchronized void setBusy (boolean busyFlag) {          
		// Called from the event thread and from the pool task. Because it is synchronized, the
		// pool thread waits while actionPerformed still holds the monitor.
		this.busyFlag = busyFlag;
		Graphics graphics;
		if (busyFlag) {
			setTitle (localization.getString (BUSY_TITLE_RESOURCE));
			// Showing the glass pane puts the wait cursor and the empty listeners over the whole
			// content area.
			getGlassPane().setVisible(true);
		} else {
			setTitle (localization.getString (TITLE_RESOURCE));
			getGlassPane().setVisible(false);
		}
		// Painted directly because a call from actionPerformed would otherwise not repaint until
		// the handler returned. getGraphics() is null while the dialog is not displayable, so
		// painting is skipped then.
		invalidate();
		graphics = getGraphics();
		if (graphics != null) {
			update (graphics);
			paint(graphics);
		}
		// Flushes pending drawing so the title and cursor change shows at once.
		getToolkit().sync();
	}

	
	
}
