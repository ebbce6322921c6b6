/*
 * Builds the main simulation window, with the 3D canvas in the centre and a tab strip along the
 * bottom holding General, Info, Help and About panels. The Save and Exit buttons on the General
 * tab are handled by actionPerformed, which passes them to the SimEngine's persist and quit
 * actions. Closing the window also reaches quitAction, through killAdapter. The Info panel's model
 * is captured while the frame is built, so getModel, getUI and getWindow can serve the GenericUI
 * interface afterwards. getPreferredSize is fixed, so pack and the centring arithmetic both work
 * from 800x600 whatever the panels contain.
 */
package soba.gui;

import dali.graphics.renderer.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.j3d.Canvas3D;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

import soba.Soba;
import soba.media.MediaEntry;
import soba.media.MediaLoader;
import soba.simulation.SimEngine;

// ----------------------------------------------------------------------------
/**
 * The UI object for Soba.
 */
// ----------------------------------------------------------------------------
public class SimUI extends JFrame implements ActionListener, GenericUI {
    
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param title The caption displayed on the title bar of the Frame.
     * @param simEngine The simulation engine this window represents
     * @param ui The renderer UI
     * @param canvas The canvas used to render the frame
     */
    public SimUI(String title,
                 SimEngine simEngine,
                 UI ui,
                 Canvas3D canvas) {
        super(title);
        // Both the button handlers and killAdapter read this field only when an event arrives, so
        // it must be set before the window can be shown; a null engine would surface as a
        // NullPointerException on the first click or close.
        mySimEngine = simEngine;
        myUI = ui;
        
        // The scene goes up here
        getContentPane().add(canvas, BorderLayout.CENTER);
        
        // Tabbed Pane
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        // Besides building the panel, this assigns butSave, butQuit and butFont. actionPerformed
        // compares event sources against those buttons.
        mainPanel = makeMainPanel();
        tabs.add("General", mainPanel);
        // The info model is stored as a side effect of this call; getModel returns null until it
        // has run.
        infoPanel = makeInfoPanel();
        tabs.add("Info", infoPanel);
        helpPanel = makeHelpPanel();
        tabs.add("Help", helpPanel);
        aboutPanel = makeAboutPanel();
        tabs.add("About", aboutPanel);
        getContentPane().add(tabs, BorderLayout.SOUTH);
        // Index 1 is the Info tab, so the window opens on Info rather than on General.
        tabs.setSelectedIndex(1);
        
        // Listen for window close events
        addWindowListener(new killAdapter(this));
        // Window.pack sizes the frame from getPreferredSize, which this class overrides to a fixed
        // 800x600, so the size is known before centring.
        pack();
        
        // Center the window on the screen.
        Dimension d = this.getToolkit().getScreenSize();
        // The frame is centred from its packed size; on a 1920x1080 screen the 800x600 frame lands
        // at (560, 240).
        this.setLocation((d.width-this.getSize().width)/2, (d.height-this.getSize().height)/2);
    }
    
    
    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------
    /**
     * Generate the General panel with the Save and Exit buttons.
     *
     * @return The General panel for this frame.
     */
    private JPanel makeMainPanel() {
        JPanel layout = new JPanel();
        layout.setBorder(new EtchedBorder());
        
        // Both buttons share this font field; calling the method again would replace it and create
        // new buttons.
        butFont = new Font("Dialog", Font.BOLD, 12);
        
        // Save the world!
        butSave = new GlideOverButton();
        butSave.setText("Save World");
        // The action command is set, but actionPerformed dispatches on the source object, not on
        // this string.
        butSave.setActionCommand("save");
        butSave.setBorderPainted(false);
        butSave.setToolTipText("Save the current World");
        butSave.setFocusPainted(false);
        butSave.setFont(butFont);
        butSave.setForeground(new Color(0x000000));
        // The frame itself is the listener, so clicks go through actionPerformed.
        butSave.addActionListener(this);
        layout.add(butSave);
        
        // Make the Exit button.
        butQuit = new GlideOverButton();
        butQuit.setText("Exit World");
        butQuit.setActionCommand("exit");
        butQuit.setBorderPainted(false);
        butQuit.setToolTipText("Exit the application");
        butQuit.setFocusPainted(false);
        butQuit.setFont(butFont);
        butQuit.setForeground(new Color(0x000000));
        butQuit.addActionListener(this);
        layout.add(butQuit);
        
        return layout;
    }
    
    
    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------
    /**
     * Generate the Info panel and keep its model.
     *
     * @return The Info panel for this frame.
     */
    public InfoTabPanel makeInfoPanel() {
        InfoTabPanel layout = new InfoTabPanel(this);
        infoModel = layout.getModel();
        return layout;
    }
    
    
    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------
    /**
     * Generate the the About panel
     *
     * @return The About panel for this frame.
     */
    private JPanel makeAboutPanel() {
        JPanel layout = new JPanel();
        // The box lays out glue, logo, strut, title, strut, text lines and glue from left to
        // right; the glue at both ends centres the group when there is spare width.
        Box aboutBox = Box.createHorizontalBox();
        
        layout.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        
        layout.add(aboutBox);
        
        /*
         * Jelly Fish.
         */
        Component hGlueBefore = Box.createHorizontalGlue();
        Component hStrut = Box.createHorizontalStrut(20);
        
        aboutBox.add(hGlueBefore);
        
        JPanel logo = new JPanel();
        logo.setLayout(new BorderLayout());
        logo.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.darkGray),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        logo.setBackground(Color.white);
        
		// The image lookup can return null, in which case the bordered white logo panel is still
		// added, but empty.
		MediaEntry mime = MediaLoader.getEntry(MediaLoader.Type_OTHER, "dalijelly1.png");
        if (mime != null) logo.add(new JLabel(new ImageIcon(mime.getData())), BorderLayout.CENTER);
		
        aboutBox.add(logo);
        aboutBox.add(hStrut);
        
        /*
         * Title
         */
        textFont = new Font("SanSerif", Font.BOLD, 16);
        // textFont is a shared field, and each panel builder overwrites it; it is only used right
        // after being set.
        JLabel title;
        title = new JLabel();
        title.setFont(textFont);
        title.setText("The DALiWorld ScreenSaver");
        title.setForeground(Color.black);
        
        aboutBox.add(title);
        
        Component small = Box.createHorizontalStrut(20);
        aboutBox.add(small);
        
        textFont = new Font("SansSerif", Font.PLAIN, 10);
        Container lines = new JPanel();
        lines.setLayout(new BorderLayout());
        JLabel versionLabel = new JLabel();
        versionLabel.setFont(textFont);
        // The leading spaces indent the version text from the left edge of its panel.
        versionLabel.setText("    Version " + Soba.getVersion());
        versionLabel.setForeground(Color.black);
        
        lines.add(versionLabel, BorderLayout.NORTH);
        
        JLabel copyrightLabel = new JLabel();
        copyrightLabel.setFont(textFont);
        copyrightLabel.setText("Copyright \u00a9 2001 Example Corp.");
        copyrightLabel.setForeground(Color.black);
        
        lines.add(copyrightLabel, BorderLayout.CENTER);
        
        aboutBox.add(lines);
        aboutBox.add(Box.createHorizontalGlue());
        
        return layout;
    }
    
    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------
    /**
     * Help Panel mmake
     *
     * @return The Help panel for this frame.
     */
    private JPanel makeHelpPanel() {
        JPanel layout = new JPanel();
        layout.setLayout(new BorderLayout());
        layout.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        
        textFont = new Font("Dialog", Font.BOLD, 10);
        JLabel warning = new JLabel();
        warning.setFont(textFont);
        warning.setText("Camera Controls");
        warning.setForeground(Color.black);
        // The bold header sits in NORTH, and the grid of key hints below takes the remaining
        // CENTER space.
        layout.add(warning, BorderLayout.NORTH);
        
        Container container = new JPanel();
        // Each JLabel is registered with setConstraints, which keeps its own copy of gbc, so later
        // changes to gbc affect only the labels registered after them.
        GridBagLayout gbl = new GridBagLayout();
        container.setLayout(gbl);
        // Construct a GridBagConstraints object.
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Set fill to GridBagConstraints.BOTH.
        gbc.fill = GridBagConstraints.BOTH;
        // A weight of 1.0 in every column divides extra width evenly across the columns.
        gbc.weightx = 1.0;
        
        textFont = new Font("Dialog", Font.PLAIN, 10);
        JLabel arrowKeys = new JLabel();
        arrowKeys.setFont(textFont);
        arrowKeys.setText("Arrow Keys: F/B/L/R");
        gbl.setConstraints(arrowKeys, gbc);
        arrowKeys.setForeground(Color.black);
        container.add(arrowKeys);
        
        JLabel pgUpDown = new JLabel();
        pgUpDown.setFont(textFont);
        pgUpDown.setText("PG UP/DOWN: Pitch Down/Up");
        pgUpDown.setForeground(Color.black);
        gbl.setConstraints(pgUpDown, gbc);
        container.add(pgUpDown);
        
        // Specify that this component is the last one in its row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // Giving this label REMAINDER ends the first row, so row one holds the arrow-key, page
        // up/down and fish-click hints.
        JLabel clickAgent = new JLabel();
        clickAgent.setFont(textFont);
        clickAgent.setText("Left Click on Fish to Follow, Right to get History");
        gbl.setConstraints(clickAgent, gbc);
        clickAgent.setForeground(Color.black);
        container.add(clickAgent);
        
        // Back to one cell per component.
        gbc.gridwidth = 1;
        // gridwidth was reset to 1 just above; without that, every following label would take a
        // whole row of its own.
        JLabel altArrows = new JLabel();
        altArrows.setFont(textFont);
        altArrows.setText("Alt + L/R: Pan L/R");
        gbl.setConstraints(altArrows, gbc);
        altArrows.setForeground(Color.black);
        container.add(altArrows);
        
        JLabel restore = new JLabel();
        restore.setFont(textFont);
        restore.setText("= : Reset Camera View");
        gbl.setConstraints(restore, gbc);
        restore.setForeground(Color.black);
        container.add(restore);
        
        // Specify that this component is the last one in its row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // REMAINDER again closes the second row, which gives two rows of three hints.
        JLabel clickBackground = new JLabel();
        clickBackground.setFont(textFont);
        clickBackground.setText("Left Click on background to stop following");
        gbl.setConstraints(clickBackground, gbc);
        clickBackground.setForeground(Color.black);
        container.add(clickBackground);
        
        // With no constraint, BorderLayout places the grid in CENTER, below the header.
        layout.add(container);
        
        return layout;
    }
    
    
    // ------------------------------------------------------------------------
    // Private Instance Variables
    // ------------------------------------------------------------------------
    JPanel mainPanel;
    JPanel infoPanel;
    JPanel helpPanel;
    JPanel aboutPanel;
    /**
     * These fields are package-private, unlike infoModel, so other classes in soba.gui can reach
     * the buttons and fonts directly.
     */
    GlideOverButton butQuit, butSave;
    Font butFont, textFont;
    
    
    // ------------------------------------------------------------------------
    // Private Instance Variables
    // ------------------------------------------------------------------------
    private InfoTabModel infoModel;
    
    
    // ------------------------------------------------------------------------
    // GenericUI Methods
    // ------------------------------------------------------------------------
    public InfoTabModel getModel() {
        // This is set by makeInfoPanel during construction, so it is only non-null once the
        // constructor has run.
        return infoModel;
    }
    
    public UI getUI(){
        return myUI;
    }
    
    public Component getWindow(){
        // The frame itself serves as the window component for GenericUI callers.
        return this;
    }
    // ------------------------------------------------------------------------
    // Private Class
    // ------------------------------------------------------------------------
    static class killAdapter extends WindowAdapter {
        /**
         * The class is static, so it keeps an explicit frame reference, and as a nested class it
         * may read the frame's private mySimEngine.
         */
        private final SimUI frame;
        
        killAdapter(SimUI frame) {
            this.frame = frame;
        }
        
        
        /**
         * The JFrame's own default close operation still applies after this listener runs.
         */
        public void windowClosing(WindowEvent event) {
            // Closing the window quits the simulation.
            frame.mySimEngine.quitAction();
        }
    }
    
    
    private
    SimEngine mySimEngine;
    private
    UI myUI;
    
    private
    void quitAction(ActionEvent event){
        // The ActionEvent is ignored; the engine decides how to quit.
        mySimEngine.quitAction();
    }
    
    public
    void newAgentAction(ActionEvent event){
        // This simply forwards to the engine, ignoring the event; nothing in this class calls it.
        mySimEngine.newAgentAction();
    }
    
    private
    void persistAction(ActionEvent event){
        // The ActionEvent is ignored; saving the world is delegated wholly to the engine.
        mySimEngine.persistAction();
    }
    
    public Dimension getPreferredSize() {
        // This fixed size is returned whatever the canvas and tabs prefer, so pack always produces
        // 800x600.
        return new Dimension(800,600);
    }
    
    
    public void actionPerformed(ActionEvent evt) {
        // Dispatch is by object identity against the two buttons, and events from any other source
        // fall through both checks and are ignored.
        Object source = evt.getSource();
        if ( source == butQuit) {
            // Quit the simulation.
            quitAction(evt);
        }
        else if ( source == butSave) {
            persistAction(evt);
        }
    }
    
}
