package soba.gui;

import dali.GDebug;
import dali.prefs.UserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * UserInformationPanel is the panel from which the user enters
 * personal information into the client, as well as information about
 * his or her location.
 * @see PreferencesFrame
 *
 */
public class UserInformationPanel extends JPanel implements DocumentListener,
        ItemListener {

    public static final String FIRST_NAME_RESOURCE = "FirstName";

    public static final String LAST_NAME_RESOURCE = "LastName";

    public static final String EMAIL_RESOURCE = "Email";

    public static final String CITY_RESOURCE = "City";

    public static final String STATE_RESOURCE = "State";

    public static final String COUNTRY_RESOURCE = "Country";

    public static final String NUMBER_OF_COUNTRIES_RESOURCE = "NumberOfCountries";

    public static final String COUNTRY_PREFIX = "Country#";

    public static final String UNSPECIFIED_COUNTRY_RESOURCE = "UnspecifiedCountry";

    public static final String IDENTIFICATION_BORDER_RESOURCE = "IdentificationBorder";

    public static final String LOCATION_BORDER_RESOURCE = "LocationBorder";

    /**
     * The field to enter the first name.
     */
    private JTextField firstName;

    /**
     * The field to enter the last name.
     */
    private JTextField lastName;

    /**
     * The field to enter the email address.
     */
    private JTextField email;

    /**
     * The field to enter the city.
     */
    private JTextField city;

    /**
     * The field to enter the state or region.
     */
    private JTextField state;

    /**
     * A combo box to enter the country.
     */
    private JComboBox country;

    /**
     * The parent frame.
     */
    private PreferencesFrame preferencesFrame;

    /**
     * We move all of the localized strings to a resource file.
     */
    private ResourceBundle localization;

    /**
     * This variable should be true while this GUI component is
     * initialized.
     */
    private volatile boolean busyFlag;

    /**
     * This mutex protects the busy flag.
     */
    private Object busyMutex;

    /**
     * Starts busy so that the setBusy(false) call at the end of the constructor attaches the
     * listeners exactly once. Had busyFlag started false, that call would change nothing and no
     * edits would ever reach the user info.
     */
    public UserInformationPanel(PreferencesFrame preferencesFrame) {
        /* fields */
        this.busyFlag = true;
        this.busyMutex = new Object();
        this.preferencesFrame = preferencesFrame;
        // A missing bundle, or any key missing from it, throws MissingResourceException out of the
        // constructor. The one exception is the country keys, which are read inside the catch-all
        // below.
        this.localization = ResourceBundle.getBundle(
                "soba.gui.PreferencesLocalization", Locale.getDefault());

        /* gui */
        JPanel identity;
        Container identityBox;
        Container entries;
        JLabel label;
        JPanel location;
        Container locationBox;
        Container textBox;
        Vector countryList;
        int numCountries;
        String countryLabel;
        Container global;

        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout(new BorderLayout());

        // identity
        identity = new JPanel(new BorderLayout(), true);
        identity.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)),
                this.localization.getString(IDENTIFICATION_BORDER_RESOURCE)));

        identityBox = Box.createVerticalBox();
        // GridLayout fills row by row, so the labels take the first row and their fields the
        // second row, each field under its label.
        entries = new JPanel(new GridLayout(2, 2, 10, 0), true);

        label = new JLabel();
        label.setText(this.localization.getString(FIRST_NAME_RESOURCE));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        entries.add(label);

        label = new JLabel();
        label.setText(this.localization.getString(LAST_NAME_RESOURCE));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        entries.add(label);

        this.firstName = new JTextField();
        entries.add(this.firstName);

        this.lastName = new JTextField();
        entries.add(this.lastName);

        identityBox.add(entries);
        identityBox.add(Box.createVerticalStrut(5));

        entries = new JPanel(new GridLayout(2, 2, 10, 0), true);

        label = new JLabel();
        label.setText(this.localization.getString(EMAIL_RESOURCE));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        entries.add(label);

        // The filler takes the second cell of the first row, so the email field lands in the
        // second row under its label.
        entries.add(Box.createHorizontalStrut(1));

        this.email = new JTextField();
        entries.add(this.email);

        identityBox.add(entries);

        identity.add(identityBox, BorderLayout.CENTER);

        // location
        locationBox = Box.createVerticalBox();

        location = new JPanel(new BorderLayout(), true);
        location.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)),
                this.localization.getString(LOCATION_BORDER_RESOURCE)));

        textBox = new JPanel(new GridLayout(2, 2, 10, 0), true);

        label = new JLabel();
        label.setText(this.localization.getString(CITY_RESOURCE));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        textBox.add(label);

        label = new JLabel();
        label.setText(this.localization.getString(STATE_RESOURCE));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        textBox.add(label);

        this.city = new JTextField();
        textBox.add(this.city);

        this.state = new JTextField();
        this.state.setPreferredSize(this.city.getPreferredSize());
        textBox.add(this.state);

        locationBox.add(textBox);

        locationBox.add(Box.createVerticalStrut(5));

        entries = new JPanel(new GridLayout(2, 2, 10, 0), true);

        label = new JLabel();
        label.setText(this.localization.getString(COUNTRY_RESOURCE));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        entries.add(label);

        // Filler so the combo box falls in the second row under the country label, as with the
        // email field.
        entries.add(Box.createHorizontalStrut(1));

        countryList = new Vector();

        // Reads the entries Country#0 to Country#(n-1); with NumberOfCountries = 3 it reads
        // Country#0, Country#1 and Country#2. A missing or non-numeric count, or a missing entry,
        // is swallowed and leaves whatever was added before it, possibly an empty list. A negative
        // count also gives an empty list.
        try {
            numCountries = Integer.parseInt(this.localization
                    .getString(NUMBER_OF_COUNTRIES_RESOURCE));
            for (int i = 0; i < numCountries; i++) {
                countryLabel = new StringBuffer().append(COUNTRY_PREFIX)
                        .append(i).toString();
                countryList.addElement(this.localization
                        .getString(countryLabel));
            }
        } catch (Exception e) {
        }

        // The combo box is not editable, so setSelectedItem with a value not in this list leaves
        // the selection unchanged. The unspecified-country entry has to be one of the Country#
        // entries for updateControls to select it.
        this.country = new JComboBox(countryList);

        entries.add(this.country);

        locationBox.add(entries);

        location.add(locationBox, BorderLayout.CENTER);

        // global
        global = Box.createVerticalBox();
        global.add(identity);
        global.add(Box.createVerticalStrut(5));
        global.add(location);

        // NORTH keeps the form at its preferred height instead of stretching it over the panel.
        this.add(global, BorderLayout.NORTH);

        // Listeners are attached only after every field exists, so building the form writes
        // nothing into the user info.
        setBusy(false);

    }

    ///////////////////////// DOCUMENT LISTENER CODE ///////////////////////////
    /**
     * This method is called if the text is added to the document.In
     * our situation, value of the field is known as soon as the text
     * is inserted.
     */
    public void insertUpdate(DocumentEvent ev) {
        // Copies the field's whole current text, not only the inserted part, so a repeated event
        // writes the same value again. The country is not handled here; it goes through
        // itemStateChanged.
        UserInfo userInfo;
        userInfo = this.preferencesFrame.getPreferences().getPeerData()
                .getUserInfo();

        if (ev.getDocument() == this.firstName.getDocument())
            userInfo.setFirstName(this.firstName.getText());
        else if (ev.getDocument() == this.lastName.getDocument())
            userInfo.setLastName(this.lastName.getText());
        else if (ev.getDocument() == this.email.getDocument())
            userInfo.setEmail(this.email.getText());
        else if (ev.getDocument() == this.city.getDocument())
            userInfo.setCity(this.city.getText());
        else if (ev.getDocument() == this.state.getDocument())
            userInfo.setState(this.state.getText());
    }

    /**
     * This is used to change the corresponding value of the user information
     * when any of the above text fields were changed.
     */
    public void removeUpdate(DocumentEvent ev) {
        // A removal is handled like an insertion by re-reading the full text. Clearing a field
        // stores an empty string.
        insertUpdate(ev);
    }

    /**
     * This method is called when the style of the document
     * changes. Since this event has nothing to do with the
     * content of the document we are not interested in it.
     */
    public void changedUpdate(DocumentEvent ev) {
    }
    ////////////////////// END DOCUMENT LISTENER CODE //////////////////////////

    ///////////////////////// ITEM LISTENER CODE ///////////////////////////////
    /**
     * This method is invoked in response to ItemEvents, which are, in this
     * case, events fired by the combo box corresponding to the users country.
     * <P>
     *
     * Programmer's note: <br>
     * Since items CAN BE deselected when they are selected that means that if
     * a user changes the current country from one value to another we will have
     * 2 item events. The first one when the first item is deselected and the
     * second one when the new one is selected. However we are using
     * setCountry() to set the value of the country and if we reset it 2 times
     * it shouldn't be any problem. Basically we are just setting the country
     * value to the string that is associated with the selected item. Just need
     * to check for the empty selection option.
     */
    public void itemStateChanged(ItemEvent e) {
        // Changing the country fires a deselect event and then a select event. Both read
        // getSelectedItem, so both store the newly selected value.
        if (e.getSource() == this.country) {
            String selectedCountry = (String) this.country.getSelectedItem();
            // The selection is null when nothing is selected, for example when the list is empty.
            // Both null and the localized "unspecified" label are stored as an empty string, so
            // the label text itself never reaches the user info.
            if (selectedCountry == null
                    || selectedCountry.equals(this.localization
                            .getString(UNSPECIFIED_COUNTRY_RESOURCE))) {
                selectedCountry = "";
            }
            this.preferencesFrame.getPreferences().getPeerData()
                    .getUserInfo().setCountry(selectedCountry);
        } else
            GDebug.debOut.println("GUI",
                    "UserInformationPanel ItemEvent: Unknown Source "
                            + e.getSource());
    }
    ///////////////////////// END ITEM LISTENER CODE /////////////////////////

    /**
     * The preferences loader calls this method to update the values of the
     * controls according to the user information.
     */
    public void updateControls() {
        // While listeners are attached, each setText and setSelectedItem fires events that write
        // the values back into the same user info. Calling setBusy(true) first turns that off.
        UserInfo userInfo = this.preferencesFrame.getPreferences()
                .getPeerData().getUserInfo();

        String firstName = userInfo.getFirstName();
        this.firstName.setText(firstName);

        String lastName = userInfo.getLastName();
        this.lastName.setText(lastName);

        String email = userInfo.getEmail();
        this.email.setText(email);

        String city = userInfo.getCity();
        this.city.setText(city);

        String state = userInfo.getState();
        this.state.setText(state);

        String country = userInfo.getCountry();

        // getCountry must not return null here. An empty country maps back to the "unspecified"
        // label, the reverse of itemStateChanged.
        if (country.equals("")) {
            this.country
                    .setSelectedItem(this.localization
                            .getString(UNSPECIFIED_COUNTRY_RESOURCE));
        } else {
            // A stored country that is not in the list leaves the previous selection in place.
            this.country.setSelectedItem(country);
        }
    }

    /**
     * We set whether or not this GUI component needs to respond to events. This
     * allows us to turn off its effect (usually providing a placeholder for
     * application data), while we update the GUI's values.
     */
    void setBusy(boolean flag) {
        // Listeners change only when the flag actually flips. A second setBusy(false) would
        // otherwise register this panel twice, and every edit would be written twice.
        synchronized (this.busyMutex) {
            if (flag == true && this.busyFlag == false) {
                /* then deactivate gui */
                this.firstName.getDocument().removeDocumentListener(this);
                this.lastName.getDocument().removeDocumentListener(this);
                this.email.getDocument().removeDocumentListener(this);
                this.city.getDocument().removeDocumentListener(this);
                this.state.getDocument().removeDocumentListener(this);

                this.country.removeItemListener(this);
            } else if (flag == false && this.busyFlag == true) {
                /* then activate gui */
                this.firstName.getDocument().addDocumentListener(this);
                this.lastName.getDocument().addDocumentListener(this);
                this.email.getDocument().addDocumentListener(this);
                this.city.getDocument().addDocumentListener(this);
                this.state.getDocument().addDocumentListener(this);

                this.country.addItemListener(this);
            }

            this.busyFlag = flag;
        }
    }

}
