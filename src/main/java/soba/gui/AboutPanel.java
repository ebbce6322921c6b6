/*
 * Builds an about panel with an image on the left and, on the right, a column of centred text
 * labels whose strings come from a localization bundle for the default locale. All layout happens
 * once in the constructor. Each label sits in a horizontal box between two glues so it stays
 * centred, and vertical struts and glue set the spacing.
 */
package soba.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import soba.Soba;

public class AboutPanel extends JPanel
{

  /**
   * Bundle keys; ResourceBundle.getString throws MissingResourceException when a key is absent, so
   * each must be present for the constructor to finish.
   */
  public static final String ABOUT_TEXT_TITLE_RESOURCE   = "AboutTextTitle";
  public static final String ABOUT_VERSION_RESOURCE      = "AboutVersion";
  public static final String ABOUT_IMAGE_NAME_RESOURCE   = "AboutImageResourceName";
  public static final String ABOUT_COPY_RESOURCE         = "AboutCopy";
  public static final String ABOUT_RIGHTS_RESOURCE       = "AboutRights";
  public static final String ABOUT_URL_RESOURCE          = "AboutURL";
  public static final String ABOUT_TAG_RESOURCE          = "AboutTag";
  public static final String ABOUT_WARNING_RESOURCE      = "AboutWarning";
 

  private ResourceBundle localization;

  public AboutPanel()
  {
    Font aboutTitleFont   = new Font("SansSerif", Font.BOLD, 24 );
    Font aboutVerFont     = new Font("SansSerif", Font.BOLD, 18 );
    Font aboutTagFont     = new Font("Serif", Font.BOLD | Font.ITALIC, 14 );
    Font aboutWebFont     = new Font("SansSerif", Font.PLAIN, 16 );
    Font aboutCopyFont    = new Font("SansSerif", Font.BOLD, 14 );
    Font aboutWarningFont = new Font("SansSerif", Font.PLAIN, 9 );


    // Looked up by base name; Locale.getDefault() picks the language, falling back to the base
    // bundle when no localized file matches.
    localization = ResourceBundle.getBundle( "soba.gui.PreferencesLocalization", 
                                            Locale.getDefault() );

    // Outer empty margin of 10 pixels around an etched line.
    setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ),
                                                   BorderFactory.createEtchedBorder()) );
    setLayout( new BorderLayout() );

    JPanel leftPanel = new JPanel();

    leftPanel.setLayout( new BorderLayout() );
    // The image area gets a 5-pixel margin inside a 1-pixel black line.
    leftPanel.setBorder( BorderFactory.createCompoundBorder( 
                           BorderFactory.createEmptyBorder( 5, 5, 5, 5 ),
                           BorderFactory.createLineBorder( Color.black, 1 )));
    // create image panel
    JPanel imagePanel = new JPanel();
    imagePanel.setLayout( new BorderLayout() );
    imagePanel.setBackground( Color.white );
    // The image name from the bundle is resolved through the system class loader, so the image
    // must be on the class path.
    URL imageURL = ClassLoader.getSystemResource(
                localization.getString( ABOUT_IMAGE_NAME_RESOURCE ) );
    // With no image found, the left side stays an empty white panel instead of failing.
    if ( imageURL != null )
    {
      imagePanel.add( new JLabel( new ImageIcon( imageURL ) ), BorderLayout.CENTER );
    }
    leftPanel.add( imagePanel, BorderLayout.CENTER );

    JPanel rightPanel = new JPanel();

    rightPanel.setLayout( new BorderLayout() );
    rightPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

    // Upper text column holds the title, version and web address, with struts of 5, 20 and 30
    // pixels between and below them.
    Box bv = Box.createVerticalBox();
    JLabel lb;
    Box bHoriz;


    lb = new JLabel( localization.getString( ABOUT_TEXT_TITLE_RESOURCE ), JLabel.CENTER );
    lb.setFont( aboutTitleFont );
    // Glue on both sides shares the spare width equally, which centres the label.
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );
 
    bv.add( Box.createVerticalStrut( 5 ) );
    // The bundle pattern's {0} is replaced by Soba.getVersion(); MessageFormat treats single
    // quotes in the pattern as escapes.
    lb = new JLabel( MessageFormat.format( localization.getString( ABOUT_VERSION_RESOURCE ),
                     new String[] { Soba.getVersion() } ),
                     JLabel.CENTER );
    lb.setFont( aboutVerFont );
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );

    bv.add( Box.createVerticalStrut( 20 ) );
    lb = new JLabel( localization.getString( ABOUT_URL_RESOURCE ), JLabel.CENTER );
    lb.setFont( aboutWebFont );
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );

    bv.add( Box.createVerticalStrut( 30 ) );
    // NORTH keeps this column at its preferred height, and the lower column takes the rest.
    rightPanel.add( bv, BorderLayout.NORTH );

    bv = Box.createVerticalBox();
    lb = new JLabel( localization.getString( ABOUT_COPY_RESOURCE ), JLabel.CENTER );
    lb.setFont( aboutCopyFont );
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );
 
    bv.add( Box.createVerticalStrut( 5 ) );
    lb = new JLabel( localization.getString( ABOUT_RIGHTS_RESOURCE ), JLabel.CENTER );
    lb.setFont( aboutCopyFont );
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );

    bv.add( Box.createVerticalGlue() );
    lb = new JLabel( localization.getString( ABOUT_WARNING_RESOURCE ), JLabel.CENTER );
    lb.setFont( aboutWarningFont );
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );

    bv.add( Box.createVerticalGlue() );
    lb = new JLabel( localization.getString( ABOUT_TAG_RESOURCE ), JLabel.CENTER );
    lb.setFont( aboutTagFont );
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( Box.createHorizontalGlue() );
    bHoriz.add( lb );
    bHoriz.add( Box.createHorizontalGlue() );
    bv.add( bHoriz );

    rightPanel.add( bv, BorderLayout.CENTER );

    bv = Box.createVerticalBox();
    bv.add( Box.createVerticalStrut( 20 ) );

    // The left and right panels sit side by side, and the pair fills the panel's centre.
    bHoriz = Box.createHorizontalBox();
    bHoriz.add( leftPanel );
    bHoriz.add( rightPanel );

    add( bHoriz, BorderLayout.CENTER );
  }

  public void updateControls()
  {
  }

}
