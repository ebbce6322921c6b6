package soba.gui;

import dali.networking.InvalidUIDException;
import dali.prefs.UserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NeighborInfoDialog
	extends JDialog
	implements ActionListener
{
	public static final String TITLE_RESOURCE = "NeighborInfoTitle";
	public static final String BUSY_TITLE_RESOURCE = "NeighborInfoBusyTitle";
	public static final String BUTTON_ORDERING_RESOURCE = "ButtonOrdering";
	public static final String NICKNAME_RESOURCE = "Nickname";
	public static final String FIRST_NAME_RESOURCE = "FirstName";
	public static final String LAST_NAME_RESOURCE = "LastName";
	public static final String EMAIL_RESOURCE = "Email";
	public static final String CITY_RESOURCE = "City";
	public static final String STATE_RESOURCE = "State";
	public static final String COUNTRY_RESOURCE = "Country";
	public static final String OK_BUTTON_RESOURCE = "OKButton";
	public static final String UPDATE_FROM_SERVER_BUTTON_RESOURCE = "UpdateFromServerButton";
	public static final String NETWORKING_UPDATE_RESOURCE = "NetworkingUpdateFromServer";
	public static final String FAILURE_DIALOG_TEXT_RESOURCE = "NeighborInfoFailureText";
	public static final String NONEXISTENT_NEIGHBOR_DIALOG_TEXT_RESOURCE = "NonexistentNeighborText";
	public static final String ERROR_DIALOG_TITLE_RESOURCE = "ErrorDialogTitle";

	public static final String OK_COMMAND = "OK";
	public static final String UPDATE_FROM_SERVER_COMMAND = "Update From Server";

	private PreferencesFrame preferencesFrame;
	private UnfocusableField nickname, email, firstName, lastName, city, state, country;
	private JButton okButton, updateFromServer;
	private ResourceBundle localization;
	private UserInfo userInfo;
	private int uid;
	private volatile boolean networkError;
	private volatile boolean busyFlag = false;

	public NeighborInfoDialog(PreferencesFrame preferencesFrame) {
		// The dialog is modal and owned by a new hidden frame rather than by preferencesFrame.
		super(new JFrame(), true);
		this.preferencesFrame = preferencesFrame;

		localization = ResourceBundle.getBundle("soba.gui.PreferencesLocalization", Locale.getDefault());
		setResizable(false); // fixed size window
		getRootPane().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); // add padding around the edges

		// get the content pane for the frame
		getContentPane().setLayout(new BorderLayout()); // the layout manage of this pane is a border layout. No gaps.

		Container contentBox = Box.createVerticalBox(); // the above box arranges everything vertically

		// Nickname, E-mail
			Container nicknamePanel = new JPanel(new GridLayout(2, 2, 10, 0), true); // a panel to hold labels and text fields for nick and email. 10 pixels of horizontal space between columns
			{
				JLabel nicknameLabel = new JLabel();
				nicknameLabel.setText(localization.getString(NICKNAME_RESOURCE));
				nicknameLabel.setHorizontalAlignment(SwingConstants.LEFT);
				nicknamePanel.add(nicknameLabel);

				JLabel emailLabel = new JLabel();
				emailLabel.setText(localization.getString(EMAIL_RESOURCE));
				emailLabel.setHorizontalAlignment(SwingConstants.LEFT);
				nicknamePanel.add(emailLabel);

				nickname = new UnfocusableField(); // this field cannot ever gain focus. It prevents the user from mucking around with UserInfo data in the text fields
				nickname.setEditable(false);
				nicknamePanel.add(nickname);

				email = new UnfocusableField(); // ditto
				email.setEditable(false);
				nicknamePanel.add(email);
			}
			contentBox.add(nicknamePanel);

			contentBox.add(Box.createVerticalStrut(5)); // put 5 pixels of space between the nickname/email panel and the upcoming first/last name panel

		// first/last name
			Container namePanel = new JPanel(new GridLayout(2, 2, 10, 0), true); // this panel holds labels and text fields for first/last names
			{
				JLabel firstNameLabel = new JLabel();
				firstNameLabel.setText(localization.getString(FIRST_NAME_RESOURCE));
				firstNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
				namePanel.add(firstNameLabel);

				JLabel lastNameLabel = new JLabel();
				lastNameLabel.setText(localization.getString(LAST_NAME_RESOURCE));
				lastNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
				namePanel.add(lastNameLabel);

				firstName = new UnfocusableField(); // ditto as above
				firstName.setEditable(false);
				namePanel.add(firstName);

				lastName = new UnfocusableField();
				lastName.setEditable(false);
				namePanel.add(lastName);
			}
			contentBox.add(namePanel);

			contentBox.add(Box.createVerticalStrut(5));

		// city/state
			Container locationPanel = new JPanel(new GridLayout(2, 2, 10, 0), true);
			{
				JLabel cityLabel = new JLabel();
				cityLabel.setText(localization.getString(CITY_RESOURCE));
				cityLabel.setHorizontalAlignment(SwingConstants.LEFT);
				locationPanel.add(cityLabel);

				JLabel stateLabel = new JLabel();
				stateLabel.setText(localization.getString(STATE_RESOURCE));
				stateLabel.setHorizontalAlignment(SwingConstants.LEFT);
				locationPanel.add(stateLabel);

				city = new UnfocusableField();
				city.setEditable(false);
				locationPanel.add(city);

				state = new UnfocusableField();
				state.setEditable(false);
				locationPanel.add(state);
			}
			contentBox.add(locationPanel);

			contentBox.add(Box.createVerticalStrut(5));

		// country
			Container countryPanel = new JPanel(new GridLayout(2, 2, 10, 0), true);
			{
				JLabel countryLabel = new JLabel();
				countryLabel.setText(localization.getString(COUNTRY_RESOURCE));
				countryLabel.setHorizontalAlignment(SwingConstants.LEFT);
				countryPanel.add(countryLabel);

				// this next line serves as a spacer. I want the country text field to be directly below the city text field--i.e. in the same column. If I have a 2-column grid layout
				// but don't put anything in the second column, the country text field will take up the whole panel--which what I don't want. So to get things to line up, I add an invisible spacer component.
				// the component is an invisible horizontal strut of width 1 pixel.
				countryPanel.add(Box.createHorizontalStrut(1));

				country = new UnfocusableField();
				country.setEditable(false);
				countryPanel.add(country);
			}
			contentBox.add(countryPanel);

			contentBox.add(Box.createVerticalStrut(20));

		// okay / update from server button
			okButton = new JButton(localization.getString(OK_BUTTON_RESOURCE));
			// actionPerformed matches on these command strings, so the constants and the commands
			// set here must stay equal.
			okButton.setActionCommand(OK_COMMAND);
			okButton.addActionListener(this);
			okButton.setDefaultCapable(true);
			getRootPane().setDefaultButton(okButton);

			updateFromServer = new JButton(localization.getString(UPDATE_FROM_SERVER_BUTTON_RESOURCE));
			updateFromServer.setActionCommand(UPDATE_FROM_SERVER_COMMAND);
			updateFromServer.addActionListener(this);

			Container buttonPanel = Box.createHorizontalBox();

			buttonPanel.add(Box.createHorizontalGlue());
			// Any value of ButtonOrdering other than "Windows", in any case, puts OK on the right.
			if (localization.getString(BUTTON_ORDERING_RESOURCE).equalsIgnoreCase("Windows")) { // in the Windows world, the OK button goes on the left
				buttonPanel.add(okButton);
				buttonPanel.add(Box.createHorizontalStrut(10));
				buttonPanel.add(updateFromServer);
			} else { // in the rest of the world, the OK button goes on the right
				buttonPanel.add(updateFromServer);
				buttonPanel.add(Box.createHorizontalStrut(10));
				buttonPanel.add(okButton);
			}
			buttonPanel.add(Box.createHorizontalGlue());
			// Both buttons get the wider of the two preferred widths, for example 60 and 140 both
			// become 140.
			Dimension preferredSize = okButton.getPreferredSize(); // this next block makes sure both buttons have the same size
			if (updateFromServer.getPreferredSize().width > preferredSize.width)
				preferredSize = updateFromServer.getPreferredSize();
			updateFromServer.setPreferredSize(preferredSize);
			// The maximum size is capped too, because the horizontal box would otherwise stretch
			// the buttons.
			updateFromServer.setMaximumSize(preferredSize);
			okButton.setPreferredSize(preferredSize);
			okButton.setMaximumSize(preferredSize);

		contentBox.add(buttonPanel);

		getContentPane().add(contentBox, BorderLayout.CENTER); // we're one big content box, so there's only one actual entity in the content pane
		
		// The glass pane is shown and hidden around each server request, and double buffering is
		// turned off for that reason.
		getRootPane().setDoubleBuffered(false); // if we don't double-buffer, the user will see the glass pane "flickering" in and out when messages are sent/received.

		// An empty listener is enough to make the glass pane consume mouse events, so while it is
		// visible, clicks never reach the fields or buttons beneath it.
		getGlassPane().addMouseListener(new MouseAdapter() {}); // prevent mouse clicks from passing to underlying components...
		getGlassPane().addKeyListener(new KeyAdapter() {}); // prevent keys from going to the overlying control
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // change mouse cursor to WAIT cursor

		// This hides the glass pane at startup. Because userInfo is still null, the title is not
		// set here.
		setBusy(false); // make sure UI is set correctly
		pack(); // sizes the window
	}

	public synchronized void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();

		if (actionCommand.equals(OK_COMMAND)) {
			hide();
		} else if (actionCommand.equals(UPDATE_FROM_SERVER_COMMAND)) {
			// If the user declines to go online, no task is queued and the dialog never enters the
			// busy state.
			if (!preferencesFrame.promptForNetworking(localization.getString(NETWORKING_UPDATE_RESOURCE))) // prompt the user to go online if not already
				return; // if the user decides not to, just return

			setBusy(true);
			Runnable updateTask = new Runnable() {
				boolean result = false;
				public void run() {
					// Yielding gives the event thread a chance to show the busy title and glass
					// pane before the query starts.
					Thread.yield();

					try {
						// The flag is cleared before each attempt, so getNetworkError reports only
						// the latest update.
						networkError = false;
						result = updateUserInfo();
						setBusyLater(false);
					} catch (InvalidUIDException e) {
						setBusyLater(false);

						Runnable noSuchNeighborTask = new Runnable() {
							public void run() {
								NeighborInfoDialog.this.hide();
								JOptionPane.showMessageDialog(preferencesFrame, MessageFormat.format(NeighborInfoDialog.this.localization.getString(NONEXISTENT_NEIGHBOR_DIALOG_TEXT_RESOURCE), new String[] { String.valueOf(uid) }), NeighborInfoDialog.this.localization.getString(ERROR_DIALOG_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE);
							}
						};

						try {
							// invokeAndWait blocks this pool thread until the error message is
							// dismissed, and only then is userInfo cleared.
							SwingUtilities.invokeAndWait(noSuchNeighborTask);
						} catch (Exception e2) {
						}

						// The stale info is dropped so that it is not shown for a UID the server
						// rejected.
						userInfo = null;
						return;
					}

					// setBusy(false) was already queued in the try block, so the glass pane is gone
					// before the failure message appears.
					if (!result) {
						networkError = true;

						Runnable failureTask = new Runnable() {
							public void run() {
								NeighborInfoDialog.this.hide();
								JOptionPane.showMessageDialog(preferencesFrame, localization.getString(FAILURE_DIALOG_TEXT_RESOURCE), localization.getString(ERROR_DIALOG_TITLE_RESOURCE), JOptionPane.ERROR_MESSAGE); // show the window with an error message when update is complete
							}
						};

						try {
							SwingUtilities.invokeAndWait(failureTask);
						} catch (Exception e) {
						}
					}
				}
			};

			try {
				preferencesFrame.getThreadPool().enqueueTask(updateTask);
			} catch (Exception e) {
				setBusy(false);
			}
		}
	}

	public synchronized void setUID(int uid) {
		this.uid = uid;
		// Stale info for another UID is dropped so the fields never show one neighbor under
		// another neighbor's title.
		if ((userInfo != null) && (userInfo.getUID() != uid)) // if the userinfo currently doesn't match the UID, then set the userinfo to null
			userInfo = null;

		// The UID goes through String.valueOf so MessageFormat treats it as text, with no locale
		// grouping: 12345 shows as "12345", not "12,345".
		setTitle(MessageFormat.format(localization.getString(TITLE_RESOURCE), new String[] { String.valueOf(uid) })); // update title

		updateControls();
	}

	public synchronized int getUID() {
		return uid;
	}

	public synchronized void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		// A null argument keeps the previous uid, so the title still names that UID while the
		// fields are blanked.
		if (userInfo != null)
			uid = userInfo.getUID();

		setTitle(MessageFormat.format(localization.getString(TITLE_RESOURCE), new String[] { String.valueOf(uid) })); // update title

		updateControls();
	}

	public synchronized UserInfo getUserInfo() {
		return userInfo;
	}

	public synchronized boolean getNetworkError() {
		return networkError;
	}
	
	public boolean updateUserInfo() throws InvalidUIDException { // update the userInfo from the server. Returns success/failure
		// This method does not hold the dialog's lock during the server query, so setUID, setUserInfo,
		// updateControls and button handling are not blocked while the query runs.
		UserInfo userInfo = preferencesFrame.getNetworkingPeer().queryDatabaseByUID(getUID());
		// A null reply counts as failure and leaves the current userInfo and fields untouched.
		if (userInfo != null) {
			synchronized (this) {
				this.userInfo = userInfo;
			}
			if (SwingUtilities.isEventDispatchThread())
				updateControls(); // update controls immediately
			else
				SwingUtilities.invokeLater(new Runnable() { public void run() { updateControls(); } });
			return true;
		} else {
			return false;
		}
	}

	public synchronized void updateControls() { // update the GUI controls from the UserInfo
		// Empty strings are used so that every field is cleared, and no field keeps a value from
		// an earlier neighbor.
		if (userInfo == null) { // if the userInfo is null, then set all of the controls to empty
			nickname.setText("");
			email.setText("");
			firstName.setText("");
			lastName.setText("");
			city.setText("");
			state.setText("");
			country.setText("");
		} else {
			// otherwise, set all of the controls to the fields of userInfo
			nickname.setText(userInfo.getNickname());
			email.setText(userInfo.getEmail());
			firstName.setText(userInfo.getFirstName());
			lastName.setText(userInfo.getLastName());
			city.setText(userInfo.getCity());
			state.setText(userInfo.getState());
			country.setText(userInfo.getCountry());
		}
	}

	private void setBusyLater(final boolean busyFlag) {
		SwingUtilities.invokeLater(new Runnable() { public void run() { setBusy(busyFlag); } });
	}

	protected synchronized void setBusy(boolean busyFlag) { // change the state of the dialog to busy (when a message is being sent/received), or not busy (when it isn't)
		this.busyFlag = busyFlag;
		okButton.setEnabled(!busyFlag);
		updateFromServer.setEnabled(!busyFlag);

		if (busyFlag) {
			setTitle(localization.getString(BUSY_TITLE_RESOURCE));
			getGlassPane().setVisible(true); // make glass pane visible, blocking mouse cursor and key events
		} else {
			// With no userInfo, the title is not reset here, so whatever title was set before
			// stays.
			if (userInfo != null)
				setTitle(MessageFormat.format(localization.getString(TITLE_RESOURCE), new String[] { String.valueOf(userInfo.getUID()) })); // update title
			getGlassPane().setVisible(false);
		}

		invalidate(); // force the window to redraw the changed controls
		getToolkit().sync(); // flush buffers
	}
}
