/*
 * Builds an undecorated pop-up "passport" over a background image. It shows an agent's species,
 * creator, origin and birth date, plus a table of recent hosts. The constructor creates the fonts
 * first, then lays out a title row, two side-by-side info panels and a hosts table.
 * displayAgentInfo fills the labels from the agent and from the Peer's packaged entity, loads the
 * host list into the table model, then places and shows the window. A click on the background,
 * either info panel or the table hides the window and any linked overlay.
 */
package soba.gui;

import dali.graphics.gui.JWindowOverlay;
import dali.networking.PackagedEntity;
import dali.networking.Peer;
import dali.prefs.UserInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JWindow;

import soba.alife.SobaAgent;
import soba.media.MediaEntry;
import soba.media.MediaLoader;

public class SobaAgentInfoWindow
    extends    JWindow
    implements MouseListener
  {

  /**
   * Created by initFonts; the panel builders read these, so they must be set before initWindow
   * runs.
   */
  Font titleFont  = null;                            // The fonts
  Font mainFont   = null;
  Font detailFont = null;

  /**
   * Value labels are kept as fields so displayAgentInfo can rewrite their text; the placeholder
   * text they are built with stays until that first call.
   */
  JLabel lblSpeciesName = null;                      // The labels
  JLabel lblCreatorName = null;
  JLabel lblCreatorUID  = null;
  JLabel lblOrigin      = null;
  JLabel lblOriginCity  = null;
  JLabel lblBirthday    = null;

  /**
   * Backs the recent-hosts table; created in buildRecentHostsPanel and refilled by
   * displayAgentInfo.
   */
  UserInfoTableModel userInfoTableModel = null;

  /**
   * Supplies the packaged entity that holds an agent's creator and host history.
   */
  Peer      peer           = null;                   // The Peer
  /**
   * Optional; when set, positionWindow aligns the window to this component, and when null it only
   * sets the size.
   */
  Component assocComponent = null;
  /**
   * Used both as the background panel size and as the window size in positionWindow.
   */
  Dimension windowSize     = new Dimension(350, 216);

  /**
   * Optional overlay shown and hidden together with this window; set through setOverlay.
   */
  JWindowOverlay jWindowOverlay = null;
  

  //--- Constructors ------------------------------------------------------

  public SobaAgentInfoWindow(Peer thePeer)
    {
    this(thePeer, null);
    }

  public SobaAgentInfoWindow(Peer thePeer, Component assocComponent)
    {
    this.peer           = thePeer;
    this.assocComponent = assocComponent;

    // Fonts come first because the panel builders called from initWindow apply these fields, and
    // would otherwise get null fonts.
    initFonts();
    initWindow();
    }

  protected void initFonts()
    {
    titleFont  = new Font("Dialog", Font.PLAIN, 22);
    mainFont   = new Font("Dialog", Font.PLAIN, 14);
    detailFont = new Font("Dialog", Font.PLAIN, 10);
    }

  protected void initWindow()
    {
    // The loaded image data is painted by JImagePanel at windowSize behind all other components.
    MediaEntry menBackground = MediaLoader.getEntry(MediaLoader.Type_OTHER, "passblank.jpg");
    GridBagLayout     gblMain          = new GridBagLayout();
    JImagePanel       jpMainPanel      = new JImagePanel(menBackground.getData(),
                                                         windowSize, gblMain);
    GridBagConstraints gbc;

    // Clicking the bare background dismisses the window through mouseClicked.
    jpMainPanel.addMouseListener(this);
    jpMainPanel.setToolTipText("Click on window to dismiss.");


    // One constraints object is reused for every cell, so each block inherits whatever the
    // previous block left set; weighty stays 0 for the title and both info panels until the hosts
    // block sets it to 1.0.
    gbc  = new GridBagConstraints();
    gbc.fill       = GridBagConstraints.BOTH;
    gbc.weightx    = 1.0;
    gbc.weighty    = 1.0;
    

    { // Set up main title.
    JLabel titleLabel  = new JLabel("P A S S P O R T", JLabel.LEFT);

    titleLabel.setOpaque(false);
    titleLabel.setForeground(Color.black);
    titleLabel.setFont(titleFont);

    gbc.gridx      = 0;
    gbc.gridy      = 0;
    // The title spans both columns of row 0, above the creator and origins panels.
    gbc.gridwidth  = 2;
    gbc.gridheight = 1;
    gbc.weightx    = 1.0;
    gbc.weighty    = 0.0;

    gbc.insets.top    = 12;
    gbc.insets.left   = 15;
    gbc.insets.right  = 15;
    gbc.insets.bottom = 8;
    gblMain.setConstraints(titleLabel, gbc);
    jpMainPanel.add(titleLabel);
    }

    { // Set up creator information panel.
    JPanel jpCreator = buildCreatorInfoPanel();

    // The creator panel (column 0) and the origins panel (column 1) share row 1, and both keep
    // weightx 1.0, so they split extra width equally.
    gbc.gridx      = 0;
    gbc.gridy      = 1;
    gbc.gridwidth  = 1;
    gbc.gridheight = 1;

    gbc.insets.top    = 0;
    gbc.insets.left   = 15;
    gbc.insets.right  = 15;
    gbc.insets.bottom = 0;
    gblMain.setConstraints(jpCreator, gbc);
    jpMainPanel.add(jpCreator);
    }

    { // Set up origins information panel.
    JPanel jpOrigins = buildOriginsInfoPanel();

    gbc.gridx      = 1;
    gbc.gridy      = 1;
    gbc.gridwidth  = 1;
    gbc.gridheight = 1;  

    gbc.insets.top    = 0;
    gbc.insets.left   = 15;
    gbc.insets.right  = 15;
    gbc.insets.bottom = 0;
    gblMain.setConstraints(jpOrigins, gbc);
    jpMainPanel.add(jpOrigins);
    }

    { // Build the recent hosts panel.
    JPanel jpRecents = buildRecentHostsPanel();

    gbc.gridx      = 0;
    gbc.gridy      = 2;
    gbc.gridwidth  = 2;
    gbc.gridheight = 1;
    // Only this row has weighty 1.0, so the hosts table takes all extra vertical space.
    gbc.weighty    = 1.0;

    gbc.insets.top    = 0;
    gbc.insets.left   = 15;
    gbc.insets.right  = 15;
    gbc.insets.bottom = 15;
    gblMain.setConstraints(jpRecents, gbc);
    jpMainPanel.add(jpRecents);
    }

    getContentPane().add(jpMainPanel);

    // Sizes the window to its content's preferred size; positionWindow later applies windowSize
    // instead.
    pack();
    }

  /**
   * Builds a two-column grid of right-aligned captions and value labels: species and creator in
   * mainFont, UID in the smaller detailFont. Captions get weightx 0 and values 1.0, so any extra
   * width goes to the values.
   */
  protected JPanel buildCreatorInfoPanel()
    {
    JPanel            jpContainer = null;
    GridBagLayout     gbl         = new GridBagLayout();
    GridBagConstraints gbc         = null;

    jpContainer = new JPanel(gbl);
    jpContainer.setOpaque(false);

    gbc = new GridBagConstraints();
    gbc.fill        = GridBagConstraints.BOTH;
    gbc.gridwidth   = 1;
    gbc.gridheight  = 1;
    // weighty 0 keeps all three rows at their preferred height.
    gbc.weighty     = 0;

    { // Species label.
    JLabel lblStateCountry = new JLabel("Species:", JLabel.RIGHT);

    lblStateCountry.setOpaque(false);
    lblStateCountry.setForeground(Color.black);
    lblStateCountry.setFont(mainFont);

    gbc.gridx   = 0;
    gbc.gridy   = 0;
    gbc.weightx = 0;
    gbl.setConstraints(lblStateCountry, gbc);
    jpContainer.add(lblStateCountry);
    }

    { // Species name.
    lblSpeciesName = new JLabel("BUG");

    lblSpeciesName.setOpaque(false);
    lblSpeciesName.setForeground(Color.black);
    lblSpeciesName.setFont(mainFont);

    gbc.gridx   = 1;
    gbc.gridy   = 0;
    gbc.weightx = 1.0;
    gbl.setConstraints(lblSpeciesName, gbc);
    jpContainer.add(lblSpeciesName);
    }

    { // Creator label.
    JLabel lblCity = new JLabel("Creator:", JLabel.RIGHT);

    lblCity.setOpaque(false);
    lblCity.setForeground(Color.black);
    lblCity.setFont(mainFont);

    gbc.gridx   = 0;
    gbc.gridy   = 1;
    gbc.weightx = 0;
    gbl.setConstraints(lblCity, gbc);
    jpContainer.add(lblCity);
    }

    { // Creator name.
    lblCreatorName = new JLabel("BUG");

    lblCreatorName.setForeground(Color.black);
    lblCreatorName.setFont(mainFont);
    lblCreatorName.setOpaque(false);

    gbc.gridx   = 1;
    gbc.gridy   = 1;
    gbc.weightx = 1.0;
    gbl.setConstraints(lblCreatorName, gbc);
    jpContainer.add(lblCreatorName);
    }

    { // UID label.
    JLabel lblName = new JLabel("UID:", JLabel.RIGHT);

    lblName.setForeground(Color.black);
    lblName.setFont(detailFont);
    lblName.setOpaque(false);

    gbc.gridx   = 0;
    gbc.gridy   = 2;
    gbc.weightx = 0;
    gbl.setConstraints(lblName, gbc);
    jpContainer.add(lblName);
    }

    { // UID
    lblCreatorUID = new JLabel("123456");

    lblCreatorUID.setForeground(Color.black);
    lblCreatorUID.setFont(detailFont);
    lblCreatorUID.setOpaque(false);

    gbc.gridx   = 1;
    gbc.gridy   = 2;
    gbc.weightx = 1.0;
    gbl.setConstraints(lblCreatorUID, gbc);
    jpContainer.add(lblCreatorUID);
    }

    // Registered on the panel as well, so clicks on this panel also dismiss the window.
    jpContainer.addMouseListener(this);

    return jpContainer;
    }

  /**
   * Uses the same caption/value grid as the creator panel, for origin, city and birth date; here
   * weighty is 1.0, so the three rows share any extra height.
   */
  protected JPanel buildOriginsInfoPanel()
    {
    JPanel            jpContainer = null;
    GridBagLayout     gbl         = new GridBagLayout();
    GridBagConstraints gbc         = null;


    jpContainer = new JPanel(gbl);
    jpContainer.setOpaque(false);

    gbc = new GridBagConstraints();

    gbc.fill        = GridBagConstraints.BOTH;
    gbc.gridwidth   = 1;
    gbc.gridheight  = 1;
    gbc.weighty     = 1.0;

    { // Origin label.
    JLabel lblOriginLabel = new JLabel("Origin:", JLabel.RIGHT);

    lblOriginLabel.setFont(mainFont);
    lblOriginLabel.setForeground(Color.black);
    lblOriginLabel.setOpaque(false);

    gbc.gridx   = 0;
    gbc.gridy   = 0;
    gbc.weightx = 0;
    gbl.setConstraints(lblOriginLabel, gbc);
    jpContainer.add(lblOriginLabel);
    }

    { // Origin.
    lblOrigin = new JLabel("BUG");

    lblOrigin.setFont(mainFont);
    lblOrigin.setForeground(Color.black);
    lblOrigin.setOpaque(false);

    gbc.gridx   = 1;
    gbc.gridy   = 0;
    gbc.weightx = 1.0;
    gbl.setConstraints(lblOrigin, gbc);
    jpContainer.add(lblOrigin);
    }

    { // City label.
    JLabel lblCityLabel = new JLabel("City:", JLabel.RIGHT);

    lblCityLabel.setFont(detailFont);
    lblCityLabel.setForeground(Color.black);
    lblCityLabel.setOpaque(false);

    gbc.gridx   = 0;
    gbc.gridy   = 1;
    gbc.weightx = 0;
    gbl.setConstraints(lblCityLabel, gbc);
    jpContainer.add(lblCityLabel);
    }

    { // City. 
    lblOriginCity = new JLabel("BUG");

    lblOriginCity.setFont(detailFont);
    lblOriginCity.setForeground(Color.black);
    lblOriginCity.setOpaque(false);

    gbc.gridx   = 1;
    gbc.gridy   = 1;
    gbc.weightx = 1.0;
    gbl.setConstraints(lblOriginCity, gbc);
    jpContainer.add(lblOriginCity);
    }

    { // Birth date label. 
    JLabel lblBirthdayLabel = new JLabel("DOB:", JLabel.RIGHT);

    lblBirthdayLabel.setFont(detailFont);
    lblBirthdayLabel.setForeground(Color.black);
    lblBirthdayLabel.setOpaque(false);

    gbc.gridx   = 0;
    gbc.gridy   = 2;
    gbc.weightx = 0;
    gbl.setConstraints(lblBirthdayLabel, gbc);
    jpContainer.add(lblBirthdayLabel);
    }

    { // Birth date. 
    lblBirthday = new JLabel("12/34/5678");

    lblBirthday.setFont(detailFont);
    lblBirthday.setForeground(Color.black);
    lblBirthday.setOpaque(false);

    gbc.gridx   = 1;
    gbc.gridy   = 2;
    gbc.weightx = 1.0;
    gbl.setConstraints(lblBirthday, gbc);
    jpContainer.add(lblBirthday);
    }

    jpContainer.addMouseListener(this);

    return jpContainer;
    }

  /**
   * Stacks a "Recent Hosts:" caption over a table bound to a new UserInfoTableModel, which
   * replaces any earlier model in the field.
   */
  protected JPanel buildRecentHostsPanel()
    {
    JPanel            jpContainer = null;
    GridBagLayout     gbl         = new GridBagLayout();
    GridBagConstraints gbc         = null;

    jpContainer = new JPanel(gbl);
    jpContainer.setOpaque(false);
    
    gbc = new GridBagConstraints();
    gbc.fill      = GridBagConstraints.BOTH;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    

    { // Recent hosts label
    JLabel lblRecentHostsLabel = new JLabel("Recent Hosts:", JLabel.LEFT);

    lblRecentHostsLabel.setFont(mainFont);
    lblRecentHostsLabel.setForeground(Color.black);
    lblRecentHostsLabel.setOpaque(false);

    gbc.gridx   = 0;
    gbc.gridy   = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbl.setConstraints(lblRecentHostsLabel, gbc);
    jpContainer.add(lblRecentHostsLabel);
    }

    userInfoTableModel = new UserInfoTableModel();

    { // Recent hosts table; install ourselves as mouse handler.
    // A JTable handles its own mouse events, so without this listener clicks on the table would
    // not dismiss the window.
    JTable jtRecentHosts = new JTable(userInfoTableModel);

    jtRecentHosts.addMouseListener(this);
    
    gbc.gridx       = 0;
    gbc.gridy       = 1;
    // Indents the table 20 pixels on each side relative to the caption above it.
    gbc.insets.left = 20;
    gbc.insets.right = 20;
    gbc.weightx     = 1.0;
    gbc.weighty     = 1.0;
    gbl.setConstraints(jtRecentHosts, gbc);

    jtRecentHosts.setFont(detailFont);
    // Grid lines and selection are turned off so the table reads as plain text over the image.
    // Because the table is added without a scroll pane, no column header appears.
    jtRecentHosts.setShowGrid(false);
    jtRecentHosts.setRowSelectionAllowed(false);
    jtRecentHosts.setColumnSelectionAllowed(false);
    jtRecentHosts.setCellSelectionEnabled(false);
    jtRecentHosts.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    jpContainer.add(jtRecentHosts);
    jtRecentHosts.setForeground(Color.black);
    // A null background on a non-opaque table lets the passport image show through.
    jtRecentHosts.setBackground(null);
    jtRecentHosts.setOpaque(false);
    }

    jpContainer.addMouseListener(this);

    return jpContainer;
    }

  /**
   * Fills every value label for the given agent, then positions and shows the window. Species and
   * birth date come from the agent. Creator, origin and hosts come from the Peer's packaged
   * entity; when the peer returns none, they become "???" and an empty table.
   */
  public void displayAgentInfo(SobaAgent theAgent)
    {
    PackagedEntity pckEntity = null;

    lblSpeciesName.setText(new String(theAgent.getSpeciesID()));

    { // Force the date into MM/dd/yyyy format.
    // Produces a two-digit month, two-digit day and four-digit year, separated by slashes,
    // whatever the default locale's format is.
    DateFormat df = new SimpleDateFormat("MM/dd/yyyy");

    lblBirthday.setText(df.format(theAgent.getCreationDate()));
    }

    pckEntity = peer.getPackagedEntity(theAgent);
    if (pckEntity != null)
      {
      UserInfo uiCreator = pckEntity.getCreator();
      // strOut is reused for both origin strings and reset between them.
      String strOut = "";

      lblCreatorName.setText(uiCreator.getNickname());
      lblCreatorUID.setText(Integer.toString(uiCreator.getUID()));

      // The origin label shows the creator's country, or empty text when none is set.
      if (uiCreator.getCountry() != null)
        {
        if (strOut.length() > 0) strOut += ", ";
        strOut += uiCreator.getCountry();
        }
      lblOrigin.setText(strOut);
      strOut  = "";

      // City and state are joined with ", " only when both are present: city "A" and state "B"
      // give "A, B", state alone gives "B", and neither gives "".
      if (uiCreator.getCity() != null)
        {
        strOut += uiCreator.getCity();
        }
      if (uiCreator.getState() != null)
        {
        if (strOut.length() > 0) strOut += ", ";
        strOut += uiCreator.getState();
        }
      lblOriginCity.setText(strOut);

      // The entity's history list becomes the table rows; the model fires a data-change event so
      // the table redraws.
      userInfoTableModel.setUserInfoList(pckEntity.getHistoryList());
      }
    else
      {
      lblCreatorName.setText("???");
      lblCreatorUID.setText("???");
      lblOrigin.setText("???");
      lblOriginCity.setText("???");
      
      // A null list makes the model report zero rows, which clears any earlier agent's hosts.
      userInfoTableModel.setUserInfoList(null);
      }

    // Bounds are applied before showing and again once the window is visible.
    positionWindow();
    setVisible(true);
    positionWindow();

    // The overlay is shown only after this window is visible, then asked to refresh.
    if (jWindowOverlay != null)
      {
      jWindowOverlay.setVisible(true);
      jWindowOverlay.updateOverlay();
      }
    }

  /**
   * Aligns the window's right edge with the associated component's right edge, at the component's
   * top. For example, a component width of 800 and a window width of 350 give xOffset 450, so the
   * window spans global.x+450 to global.x+800. getLocationOnScreen needs the component to be
   * showing; without a component, only the size is set.
   */
  protected void positionWindow()
    {
    if (assocComponent != null)
      {
      Point global  = assocComponent.getLocationOnScreen();
      int   xOffset = (assocComponent.getWidth() - windowSize.width);

      setBounds(global.x + xOffset, global.y,
                windowSize.width,   windowSize.height);
      }
    else
      {
      setSize(windowSize);
      }
    }

  //--- Event handling ----------------------------------------------------

  public void mouseClicked(MouseEvent me)  
    { 
    // Hides the window and its overlay without disposing them, so displayAgentInfo can show the
    // same window again.
    setVisible(false);
    if (jWindowOverlay != null)
      { jWindowOverlay.setVisible(false); }
    }

  /**
   * Other mouse events are ignored; only a full click dismisses.
   */
  public void mouseEntered(MouseEvent me)  { }
  public void mouseExited(MouseEvent me)   { }
  public void mousePressed(MouseEvent me)  { }
  public void mouseReleased(MouseEvent me) { }

  //--- JWindowOverlay link -----------------------------------------------
  public void setOverlay(JWindowOverlay jwo)
    { jWindowOverlay = jwo; }
  }
