/*
 * Builds and drives a Swing panel for the local user's account (ID, nickname, account dialogs) and
 * the list of neighbor UIDs, reading and writing the shared preferences held by the
 * PreferencesFrame. User events arrive through actionPerformed, insertUpdate/removeUpdate and
 * valueChanged, which change the preferences and then call updateControls, which redraws buttons
 * and fields, and updateListSelection, which rebuilds the neighbor list. The displayed list
 * strings are mapped back to UIDs through neighborStringToIntegerMap, so a string must have passed
 * through updateListSelection before remove or get-info can resolve it. Adding a neighbor runs a
 * lookup on the frame's thread pool and returns to the event thread with invokeLater. Listeners
 * are only attached by setBusy(false), which the constructor calls last.
 */
package soba.gui;

import dali.networking.InvalidUIDException;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.PeerData;
import dali.prefs.UserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import soba.prefs.V0Preferences;

/**
 * One object serves as action, document and list-selection listener for all its own controls,
 * which is what lets setBusy attach and detach it as a single unit.
 */
public class AccountPanel
    extends JPanel implements ActionListener, DocumentListener, ListSelectionListener {

  /**
   * Keys looked up in the localization bundle for labels, borders and titles;
   * ResourceBundle.getString throws MissingResourceException if a key is absent from the bundle.
   */
  public static final String DALI_ID_RESOURCE = "DALiID";
  public static final String NOT_YET_ASSIGNED_RESOURCE = "NotYetAssigned";
  public static final String NICKNAME_RESOURCE = "Nickname";
  public static final String CREATE_ACCOUNT_RESOURCE = "CreateAccount";
  public static final String IMPORT_ACCOUNT_RESOURCE = "ImportAccount";
  public static final String CHANGE_PASSWORD_RESOURCE = "ChangePassword";
  public static final String ADD_RESOURCE = "Add";
  public static final String REMOVE_RESOURCE = "Remove";
  public static final String GET_INFO_RESOURCE = "GetInfo";
  public static final String RANDOM_NEIGHBORS_RESOURCE = "RandomNeighbors";
  public static final String LOCAL_NEIGHBORS_RESOURCE = "LocalNeighbors";
  public static final String NEIGHBOR_TEMPLATE_RESOURCE = "NeighborTemplate";
  public static final String NO_NEIGHBOR_INFO_RESOURCE = "NoNeighborInfo";
  public static final String REGISTRATION_BORDER_RESOURCE = "RegistrationBorder";
  public static final String NEIGHBORS_BORDER_RESOURCE = "NeighborsBorder";

  public static final String ERROR_DIALOG_TITLE_RESOURCE = "ErrorDialogTitle";
  public static final String INVALID_DALI_ID_RESOURCE = "InvalidDALiID";
  public static final String ADD_NEIGHBOR_TITLE_RESOURCE = "AddNeighborTitle";
  public static final String ENTER_DALI_ID_RESOURCE = "EnterDALiID";
  public static final String STATUS_LOOKUP_NEIGHBOR_INFO_RESOURCE = "StatusLookupNeighborInfo";
  public static final String NONEXISTENT_NEIGHBOR_DIALOG_TEXT_RESOURCE = "NonexistentNewNeighborText";
  public static final String NETWORKING_CREATE_ACCOUNT_RESOURCE = "NetworkingCreateAccount";
  public static final String NETWORKING_IMPORT_ACCOUNT_RESOURCE = "NetworkingImportAccount";
  public static final String NETWORKING_CHANGE_PASSWORD_RESOURCE = "NetworkingChangePassword";
  public static final String NO_NICKNAME_TITLE = "NoNickNameTitle";
  public static final String NO_NICKNAME_RESOURCE = "NoNickNameText";

  /**
   * Action commands set on the buttons and checkboxes and compared in actionPerformed; they are
   * fixed strings, independent of the localized button text, so translation never changes
   * dispatch.
   */
  public static final String CREATE_ACCOUNT_COMMAND = "Create New Account";
  public static final String IMPORT_ACCOUNT_COMMAND = "Import Account";
  public static final String CHANGE_PASSWORD_COMMAND = "Change Password";
  public static final String ADD_NEIGHBOR_COMMAND = "Add Neighbor";
  public static final String REMOVE_NEIGHBOR_COMMAND = "Remove Neighbor";
  public static final String GET_NEIGHBOR_INFO_COMMAND = "Get Neighbor Info";
  public static final String RANDOM_NEIGHBORS_COMMAND = "Random Neighbors";
  public static final String LOCAL_NEIGHBORS_COMMAND = "Local Neighbors";

  /**
   *  Constructs an <code>AccountPanel</code>.
   *
   *  @param preferencesFrame a frame of which to ask for updated information
   *  and with which to register access to the Preferences object.
   */
  public AccountPanel(PreferencesFrame preferencesFrame) {
    super();

    /* Initialize data members */
    this.preferencesFrame = preferencesFrame;
    // Filled by updateListSelection with one entry per displayed list string, and read when
    // removing neighbors, showing neighbor info and restoring the selection.
    neighborStringToIntegerMap =
        Collections.synchronizedMap(new HashMap());
    // The bundle is resolved once for the default locale; later locale changes do not affect this
    // panel.
    localization = ResourceBundle.getBundle("soba.gui.PreferencesLocalization", Locale.getDefault());

    /* Set overall panel layout */
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.setLayout(new BorderLayout());

    /* Set up registration controls */
    JPanel registrationPanel = new JPanel(new BorderLayout(), true);

    registrationPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                           BorderFactory.createEmptyBorder(5, 5,
        5, 5)), localization.getString(REGISTRATION_BORDER_RESOURCE)));
    // The 2x2 grid fills row by row, so the two labels form the first row and sit directly above
    // the ID field and the nickname field added next.
    Container registrationFields = new JPanel(new GridLayout(2, 2, 10, 0),
        true);

    JLabel daliIDLabel = new JLabel();
    daliIDLabel.setText(localization.getString(DALI_ID_RESOURCE));
    daliIDLabel.setHorizontalAlignment(SwingConstants.LEFT);
    registrationFields.add(daliIDLabel);

    JLabel nicknameLabel = new JLabel();
    nicknameLabel.setText(localization.getString(NICKNAME_RESOURCE));
    nicknameLabel.setHorizontalAlignment(SwingConstants.LEFT);
    registrationFields.add(nicknameLabel);

    // Not editable; updateControls writes either the numeric UID or the not-yet-assigned text
    // here.
    daliID = new UnfocusableField();
    daliID.setEditable(false);
    registrationFields.add(daliID);

    // Edits are copied into the user info by insertUpdate/removeUpdate once setBusy(false) has
    // attached the document listener.
    nickname = new JTextField();
    registrationFields.add(nickname);

    Container registrationBox = Box.createVerticalBox();
    registrationBox.add(registrationFields);

    registrationBox.add(Box.createVerticalStrut(10));

    Container buttonRow = Box.createHorizontalBox();
    buttonRow.add(Box.createHorizontalGlue());

    createAccount = new JButton(localization.getString(CREATE_ACCOUNT_RESOURCE));
    createAccount.setActionCommand(CREATE_ACCOUNT_COMMAND);
    buttonRow.add(createAccount);

    buttonRow.add(Box.createHorizontalStrut(10));

    importAccount = new JButton(localization.getString(IMPORT_ACCOUNT_RESOURCE));
    importAccount.setActionCommand(IMPORT_ACCOUNT_COMMAND);
    buttonRow.add(importAccount);

    buttonRow.add(Box.createHorizontalStrut(10));

    changePassword = new JButton(localization.getString(CHANGE_PASSWORD_RESOURCE));
    changePassword.setActionCommand(CHANGE_PASSWORD_COMMAND);
    buttonRow.add(changePassword);

    buttonRow.add(Box.createHorizontalGlue());

    // All three buttons take the preferred size of the widest one, and the maximum size is pinned
    // too so the horizontal box cannot stretch them; for widths 120, 110 and 140 every button
    // becomes 140 wide, with the height of the 140-wide button.
    Dimension preferredSize = createAccount.getPreferredSize();

    if (importAccount.getPreferredSize().width > preferredSize.width) {
      preferredSize = importAccount.getPreferredSize();
    }

    if (changePassword.getPreferredSize().width > preferredSize.width) {
      preferredSize = changePassword.getPreferredSize();
    }

    createAccount.setPreferredSize(preferredSize);
    createAccount.setMaximumSize(preferredSize);
    importAccount.setPreferredSize(preferredSize);
    importAccount.setMaximumSize(preferredSize);
    changePassword.setPreferredSize(preferredSize);
    changePassword.setMaximumSize(preferredSize);

    registrationBox.add(buttonRow);
    registrationPanel.add(registrationBox, BorderLayout.CENTER);

    /* Set up neighbor controls */
    JPanel neighborsPanel = new JPanel(new BorderLayout(), true);

    neighborsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)), localization.getString(NEIGHBORS_BORDER_RESOURCE)));

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    Container neighborsRow = new JPanel(layout, true);

    neighborList = new JList();
    neighborList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    neighborListPane = new JScrollPane(neighborList);
    neighborListPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    neighborListPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    neighborsRow.add(neighborListPane);

    constraints.fill = GridBagConstraints.HORIZONTAL;
    // GridBagConstraints.REMAINDER is 0, so this gives -1, which is the value of RELATIVE: the
    // list pane is the next-to-last cell of its row and the button column closes the row.
    constraints.gridwidth = GridBagConstraints.REMAINDER - 1;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    // The component was added to the container without constraints, so the constraints are set
    // here afterwards; GridBagLayout stores a copy, which is why the same constraints object can
    // be changed and reused for the button column.
    layout.addLayoutComponent(neighborListPane, constraints);

    Container neighborButtons = Box.createVerticalBox();

    addNeighbor = new JButton(localization.getString(ADD_RESOURCE));
    addNeighbor.setActionCommand(ADD_NEIGHBOR_COMMAND);
    neighborButtons.add(addNeighbor);

    neighborButtons.add(Box.createVerticalStrut(10));

    removeNeighbor = new JButton(localization.getString(REMOVE_RESOURCE));
    removeNeighbor.setActionCommand(REMOVE_NEIGHBOR_COMMAND);
    neighborButtons.add(removeNeighbor);

    neighborButtons.add(Box.createVerticalStrut(10));

    getNeighborInfo = new JButton(localization.getString(GET_INFO_RESOURCE));
    getNeighborInfo.setActionCommand(GET_NEIGHBOR_INFO_COMMAND);
    neighborButtons.add(getNeighborInfo);

    Dimension neighborButtonSize = addNeighbor.getPreferredSize();

    if (removeNeighbor.getPreferredSize().width > neighborButtonSize.width) {
      neighborButtonSize = removeNeighbor.getPreferredSize();
    }

    if (getNeighborInfo.getPreferredSize().width > neighborButtonSize.width) {
      neighborButtonSize = getNeighborInfo.getPreferredSize();
    }

    addNeighbor.setPreferredSize(neighborButtonSize);
    addNeighbor.setMaximumSize(neighborButtonSize);
    removeNeighbor.setPreferredSize(neighborButtonSize);
    removeNeighbor.setMaximumSize(neighborButtonSize);
    getNeighborInfo.setPreferredSize(neighborButtonSize);
    getNeighborInfo.setMaximumSize(neighborButtonSize);

    neighborsRow.add(neighborButtons);

    constraints.fill = GridBagConstraints.NONE;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 0.0;
    constraints.anchor = GridBagConstraints.CENTER;
    // The left inset puts a 10-pixel gap between the list and the button column.
    constraints.insets = new Insets(0, 10, 0, 0);
    layout.addLayoutComponent(neighborButtons, constraints);

    // The list pane keeps its preferred width but takes the height of the three-button column, so
    // the list is exactly as tall as the buttons beside it.
    Dimension listPaneSize = neighborListPane.getPreferredSize();

    listPaneSize.height = neighborButtons.getPreferredSize().height;
    neighborListPane.setPreferredSize(listPaneSize);

    Container neighborsBox = Box.createVerticalBox();
    neighborsBox.add(neighborsRow);
    neighborsBox.add(Box.createVerticalStrut(10));

    Container randomRow = Box.createHorizontalBox();
    randomNeighbors = new JCheckBox(localization.getString(RANDOM_NEIGHBORS_RESOURCE));
    randomNeighbors.setHorizontalAlignment(SwingConstants.LEFT);
    randomNeighbors.setActionCommand(RANDOM_NEIGHBORS_COMMAND);
    randomRow.add(randomNeighbors);
    randomRow.add(Box.createHorizontalGlue());
    neighborsBox.add(randomRow);

    neighborsBox.add(Box.createVerticalStrut(5));

    Container localRow = Box.createHorizontalBox();
    localNeighbors = new JCheckBox(localization.getString(LOCAL_NEIGHBORS_RESOURCE));
    localNeighbors.setHorizontalAlignment(SwingConstants.LEFT);
    localNeighbors.setActionCommand(LOCAL_NEIGHBORS_COMMAND);
    localRow.add(localNeighbors);
    localRow.add(Box.createHorizontalGlue());
    neighborsBox.add(localRow);

    neighborsPanel.add(neighborsBox, BorderLayout.CENTER);

    Container mainBox = Box.createVerticalBox();
    mainBox.add(registrationPanel);
    mainBox.add(Box.createVerticalStrut(5));
    mainBox.add(neighborsPanel);

    this.add(mainBox, BorderLayout.CENTER);

    // Each dialog is built once and reused; every use calls resetControls before show so values
    // from an earlier use do not carry over.
    newAccountDialog = new NewAccountDialog(preferencesFrame);
    importAccountDialog = new ImportAccountDialog(preferencesFrame);
    changePasswordDialog = new ChangePasswordDialog(preferencesFrame);
    neighborInfoDialog = new NeighborInfoDialog(preferencesFrame);

    // The neighbor info dialog takes the panel's preferred width and its own preferred height.
    Dimension dialogSize = this.getPreferredSize();

    dialogSize.height = neighborInfoDialog.getPreferredSize().height;
    neighborInfoDialog.setSize(dialogSize);

    /* Allow user interaction */

    setBusy(false);
  }

  /**
   * Dispatches on the action command; the method is synchronized on the panel, so two handlers
   * never run at once, but the add-neighbor lookup it queues runs later on another thread and
   * outside this lock.
   */
  public synchronized void actionPerformed(ActionEvent event) {
    int uidBefore;
    AuthenticatedUserInfo userInfo;

    String actionCommand = event.getActionCommand();

    if (actionCommand.equals(CREATE_ACCOUNT_COMMAND)) {
      // The button is already disabled for empty text, but a nickname made only of spaces enables
      // it; trimming here rejects that case with an error dialog.
      if (nickname.getText().trim().equals("")) {
        JOptionPane.showMessageDialog(
            this,
            localization.getString(NO_NICKNAME_RESOURCE),
            localization.getString(NO_NICKNAME_TITLE),
            JOptionPane.ERROR_MESSAGE);

        return;
      }

      // When promptForNetworking returns false the action is abandoned before any dialog is shown.
      if (!preferencesFrame.promptForNetworking(localization.getString(NETWORKING_CREATE_ACCOUNT_RESOURCE))) {
        return;
      }

      userInfo = preferencesFrame.getPreferences().getPeerData().getUserInfo();
      // The UID is compared after the dialog closes; only a change, meaning an account was
      // actually created, triggers a backup save. The user info is read again afterwards, since
      // a registration puts a new object in the peer data.
      uidBefore = userInfo.getUID();
      newAccountDialog.setLocationRelativeTo(this);
      newAccountDialog.resetControls();
      newAccountDialog.show();

      userInfo = preferencesFrame.getPreferences().getPeerData().getUserInfo();
      if (uidBefore != userInfo.getUID()) {
        preferencesFrame.saveBackupPreferences();
      }

      updateControls();
    } else if (actionCommand.equals(IMPORT_ACCOUNT_COMMAND)) {
      if (!preferencesFrame.promptForNetworking(localization.getString(NETWORKING_IMPORT_ACCOUNT_RESOURCE))) {
        return;
      }

      // Same pattern as account creation: a changed UID after the dialog means an account was
      // imported, so the backup is saved and the controls refreshed.
      userInfo = preferencesFrame.getPreferences().getPeerData().getUserInfo();
      uidBefore = userInfo.getUID();
      importAccountDialog.setLocationRelativeTo(this);
      importAccountDialog.resetControls();
      importAccountDialog.show();

      userInfo = preferencesFrame.getPreferences().getPeerData().getUserInfo();
      if (uidBefore != userInfo.getUID()) {
        preferencesFrame.saveBackupPreferences();
      }

      updateControls();
    } else if (actionCommand.equals(CHANGE_PASSWORD_COMMAND)) {
      if (!preferencesFrame.promptForNetworking(localization.getString(NETWORKING_CHANGE_PASSWORD_RESOURCE))) {
        return;
      }

      userInfo = preferencesFrame.getPreferences().
          getPeerData().getUserInfo();

      // The password is read from the same user info object before and after the dialog, so only a
      // change made on that object counts as a password change and triggers the backup save; the
      // controls are not refreshed here.
      String password = userInfo.getPassword();

      changePasswordDialog.setLocationRelativeTo(this);
      changePasswordDialog.resetControls();
      changePasswordDialog.show();

      if (!password.equals(userInfo.getPassword())) {
        preferencesFrame.saveBackupPreferences();
      }
    } else if (actionCommand.equals(ADD_NEIGHBOR_COMMAND)) {
      // showInputDialog returns null when the user cancels, which ends the action without a
      // message.
      String s = JOptionPane.showInputDialog(
          this,
          localization.getString(ENTER_DALI_ID_RESOURCE),
          localization.getString(ADD_NEIGHBOR_TITLE_RESOURCE),
          JOptionPane.PLAIN_MESSAGE);

      if (s == null) {
        return;
      }

      try {
        // Integer.valueOf throws NumberFormatException for text such as "12a" or "3000000000"
        // (beyond int range), which leads to the invalid-ID dialog below; "0" or "-5" parse but
        // are dropped silently by the check that follows.
        final int uidToAdd = Integer.valueOf(s).intValue();
        final Integer newNeighborUID = new Integer(uidToAdd);
        final V0Preferences preferences = preferencesFrame.getPreferences();

        if (uidToAdd <= 0) {
          return;
        }

        /* Schedule lookup task */

        preferencesFrame.setStatus(localization.getString(STATUS_LOOKUP_NEIGHBOR_INFO_RESOURCE));

        // Runs on the frame's thread pool. With networking disabled the UID is added with no user
        // info; with networking enabled the database is queried first, and an InvalidUIDException
        // reports the UID as nonexistent and leaves the neighbor set unchanged. Dialogs and
        // control updates go through invokeLater because this code is off the event thread.
        Runnable lookupTask = new Runnable() {
          public void run() {
            final int uid = uidToAdd;
            UserInfo fetchedInfo = null;

            if (preferences.getPeerData().isNetworkEnabled()) {

              try {
                fetchedInfo = preferencesFrame.getNetworkingPeer().
                    queryDatabaseByUID(uid);
              } catch (InvalidUIDException uide) {
                preferencesFrame.setStatus(null);
                SwingUtilities.invokeLater( new Runnable() {
                  public void run() {
                    JOptionPane.showMessageDialog(
                        preferencesFrame,
                        MessageFormat.format(localization.getString(NONEXISTENT_NEIGHBOR_DIALOG_TEXT_RESOURCE),
                            new String[] {String.valueOf(uid)}),
                        localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
                        JOptionPane.ERROR_MESSAGE);
                  }
                });

                return;
              }
            }

            /* Add neighbor info to Preferences */

            preferencesFrame.setStatus(null);
            // The UID set is a set, so adding an existing neighbor again leaves it listed once;
            // only its user info is replaced or removed below.
            preferences.getPeerData().getUIDSet().add(newNeighborUID);

            // A null result, for instance when networking is disabled, removes any earlier cached
            // info so the list shows the no-info text for this UID.
            if (fetchedInfo == null) {
              preferences.getUserInfoMap().remove(newNeighborUID);
            } else {
              preferences.getUserInfoMap().put(newNeighborUID, fetchedInfo);
            }

            SwingUtilities.invokeLater( new Runnable() {
              public void run() {
                updateControls();
                updateListSelection();
              }
            });
          }
        };

        /* Queue lookup task */

        try {
          preferencesFrame.getThreadPool().enqueueTask(lookupTask);
        } catch (Exception e) {}

        return;
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(
            this,
            localization.getString(INVALID_DALI_ID_RESOURCE),
            localization.getString(ERROR_DIALOG_TITLE_RESOURCE),
            JOptionPane.ERROR_MESSAGE);
      }
    } else if (actionCommand.equals(REMOVE_NEIGHBOR_COMMAND)) {
      // Each selected list string is turned back into its UID through the string map, and only the
      // UID set is changed; the neighbor's entry in the user info map is left in place.
      Object[] selectedValues = neighborList.getSelectedValues();

      for (int i = 0; i < selectedValues.length; i++) {
        String s = (String) selectedValues[i];
        Integer integer = (Integer) neighborStringToIntegerMap.get(s);

        preferencesFrame.getPreferences().getPeerData().getUIDSet().remove(integer);
      }

      updateControls();
      updateListSelection();
    } else if (actionCommand.equals(GET_NEIGHBOR_INFO_COMMAND)) {
      // The get-info button is enabled only when exactly one entry is selected, so
      // getSelectedValue names that single neighbor.
      final V0Preferences preferences = preferencesFrame.getPreferences();
      String selectedNeighbor = (String) neighborList.getSelectedValue();
      final Integer selectedUID =
          (Integer) neighborStringToIntegerMap.get(selectedNeighbor);
      UserInfo info =
          (UserInfo) preferences.getUserInfoMap().get(selectedUID);

      if (neighborInfoDialog == null) {
      }

      neighborInfoDialog.setLocationRelativeTo(this);
      // Cached info, if any, is given to the dialog; with none, the dialog gets the UID instead.
      neighborInfoDialog.setUserInfo(info);

      if (info == null) {
        neighborInfoDialog.setUID(selectedUID);
      }

      neighborInfoDialog.show();

      UserInfo newInfo = neighborInfoDialog.getUserInfo();

      // A dialog that returns no info while networking is on and no network error was reported
      // marks the UID as nonexistent, so the neighbor is dropped from both the UID set and the
      // info map; in every other case the returned info, possibly null, replaces the cached entry.
      if ( (newInfo == null) &&
           (preferences.getPeerData().isNetworkEnabled()) &&
           (neighborInfoDialog.getNetworkError() == false)) {
        preferences.getPeerData().getUIDSet().remove(selectedUID);
        preferences.getUserInfoMap().remove(selectedUID);

      } else {
        preferences.getUserInfoMap().put(selectedUID, newInfo);
      }

      updateControls();
      updateListSelection();
      preferencesFrame.saveBackupPreferences();
    } else if (actionCommand.equals(RANDOM_NEIGHBORS_COMMAND)) {
      // Checkbox state is written straight into the peer data; no refresh is needed because the
      // checkbox already shows the new value.
      preferencesFrame.getPreferences().getPeerData().setRandomPeerListingEnabled(randomNeighbors.isSelected());
    } else if (actionCommand.equals(LOCAL_NEIGHBORS_COMMAND)) {
      preferencesFrame.getPreferences().getPeerData().setBroadcastEnabled(localNeighbors.isSelected());
    }
  }

  /**
   * Each edit of the nickname field is written into the user info at once, and the create button
   * is enabled only for non-empty text. The setText call in updateControls also fires these events
   * while listeners are attached, which writes the same nickname back.
   */
  public synchronized void insertUpdate(DocumentEvent event) {
    AuthenticatedUserInfo userInfo =
      preferencesFrame.getPreferences().getPeerData().getUserInfo();

    if (event.getDocument() == nickname.getDocument()) {
      userInfo.setNickname(nickname.getText());

      if (nickname.getText().equals("")) {
        createAccount.setEnabled(false);
      } else {
        createAccount.setEnabled(true);
      }
    }
  }

  /**
   * Deletions are handled exactly like insertions, so removing text also updates the nickname and
   * the create button.
   */
  public void removeUpdate(DocumentEvent event) {
    insertUpdate(event);
  }

  /**
   * Attribute changes do not alter the text, so there is nothing to copy.
   */
  public void changedUpdate(DocumentEvent event) {}

  /**
   * A selection change only affects which neighbor buttons are enabled, so a full control refresh
   * is enough and the list itself is not rebuilt.
   */
  public synchronized void valueChanged(ListSelectionEvent event) {
    updateControls();
  }

  /**
   * Redraws every control from the preferences. Change password is enabled only once a UID above
   * zero exists, create account only for a non-empty nickname, remove for one or more selected
   * neighbors and get-info for exactly one. JCheckBox.setSelected fires no ActionEvent, so
   * mirroring the checkboxes here does not re-enter actionPerformed.
   */
  public void updateControls() {
    PeerData peerData =
      preferencesFrame.getPreferences().getPeerData();
    AuthenticatedUserInfo userInfo =
      peerData.getUserInfo();

    int uid = userInfo.getUID();

    if (uid > 0) {
      this.daliID.setText(String.valueOf(uid));
    } else {
      this.daliID.setText(localization.getString(NOT_YET_ASSIGNED_RESOURCE));
    }

    String nickname = userInfo.getNickname();
    this.nickname.setText(nickname);

    if (uid > 0) {
      changePassword.setEnabled(true);
    } else {
      changePassword.setEnabled(false);
    }

    if (this.nickname.getText().equals("")) {
      createAccount.setEnabled(false);
    } else {
      createAccount.setEnabled(true);
    }

    Object[] selectedValues = neighborList.getSelectedValues();

    // JList returns an empty array when nothing is selected; the null test covers the same case.
    if ( (selectedValues == null) || (selectedValues.length == 0)) {
      removeNeighbor.setEnabled(false);
      getNeighborInfo.setEnabled(false);
    } else if (selectedValues.length == 1) {
      removeNeighbor.setEnabled(true);
      getNeighborInfo.setEnabled(true);
    } else {
      removeNeighbor.setEnabled(true);
      getNeighborInfo.setEnabled(false);
    }

    localNeighbors.setSelected(peerData.isBroadcastEnabled());
    randomNeighbors.setSelected(peerData.isRandomPeerListingEnabled());
  }

  /**
   * Rebuilds the neighbor list from the UID set and the info map while keeping the old selection
   * where it still exists. The old selection must be translated into UIDs before the list is
   * replaced, since the list strings for a UID change once its nickname becomes known.
   */
  public void updateListSelection() {
    int oldSelectedIndex = neighborList.getSelectedIndex();
    Object[] oldSelectedValues = neighborList.getSelectedValues();
    Set oldSelectedUIDs = new HashSet();

    for (int i = 0; i < oldSelectedValues.length; i++) {
      oldSelectedUIDs.add(neighborStringToIntegerMap.get(oldSelectedValues[i]));
    }

    // Get UIDs of all neighbors
    Map userInfoMap = preferencesFrame.getPreferences().getUserInfoMap();
    // The UID array is a snapshot and is reused below as the array of display strings; every UID
    // lands in exactly one of the two groups, so the lengths match.
    Object[] choices = preferencesFrame.getPreferences().getPeerData().
        getUIDSet().toArray();
    Vector namedPairs = new Vector();
    Vector unnamedPairs = new Vector();

    // Separate neighbors with known info from those without
    for (int i = 0; i < choices.length; i++) {
      Integer uid = (Integer) choices[i];
      UserInfo info = (UserInfo) userInfoMap.get(uid);

      if (info != null) {
        namedPairs.addElement(new NicknameUIDPair(info.getNickname(), uid));
      } else {
        unnamedPairs.addElement(uid);
      }
    }

    Object[] namedSortChoices = namedPairs.toArray();
    Object[] unnamedSortChoices = unnamedPairs.toArray();

    // Named entries sort by NicknameUIDPair's own ordering; unnamed entries are Integers and sort
    // in ascending numeric order, and all unnamed entries follow all named ones.
    Arrays.sort(namedSortChoices);
    Arrays.sort(unnamedSortChoices);

    String noNameFound =
        localization.getString(NO_NEIGHBOR_INFO_RESOURCE);
    String listElementTemplate =
        localization.getString(NEIGHBOR_TEMPLATE_RESOURCE);

    Vector newSelectedIndices = new Vector();

    for (int i = 0; i < namedSortChoices.length; i++) {
      NicknameUIDPair pair = (NicknameUIDPair) namedSortChoices[i];
      String s = MessageFormat.format(listElementTemplate,
                                      new String[] {pair.nickname,
                                      pair.uid.toString()});

      if (oldSelectedUIDs.contains(pair.uid)) {
        newSelectedIndices.addElement(new Integer(i));
      }

      choices[i] = s;
      neighborStringToIntegerMap.put(s, pair.uid);
    }

    for (int i = 0; i < unnamedSortChoices.length; i++) {
      Integer uid = (Integer) unnamedSortChoices[i];
      String s = MessageFormat.format(listElementTemplate,
                                      new String[] {noNameFound,
                                      uid.toString()});

      if (oldSelectedUIDs.contains(uid)) {
        // Unnamed entries come after the named ones, so their list index is offset by the named
        // count; in the example above, if 7 was selected before, its new index is 1 + 1 = 2.
        newSelectedIndices.addElement(new Integer(i + namedSortChoices.length));
      }

      choices[i + namedSortChoices.length] = s;
      neighborStringToIntegerMap.put(s, uid);
    }

    // Setting new list data installs a new model, which clears the selection, so the selection is
    // restored by index afterwards.
    neighborList.setListData(choices);

    int newSelectedIndicesIntArray[] = new int[newSelectedIndices.size()];

    for (int i = 0; i < newSelectedIndicesIntArray.length; i++) {
      newSelectedIndicesIntArray[i] = ( (Integer) newSelectedIndices.
                                       elementAt(i)).intValue();
    }

    neighborList.setSelectedIndices(newSelectedIndicesIntArray);

    // If none of the previously selected neighbors survived, for instance after a removal, the old
    // index is reused when still in range, otherwise the last entry; removing the selected third
    // of three entries leaves two, and index 1 is selected.
    if ( (neighborList.getSelectedValue() == null) && (choices.length > 0)) {
      if (choices.length > oldSelectedIndex) {
        neighborList.setSelectedIndex(oldSelectedIndex);
      } else {
        neighborList.setSelectedIndex(choices.length - 1);
      }
    }
  }

  /**
   *  Sets the busy flag for this panel. While this panel is busy, it stops
   *  listening to its controls; when it leaves the busy state, it listens to
   *  them again. To ensure synchronization of the busy flag, any method that
   *  wishes to change the busy flag of this panel must acquire
   *  <code>busyMutex</code> and must update the panel's busy state before
   *  releasing <code>busyMutex</code>.
   */
  void setBusy(boolean newBusyFlag) {
    // Listeners change only on a real transition, so repeated calls with the same flag never
    // register the panel twice, which would deliver each event twice.
    synchronized (busyMutex) {
      if ( (newBusyFlag) && (!this.busyFlag)) {
        // Going busy
        nickname.getDocument().removeDocumentListener(this);
        createAccount.removeActionListener(this);
        importAccount.removeActionListener(this);
        changePassword.removeActionListener(this);
        neighborList.removeListSelectionListener(this);
        addNeighbor.removeActionListener(this);
        removeNeighbor.removeActionListener(this);
        getNeighborInfo.removeActionListener(this);
        randomNeighbors.removeActionListener(this);
        localNeighbors.removeActionListener(this);
      } else if ( (!newBusyFlag) && (this.busyFlag)) {
        // Leaving busy status
        nickname.getDocument().addDocumentListener(this);
        createAccount.addActionListener(this);
        importAccount.addActionListener(this);
        changePassword.addActionListener(this);
        neighborList.addListSelectionListener(this);
        addNeighbor.addActionListener(this);
        removeNeighbor.addActionListener(this);
        getNeighborInfo.addActionListener(this);
        randomNeighbors.addActionListener(this);
        localNeighbors.addActionListener(this);
      }

      this.busyFlag = newBusyFlag;
    }
  }

  private JTextField daliID;
  private JTextField nickname;
  private JButton createAccount;
  private JButton importAccount;
  private JButton changePassword;
  private JList neighborList;
  private JScrollPane neighborListPane;
  private JButton addNeighbor;
  private JButton removeNeighbor;
  private JButton getNeighborInfo;
  private JCheckBox randomNeighbors;
  private JCheckBox localNeighbors;
  private PreferencesFrame preferencesFrame;
  /**
   * Keys are the formatted list strings and values are Integer UIDs; synchronized because the
   * lookup task and the event thread both reach the panel.
   */
  private Map neighborStringToIntegerMap;
  private ImportAccountDialog importAccountDialog;
  private NewAccountDialog newAccountDialog;
  private ChangePasswordDialog changePasswordDialog;
  private NeighborInfoDialog neighborInfoDialog;
  private ResourceBundle localization;
  /**
   * Starts true so that the constructor's setBusy(false) is a transition and attaches every
   * listener; with false here no listener would ever be attached.
   */
  private volatile boolean busyFlag = true;
  /**
   * Guards only setBusy; it is a separate lock from the panel's own monitor used by the
   * synchronized event handlers.
   */
  private Object busyMutex = new Object();
}
