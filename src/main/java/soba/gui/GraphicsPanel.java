/*
 * Builds a preferences panel for choosing a graphics rendering profile. The constructor loads
 * named presets from files in a config directory into a table keyed by profile name, adds the
 * user's own settings under "Custom", and selects whichever preset equals those settings. Choosing
 * a profile in the combo box shows its description, mirrors its settings into the check boxes and
 * hands that profile's Rendering object to the parent's preferences. The check boxes are editable
 * only while "Custom" is selected, and toggling them then writes straight into the custom
 * Rendering object that the table also holds.
 */
package soba.gui;

import dali.graphics.settings.Rendering;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Listens to its own combo box (actions) and its six check boxes (item changes).
 */
public class GraphicsPanel extends JPanel 
    implements ActionListener, ItemListener
{


    // localization constants
    public static final String PROFILE_BORDER_RESOURCE   = "ProfilesBorder";
    public static final String ADVANCED_BORDER_RESOURCE  = "AdvancedBorder";
    public static final String PROFILE_LABEL             = "ProfilesLabel";
    public static final String TEXTURE_LABEL             = "TextureLabel";
    public static final String WORLD_LABEL               = "WorldLabel";
    public static final String FOG_LABEL                 = "FogLabel";
    public static final String SHADED_POLYS_LABEL        = "ShadedPolygonsLabel";
    public static final String FAST_FILTERING_LABEL      = "FastTextureFilteringLabel";
    public static final String LIGHTING_LABEL            = "LightingLabel";

    public static final String HIGH_PERF_TEXT            = "HighPerfInfo";
    public static final String MEDIUM_PERF_TEXT          = "MediumPerfInfo";
    public static final String LOW_PERF_TEXT             = "LowPerfInfo";
    public static final String CUSTOM_PERF_TEXT          = "CustomPerfInfo";

    // data variables
    private PreferencesFrame myParent;
    private ResourceBundle localization;
    /**
     * Maps profile name to Rendering; the "Custom" key holds the customRendering object itself, so
     * check-box edits are seen through the table too.
     */
    private Hashtable profileLibrary;
    /**
     * Order matters: indices 0 to 2 are presets matched by identifyUserProfile and updateInfoText,
     * and the last entry is always "Custom".
     */
    private String[] profileCatalog = {"High",
                                       "Medium",
                                       "Low",
                                       "Custom"};
    private Rendering customRendering;
    /**
     * Name of the selected profile; itemStateChanged writes to customRendering only while this
     * equals "Custom".
     */
    private String currentProfile   = null;


    // GUI variables
    JPanel pnlProfile;
    JPanel pnlAdvanced;

    JCheckBox chbTextures;
    JCheckBox chbFastFiltering;
    JCheckBox chbFog;
    JCheckBox chbWorld;
    JCheckBox chbLighting;
    JCheckBox chbShadedPolys;

    JTextArea txtInfo;


    public GraphicsPanel(PreferencesFrame owner) {
        super();

        myParent         = owner;

        // pull user preference settings
        customRendering  = myParent.getPreferences().getRenderingObject();

        // populate the configuration file library
        makeProfileLibrary(scanProfileSet());

        // determine what profile is currently selected
        currentProfile   = identifyUserProfile();

        // Loaded before the panels are built because every label and border title comes from this
        // bundle.
        localization     = ResourceBundle.getBundle("soba.gui.PreferencesLocalization", Locale.getDefault());

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout( new BorderLayout() );

        // build the GUI
        pnlProfile   = makeProfilePanel();
        pnlAdvanced  = makeAdvancedPanel();

        // Needs txtInfo and the check boxes, which exist only after both panels are made.
        updateInfoText(currentProfile);
        populateCheckBoxes((Rendering)profileLibrary.get(currentProfile));

        // Presets are read-only here; only the last catalog entry, "Custom", leaves the check
        // boxes enabled.
        if (!currentProfile.equals(profileCatalog[profileCatalog.length-1]))
            enableAdvancedPanel(false);

        Container c = Box.createVerticalBox();
        c.add(pnlProfile);
        c.add(Box.createVerticalStrut(5));
        c.add(pnlAdvanced);

        add(c);

    }


    private JPanel makeProfilePanel() {

        GridBagLayout       layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel panel = new JPanel(layout);
        panel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder(),
                                                                                               BorderFactory.createEmptyBorder(5,5,5,5) ),
                                                           localization.getString(PROFILE_BORDER_RESOURCE) ) );




        JLabel label = new JLabel();
        label.setText(localization.getString(PROFILE_LABEL));
        label.setHorizontalAlignment( SwingConstants.LEFT );
        panel.add(label);

        // The label gets weightx 0 and the combo box weightx 1, so all spare width goes to the
        // combo box.
        constraints.fill           = GridBagConstraints.HORIZONTAL;
        constraints.weightx        = 0.0;
        constraints.insets         = new java.awt.Insets( 5, 5, 5, 5 );
        constraints.anchor         = GridBagConstraints.WEST;        

        // GridBagLayout keeps its own copy of the constraints, which lets the same object be
        // changed and reused for the next component.
        layout.addLayoutComponent(label, constraints);




        JComboBox comboProfile = new JComboBox(profileCatalog);
        comboProfile.setSelectedItem(currentProfile);
        comboProfile.setEditable(false);
        comboProfile.addActionListener(this);

        panel.add(comboProfile);

        constraints.weightx        = 1.0;
        constraints.fill           = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row after the combo box, so the info text starts on a row of its own.
        constraints.gridwidth      = GridBagConstraints.REMAINDER;
        constraints.insets         = new java.awt.Insets( 5, 5, 5, 5 );
        constraints.anchor         = GridBagConstraints.EAST;        

        layout.addLayoutComponent(comboProfile, constraints);


        txtInfo       = new JTextArea();
        // Matching the panel's background and selection color makes the text area look like a
        // plain label, with any selection invisible.
        txtInfo.setBackground(getBackground());
        txtInfo.setSelectionColor(getBackground());
        txtInfo.setEditable(false);
        txtInfo.setFont(new Font("Dialog", Font.PLAIN, 11));

        panel.add(txtInfo);

        constraints.fill        = GridBagConstraints.HORIZONTAL;
        constraints.weightx        = 1.0;
        constraints.gridwidth      = GridBagConstraints.REMAINDER;
        constraints.insets         = new java.awt.Insets( 5, 5, 5, 5 );
        constraints.anchor         = GridBagConstraints.CENTER;        

        layout.addLayoutComponent(txtInfo, constraints);

        return panel;
    }


    private JPanel makeAdvancedPanel() {

        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout( layout );
        GridBagConstraints constraints = new GridBagConstraints();

        // Each column gets weightx 0.5, so the two columns split the panel's width evenly.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0.5;

        panel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder(),
                                                                                               BorderFactory.createEmptyBorder(5,5,5,5) ),
                                                                                               localization.getString(ADVANCED_BORDER_RESOURCE) ) );

        // Left column
        Container leftColumn = Box.createVerticalBox();

        // Glue above and below the check boxes keeps them vertically centered in the column.
        leftColumn.add( Box.createVerticalGlue() );
        chbWorld = new JCheckBox( localization.getString(WORLD_LABEL) );
        chbWorld.addItemListener(this);
        leftColumn.add(chbWorld);
        leftColumn.add(Box.createVerticalStrut(5));

        chbFog = new JCheckBox( localization.getString(FOG_LABEL) );
        chbFog.addItemListener(this);
        leftColumn.add(chbFog);
        leftColumn.add(Box.createVerticalStrut(5));

        chbLighting = new JCheckBox( localization.getString(LIGHTING_LABEL) );
        chbLighting.addItemListener(this);
        leftColumn.add(chbLighting);
        leftColumn.add(Box.createVerticalStrut(5));

        leftColumn.add( Box.createVerticalGlue() );
        layout.setConstraints(leftColumn, constraints);
        panel.add(leftColumn);


        // Right column
        constraints.weightx = 0.5;
        // Ends the row after the right column, leaving two columns side by side.
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        Container rightColumn = Box.createVerticalBox();
        rightColumn.add( Box.createVerticalGlue() );


        chbTextures = new JCheckBox( localization.getString(TEXTURE_LABEL) );
        chbTextures.addItemListener(this);
        rightColumn.add(chbTextures);
        rightColumn.add(Box.createVerticalStrut(5));

        chbFastFiltering = new JCheckBox( localization.getString(FAST_FILTERING_LABEL) );
        chbFastFiltering.addItemListener(this);
        rightColumn.add(chbFastFiltering);
        rightColumn.add(Box.createVerticalStrut(5));

        chbShadedPolys = new JCheckBox( localization.getString(SHADED_POLYS_LABEL) );
        chbShadedPolys.addItemListener(this);
        rightColumn.add(chbShadedPolys);
        rightColumn.add(Box.createVerticalStrut(5));

        rightColumn.add( Box.createVerticalGlue() );

        layout.setConstraints(rightColumn, constraints);
        panel.add(rightColumn);

        return panel;
    }


    /**
     * Looks for the profile directory in "config/" and then in "../config/".
     * Returns null if neither exists.
     */
    private File[] scanProfileSet() {
        boolean success     = true;
        File[] result       = null;

        // Both paths are relative, so they resolve against the process's working directory.
        String configurationDirectory = "config"+File.separator;
        String upOneConfigDir         = "..";
        upOneConfigDir                += File.separator + "config" + File.separator; 

        File configDir = new File(configurationDirectory);
        if (!configDir.exists() || !configDir.isDirectory()) {

            configDir = new File(upOneConfigDir);
            if (!configDir.exists() || !configDir.isDirectory()) {

                System.out.println("Unable to find graphics configuration directory!  Checked for 'config/' and '../config/");
                success = false;
            }

        }
        
        if (success) {
            // Only files accepted by ProfileFilter are listed; listFiles can also return null on
            // an I/O error, which makeProfileLibrary treats as no files.
            result = configDir.listFiles(new ProfileFilter());
        }
        
        return result;
    }


    private void makeProfileLibrary(File[] configFiles) {

        Rendering config   = null;
        // A new table on each call, so nothing from an earlier scan survives.
        profileLibrary     = new Hashtable();


        // One entry per file; a null array, as when no directory is found, counts as none.
        int numFiles       = (configFiles == null) ? 0 : configFiles.length;

        // fill in the custom profile
        profileLibrary.put("Custom", customRendering);


        if (numFiles > 0) {

            // loop through and add each configuration file
            // to the profileLibrary
            for (int i=0; i<numFiles; i++) {
                String filename = configFiles[i].getName();
                // The profile name is the file name up to its last ".rp", e.g. "High.rp" gives
                // "High"; only names in profileCatalog can be chosen in the combo box.
                String profile  = filename.substring(0, filename.lastIndexOf(".rp"));
                
                // A file that fails to load is reported and skipped, leaving that preset without a
                // library entry.
                try {
                    config          = new Rendering(configFiles[i].getPath());
                    profileLibrary.put(profile, config);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Returns the preset equal to the user's settings, or "Custom" if none matches. If several
     * presets match, the last one wins. Presets without a library entry are skipped.
     */
    private String identifyUserProfile() {
        // default profile is custom - this is so when booting up, the combo box
        // gets set to show the custom setting
        String profile = profileCatalog[profileCatalog.length-1];

        // loop through and examine each profile in the library, except the custom
        // profile
        for (int i=0; i<profileCatalog.length-1; i++) {
            // Walks the catalog rather than the library, so profiles loaded from extra files never
            // match here.
            Rendering oneConfig = (Rendering)profileLibrary.get(profileCatalog[i]);
            if (oneConfig != null && oneConfig.equals(customRendering)) {
                // we have a winner!
                profile = profileCatalog[i];
            }
        }

        return profile;
    }


    /**
     * Changes only whether the boxes can be clicked; their checked state stays as it is.
     */
    private void enableAdvancedPanel(boolean enable) {
        chbTextures.setEnabled(enable);
        chbFastFiltering.setEnabled(enable);
        chbFog.setEnabled(enable);
        chbWorld.setEnabled(enable);
        chbLighting.setEnabled(enable);
        chbShadedPolys.setEnabled(enable);
    }


    /**
     * Each setSelected that changes a box fires itemStateChanged, which writes back into
     * customRendering only while currentProfile is "Custom".
     */
    private void populateCheckBoxes(Rendering config) {
        chbFog.setSelected(config.switchState(Rendering.FOG));
        chbLighting.setSelected(config.switchState(Rendering.LIGHTING));
        // Checked means SHADED; any other polygon mode shows as unchecked.
        chbShadedPolys.setSelected(config.getPolygonRenderingMode() == Rendering.SHADED);
        chbTextures.setSelected(config.switchState(Rendering.TEXTURES));
        chbWorld.setSelected(config.switchState(Rendering.WORLD));

        chbFastFiltering.setSelected(checkFiltering(config));
    }



    /**
     * Only POINT_FILTERING counts as fast, matching the values written in itemStateChanged.
     */
    private boolean checkFiltering(Rendering config) {
        boolean fastFilter = false;

        if (config.getTextureFilteringMode() == Rendering.POINT_FILTERING)
            fastFilter = true;

        return fastFilter;
    }


    private Rendering getRenderingObject() {
        // For "Custom" this is customRendering itself; for a preset it is the object loaded from
        // its file.
        return (Rendering)profileLibrary.get(currentProfile);
    }



    private void updateUserPrefs() {
        // Passes the selected profile's object, so choosing "Low" hands the parent the Rendering
        // loaded for "Low".
        myParent.getPreferences().setRenderingObject(getRenderingObject());
    }



    private void updateInfoText(String profile) {

        // The default is kept only for a name outside the catalog; every combo box entry matches
        // one of the four branches.
        String text = " ";

        if (profile.equals(profileCatalog[0]))
            text = localization.getString(HIGH_PERF_TEXT);
        else if (profile.equals(profileCatalog[1]))
            text = localization.getString(MEDIUM_PERF_TEXT);
        else if (profile.equals(profileCatalog[2]))
            text = localization.getString(LOW_PERF_TEXT);
        else if (profile.equals(profileCatalog[3]))
            text = localization.getString(CUSTOM_PERF_TEXT);

        txtInfo.setText(text);
    }



    public void actionPerformed(ActionEvent e) {

        if (e.getSource() instanceof JComboBox) {
            String which      = (String)((JComboBox)e.getSource()).getSelectedItem();
            // Set before populateCheckBoxes so that, when a preset is chosen, the item events
            // fired by setSelected see a non-custom profile and leave customRendering unchanged.
            currentProfile           = which;
            // Null if the chosen preset's file was absent or failed to load.
            Rendering config  = (Rendering)profileLibrary.get(which);

            updateInfoText(currentProfile);
            populateCheckBoxes(config);

            // Switching back to "Custom" reloads the boxes from customRendering, so earlier custom
            // edits reappear.
            if (which.equals("Custom"))
                enableAdvancedPanel(true);
            else
                enableAdvancedPanel(false);

        }

        // Runs on every action event; the combo box is the only component in this class that
        // registers this listener.
        updateUserPrefs();
    }




    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        boolean isCustom = currentProfile.equals("Custom");

        // Events from check boxes while a preset is selected, such as those from
        // populateCheckBoxes, are ignored so presets are never altered.
        if (isCustom) {

            if (source == chbFog) 
                customRendering.setSwitch(Rendering.FOG, chbFog.isSelected());
            else if (source == chbFastFiltering) {
                // Unchecking writes LINEAR_FILTERING, so any other custom filtering mode becomes
                // linear once the box is toggled off.
                if (chbFastFiltering.isSelected())
                    customRendering.setTextureFilteringMode(Rendering.POINT_FILTERING);
                else 
                    customRendering.setTextureFilteringMode(Rendering.LINEAR_FILTERING);
            } 
            else if (source == chbLighting) 
                customRendering.setSwitch(Rendering.LIGHTING, chbLighting.isSelected());
            else if (source == chbTextures) 
                customRendering.setSwitch(Rendering.TEXTURES, chbTextures.isSelected());
            else if (source == chbShadedPolys) 
                customRendering.setPolygonRenderingMode(chbShadedPolys.isSelected() ? Rendering.SHADED : Rendering.FLAT);
            else if (source == chbWorld) 
                customRendering.setSwitch(Rendering.WORLD, chbWorld.isSelected());

        }

    }

}
