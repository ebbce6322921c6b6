/*
 * Builds a preferences panel with two titled groups: a performance group where each of two
 * integers, the fish count and the migration interval, is edited through a text field paired with
 * a slider, and a networking group with two checkboxes and SOCKS host and port fields. Every user
 * edit is clamped or filtered and written into the preferences object, which is fetched from the
 * PreferencesFrame on each event rather than cached. updateControls then pushes the stored values
 * back into every control. setBusy detaches and reattaches the panel as listener, and the
 * constructor's final setBusy(false) is what first wires the controls up.
 */
package soba.gui;

import dali.prefs.PeerData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import soba.prefs.V0Preferences;

/**
 * Implements all four listener interfaces so one object can be registered on every control;
 * handlers tell the controls apart by comparing the event source or document against the fields.
 */
public class GeneralPanel extends JPanel implements ActionListener,
                                                    ChangeListener, 
                                                    DocumentListener,
                                                    FocusListener {
    public static final String ENABLE_NETWORKING_RESOURCE = "EnableNetworking";
    public static final String ENABLE_SOCKS_RESOURCE = "EnableSOCKS";
    public static final String HOSTNAME_RESOURCE = "Hostname";
    public static final String PORT_NUMBER_RESOURCE = "PortNumber";
    public static final String NUMBER_OF_FISH_RESOURCE = "NumberOfFish";
    public static final String MIN_FISH = "MinFish";
    public static final String MAX_FISH = "MaxFish";
    public static final String MIGRATION_INTERVAL = "MigrationInterval";
    public static final String MIN_INTERVAL = "MinInterval";
    public static final String MAX_INTERVAL = "MaxInterval";
    public static final String PERFORMANCE_BORDER_RESOURCE =
        "PerformanceBorder";
    public static final String NETWORKING_BORDER_RESOURCE =
        "NetworkingBorder";
    public static final String NETWORK_ENABLED_COMMAND = "Network Enabled";
    public static final String SOCKS_ENABLED_COMMAND = "SOCKS Enabled";

    private IntegerField numberOfFish;
    private JSlider numberOfFishSlider;
    /**
     * Fish count bounds, also used as the slider's range; 0 and 100 stay in force when the
     * defaults bundle value cannot be parsed as an integer.
     */
    private int minFish = 0;
    private int maxFish = 100;
    private IntegerField migrationInterval;
    private JSlider migrationIntervalSlider;
    /**
     * Migration interval bounds are fixed here and, unlike the fish bounds, are never read from
     * the defaults bundle.
     */
    private int minInterval = 1;
    private int maxInterval = 31;
    private JCheckBox networkEnabled;
    private JCheckBox socksEnabled;
    private HostnameField socksHostname;
    private JLabel socksHostnameLabel;
    private IntegerField socksPort;
    private JLabel socksPortLabel;
    private PreferencesFrame preferencesFrame;
    private ResourceBundle localization;
    /**
     * Starts true so the constructor's setBusy(false) takes the attach branch; starting false
     * would make that call a no-op and leave every control without a listener.
     */
    private volatile boolean busyFlag = true;
    /**
     * Guards the check of busyFlag together with the listener add or remove, so each transition
     * attaches or detaches the listeners exactly once.
     */
    private Object busyMutex = new Object();

    public GeneralPanel(PreferencesFrame preferencesFrame) {
	super();

	this.preferencesFrame = preferencesFrame;
	Locale sysLocale = Locale.getDefault();
	localization = ResourceBundle.getBundle("soba.gui.PreferencesLocalization",
						sysLocale);
	ResourceBundle defaults = ResourceBundle.getBundle("soba.gui.PreferencesDefaults",
							   sysLocale);
	// A malformed number keeps the field default, but a missing key makes getString throw
	// MissingResourceException, which is not caught here.
	try {
	  minFish = Integer.parseInt(defaults.getString(MIN_FISH));
	} catch (NumberFormatException e) {
	}
	try {
	  maxFish = Integer.parseInt(defaults.getString(MAX_FISH));
	} catch (NumberFormatException e) {
	}

	setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	setLayout(new BorderLayout());

	Container con;

	GridBagLayout gridBag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	JPanel performancePanel = new JPanel(gridBag, true);
	performancePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)), localization.getString(PERFORMANCE_BORDER_RESOURCE)));

	JLabel fishLabel = new JLabel();
	fishLabel.setText(localization.getString(NUMBER_OF_FISH_RESOURCE));
	fishLabel.setHorizontalAlignment(SwingConstants.LEFT);
	// Components are added without constraints and then registered through addLayoutComponent;
	// GridBagLayout keeps its own copy of c, which is why the same constraints object can be
	// edited and reused for the next component.
	performancePanel.add(fishLabel);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 1.0;
	// REMAINDER ends the row at the label, so the text field and slider start a new row beneath
	// it.
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets(5, 5, 5, 5);
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(fishLabel, c);

	numberOfFish = new IntegerField(3);
	{
	  Dimension d = numberOfFish.getSize();
	  d.width += 10;
	  numberOfFish.setSize(d);
	}
	numberOfFish.setHorizontalAlignment(SwingConstants.LEFT);
	performancePanel.add(numberOfFish);
	// RELATIVE makes the field the next-to-last cell, and the slider with REMAINDER closes the
	// row; weights of 0.5 against 5.0 hand most spare width to the slider.
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.weightx = 0.5;
	c.insets = new Insets(5, 25, 5, 5);
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(numberOfFish, c);

	// Starts at the upper bound until updateControls copies the stored fish count into it.
	numberOfFishSlider = new JSlider(minFish, maxFish, maxFish);
	numberOfFishSlider.setMajorTickSpacing(10);
	numberOfFishSlider.setMinorTickSpacing(5);
	numberOfFishSlider.setPaintTicks(true);
	performancePanel.add(numberOfFishSlider);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 5.0;
	c.weighty = 2.0;
	c.insets = new Insets(5, 0, 5, 5);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(numberOfFishSlider, c);

	JLabel intLabel = new JLabel();
	intLabel.setText(localization.getString(MIGRATION_INTERVAL));
	intLabel.setHorizontalAlignment(SwingConstants.LEFT);
	performancePanel.add(intLabel);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 1.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets(5, 5, 5, 5);
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(intLabel, c);

	migrationInterval = new IntegerField(3);
	{
	  Dimension d = migrationInterval.getSize();
	  d.width += 10;
	  migrationInterval.setSize(d);
	}
	migrationInterval.setHorizontalAlignment(SwingConstants.LEFT);
	performancePanel.add(migrationInterval);
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.weightx = 0.5;
	c.insets = new Insets(5, 25, 5, 5);
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(migrationInterval, c);

	// Range 1 to 31 with a starting value of 30; ticks every 5 with major ticks every 10.
	migrationIntervalSlider = new JSlider(minInterval, maxInterval, 30);
	migrationIntervalSlider.setMajorTickSpacing(10);
	migrationIntervalSlider.setMinorTickSpacing(5);
	migrationIntervalSlider.setPaintTicks(true);
	performancePanel.add(migrationIntervalSlider);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 5.0;
	c.weighty = 2.0;
	c.insets = new Insets(5, 0, 5, 5);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(migrationIntervalSlider, c);

	// A fresh layout and constraints object for the networking group, so weights and insets set
	// for the performance rows do not carry over.
	gridBag = new GridBagLayout();
	c = new GridBagConstraints();
	JPanel networkingPanel = new JPanel(gridBag, true);
	networkingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)), localization.getString(NETWORKING_BORDER_RESOURCE)));

	networkEnabled =
	        new JCheckBox(localization.getString(ENABLE_NETWORKING_RESOURCE));
	networkEnabled.setHorizontalAlignment(SwingConstants.LEFT);
	networkEnabled.setActionCommand(NETWORK_ENABLED_COMMAND);
	networkingPanel.add(networkEnabled);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets(0, 5, 5, 0);
	c.anchor = GridBagConstraints.WEST;
	gridBag.addLayoutComponent(networkEnabled, c);

	socksEnabled = new JCheckBox(localization.getString(ENABLE_SOCKS_RESOURCE));
	socksEnabled.setHorizontalAlignment(SwingConstants.LEFT);
	socksEnabled.setActionCommand(SOCKS_ENABLED_COMMAND);
	networkingPanel.add(socksEnabled);
	// weightx and weighty are still 1.0 from the previous checkbox. The rows end up as: network
	// checkbox, SOCKS checkbox, hostname and port labels, then the hostname and port fields, so
	// each label sits above its field.
	c.insets = new Insets(5, 5, 0, 5);
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridBag.addLayoutComponent(socksEnabled, c);

	socksHostnameLabel = new JLabel(localization.getString(HOSTNAME_RESOURCE));
	socksHostnameLabel.setHorizontalAlignment(SwingConstants.LEFT);
	networkingPanel.add(socksHostnameLabel);
	c.insets = new Insets(5, 25, 5, 5);
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.weightx = 1.0;
	gridBag.addLayoutComponent(socksHostnameLabel, c);

	socksPortLabel = new JLabel(localization.getString(PORT_NUMBER_RESOURCE));
	socksPortLabel.setHorizontalAlignment(SwingConstants.LEFT);
	networkingPanel.add(socksPortLabel);
	c.insets = new Insets(5, 5, 5, 5);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;
	gridBag.addLayoutComponent(socksPortLabel, c);

	socksHostname = new HostnameField(30);
	{
	  Dimension d = socksHostname.getSize();
	  d.width += 10;
	  socksHostname.setSize(d);
	}
	networkingPanel.add(socksHostname);
	c.insets = new Insets(0, 25, 5, 5);
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.weightx = 1.0;
	gridBag.addLayoutComponent(socksHostname, c);

	socksPort = new IntegerField(5);
	{
	  Dimension d = socksPort.getSize();
	  d.width += 10;
	  socksPort.setSize(d);
	}
	networkingPanel.add(socksPort);
	c.insets = new Insets(0, 5, 5, 5);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;
	gridBag.addLayoutComponent(socksPort, c);

	// The vertical box goes in NORTH so both groups keep their preferred height instead of
	// stretching to fill the panel.
	con = Box.createVerticalBox();
	con.add(performancePanel);
	con.add(Box.createVerticalStrut(5));
	con.add(networkingPanel);
	add(con, BorderLayout.NORTH);

	// Attaches the panel as listener only after every control exists.
	setBusy(false);
    }

    public void actionPerformed(ActionEvent evt) {
	String cmd = evt.getActionCommand();
	// The peer data is read from the frame at event time, so a replaced preferences object is
	// picked up on the next click.
	PeerData peerData = preferencesFrame.getPreferences().getPeerData();

	if (cmd.equals(NETWORK_ENABLED_COMMAND)) {
	    peerData.setNetworkEnabled(networkEnabled.isSelected());
	} else if (cmd.equals(SOCKS_ENABLED_COMMAND)) {
	    peerData.setSOCKSEnabled(socksEnabled.isSelected());
	}

	// Refreshing afterwards re-evaluates which SOCKS controls are enabled, since that depends on
	// both checkbox states.
	updateControls();
    }

    public void stateChanged(ChangeEvent evt) {
	V0Preferences preferences;
	int iValue;

	if (evt.getSource() == numberOfFishSlider) {
	    // Ignores changes while the slider lacks keyboard focus, which filters out the setValue
	    // calls made by updateControls and insertUpdate; only a focused, user-moved slider writes
	    // back.
	    if (!(numberOfFishSlider.hasFocus())) {
		return;
	    }
	    preferences = preferencesFrame.getPreferences();
	    iValue = numberOfFishSlider.getValue();
	    // The slider's range already equals these bounds, so the clamp only matters if the range
	    // and the fields differ.
	    if (iValue < minFish) {
		iValue = minFish;
	    } else if (iValue > maxFish) {
		iValue = maxFish;
	    }
	    preferences.setNumberOfFish(iValue);
	    updateControls();
	} else if (evt.getSource() == migrationIntervalSlider) {
	    if (!(migrationIntervalSlider.hasFocus())) {
		return;
	    }
	    preferences = preferencesFrame.getPreferences();
	    iValue = migrationIntervalSlider.getValue();
	    if (iValue < minInterval) {
		iValue = minInterval;
	    } else if (iValue > maxInterval) {
		iValue = maxInterval;
	    }
	    preferences.setMigrationInterval(iValue);
	    updateControls();
	}
    }

    public void focusGained(FocusEvent fe) {
    }

    /**
     * Commits the typed value when the field loses focus and then rewrites all controls; for
     * example, "250" with maxFish 100 is stored as 100 and the field is reset to "100".
     */
    public void focusLost(FocusEvent fe) {
	V0Preferences preferences = preferencesFrame.getPreferences();
	int iValue;

	if (fe.getSource() == numberOfFish) {
	    // Unparseable text keeps the stored fish count.
	    iValue = preferences.getNumberOfFish();
	    try {
	      iValue = Integer.parseInt(numberOfFish.getText());
	    } catch (NumberFormatException e) {
	    }
	    if (iValue < minFish) {
		iValue = minFish;
	    } else if (iValue > maxFish) {
		iValue = maxFish;
	    }
	    preferences.setNumberOfFish(iValue);
	} else if (fe.getSource() == migrationInterval) {
	    // Unlike the fish branch, the fallback here is the slider's current value rather than the
	    // stored interval.
	    iValue = migrationIntervalSlider.getValue();
	    try {
	      iValue = Integer.parseInt(migrationInterval.getText());
	    } catch (NumberFormatException e) {
	    }
	    if (iValue < minInterval) {
		iValue = minInterval;
	    } else if (iValue > maxInterval) {
		iValue = maxInterval;
	    }
	    preferences.setMigrationInterval(iValue);
	}
	updateControls();
    }

    /**
     * Runs on every text change, so typing "7" then "5" stores 7 and then 75 and moves the slider
     * each time. Clearing a field leaves empty text that fails to parse, so the stored value is
     * kept.
     */
    public void insertUpdate(DocumentEvent de) {
	V0Preferences preferences = preferencesFrame.getPreferences();
	PeerData peerData = preferences.getPeerData();
	int iValue;

	if (de.getDocument() == numberOfFish.getDocument()) {
	    iValue = preferences.getNumberOfFish();
	    try {
	      iValue = Integer.parseInt(numberOfFish.getText());
	    } catch (NumberFormatException e) {
	    }
	    if (iValue < minFish) {
		iValue = minFish;
	    } else if (iValue > maxFish) {
		iValue = maxFish;
	    }
	    preferences.setNumberOfFish(iValue);
	    // Only the slider is updated here; Swing rejects a change to a document from inside that
	    // document's own notification, so the field text is not rewritten.
	    numberOfFishSlider.setValue(preferences.getNumberOfFish());
	} else if (de.getDocument() == migrationInterval.getDocument()) {
	    iValue = preferences.getMigrationInterval();
	    try {
	      iValue = Integer.parseInt(migrationInterval.getText());
	    } catch (NumberFormatException e) {
	    }
	    if (iValue < minInterval) {
		iValue = minInterval;
	    } else if (iValue> maxInterval) {
		iValue = maxInterval;
	    }
	    preferences.setMigrationInterval(iValue);
	    migrationIntervalSlider.setValue(preferences.getMigrationInterval());
	} else if (de.getDocument() == socksHostname.getDocument()) {
	    // The hostname is copied verbatim on every change, including an empty field.
	    peerData.setSOCKSProxyHost(socksHostname.getText());
	} else if (de.getDocument() == socksPort.getDocument()) {
	    iValue = peerData.getSOCKSProxyPort();
	    try {
	      iValue = Integer.parseInt(socksPort.getText());
	    } catch (NumberFormatException e) {
	    }
	    // Only ports 1 to 65535 are stored; for example, "0" or "70000" leaves the previous port
	    // in place.
	    if ((iValue > 0) && (iValue < 65536)) {
		peerData.setSOCKSProxyPort(iValue);
	    }
	}
    }

    /**
     * Deletions go through the same parsing and clamping as insertions.
     */
    public void removeUpdate(DocumentEvent de) {
	insertUpdate(de);
    }

    /**
     * Attribute changes carry no new text, so there is nothing to store.
     */
    public void changedUpdate(DocumentEvent de) {
    }

    /**
     * Copies every stored value into the controls and recomputes which SOCKS controls are enabled.
     * While listeners are attached, the setText calls raise document events that re-parse the same
     * values, and the setValue calls are ignored by stateChanged unless a slider has focus.
     */
    public void updateControls() {
	V0Preferences preferences = preferencesFrame.getPreferences();
	PeerData peerData = preferences.getPeerData();
	int iValue;

	numberOfFishSlider.setValue
	    (preferences.getNumberOfFish());
	numberOfFish.setText(String.valueOf(preferences.getNumberOfFish()));
	iValue = preferences.getMigrationInterval();
	migrationIntervalSlider.setValue(iValue);
	migrationInterval.setText(String.valueOf(iValue));

	if (!(peerData.isNetworkEnabled())) {
	    // Networking off: disable all of the SOCKS controls.
	    socksEnabled.setEnabled(false);
	    socksHostnameLabel.setEnabled(false);
	    socksPortLabel.setEnabled(false);
	    socksHostname.setEnabled(false);
	    socksPort.setEnabled(false);
	} else {
	    // Networking on: the SOCKS fields follow the SOCKS checkbox.
	    socksEnabled.setEnabled(true);
	    if (!(peerData.isSOCKSEnabled())) {
		socksHostnameLabel.setEnabled(false);
		socksPortLabel.setEnabled(false);
		socksHostname.setEnabled(false);
		socksPort.setEnabled(false);
	    } else {
		socksHostnameLabel.setEnabled(true);
		socksPortLabel.setEnabled(true);
		socksHostname.setEnabled(true);
		socksPort.setEnabled(true);
	    }
	}

	// Change all of the controls regardless to match the data.
	socksHostname.setText(peerData.getSOCKSProxyHost());
	// The port is shown as its decimal number, so an unset port displays whatever integer the peer
	// data holds.
	socksPort.setText(String.valueOf(peerData.getSOCKSProxyPort()));
	networkEnabled.setSelected(peerData.isNetworkEnabled());
	socksEnabled.setSelected(peerData.isSOCKSEnabled());
    }

    /**
     * true detaches the panel from every control and false reattaches it; a call that repeats the
     * current state does nothing, so the panel is never registered twice on a control.
     */
    void setBusy(boolean state) {
	synchronized (busyMutex) {
	    if (state && !busyFlag) {
		numberOfFish.removeFocusListener(this);
		numberOfFish.getDocument().removeDocumentListener(this);
		numberOfFishSlider.removeChangeListener(this);

		migrationInterval.removeFocusListener(this);
		migrationInterval.getDocument().removeDocumentListener(this);
		migrationIntervalSlider.removeChangeListener(this);

		networkEnabled.removeActionListener(this);
		socksEnabled.removeActionListener(this);
		socksHostname.getDocument().removeDocumentListener(this);
		socksPort.getDocument().removeDocumentListener(this);
	    } else if (!state && busyFlag) {
		numberOfFish.addFocusListener(this);
		numberOfFish.getDocument().addDocumentListener(this);
		numberOfFishSlider.addChangeListener(this);

		migrationInterval.addFocusListener(this);
		migrationInterval.getDocument().addDocumentListener(this);
		migrationIntervalSlider.addChangeListener(this);

		networkEnabled.addActionListener(this);
		socksEnabled.addActionListener(this);
		socksHostname.getDocument().addDocumentListener(this);
		socksPort.getDocument().addDocumentListener(this);
	    }
	    busyFlag = state;
	}
    }
}
