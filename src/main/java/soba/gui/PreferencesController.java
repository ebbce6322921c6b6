package soba.gui;

import dali.GDebug;
import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.networking.Peer;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.PeerData;
import dali.prefs.UserInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import soba.prefs.V0Preferences;

/**
* Controller class for Soba's preferences manager.
*
* This class handles GUI interaction and actually connects with the
* Dali peer helper class for communications with the NSS server.
*
* @see dali.networking.Peer
*/

public class PreferencesController extends WindowAdapter
  implements ActionListener, WindowListener {

  // Strings (keys) used for preferences
  public static final String SERVER_HOSTNAME_RESOURCE = "ServerHostname";
  public static final String SERVER_PORT_RESOURCE = "ServerPort";
  public static final String SERVER_RMINAME_RESOURCE = "ServerRMIName";
  public static final String NUMBER_OF_PEERS_RESOURCE = "NumberOfPeers";
  public static final String BROADCAST_HBT_RESOURCE = "BroadcastHBT";
  public static final String MIN_HEARTBEAT_DELAY_RESOURCE = "MinHeartbeatDelay";
  public static final String MAX_HEARTBEAT_DELAY_RESOURCE = "MaxHeartbeatDelay";
  public static final String DEFAULT_FISH_RESOURCE = "DefaultFish";
  public static final String DEFAULT_MIGRATION_INTERVAL = "DefaultInterval";
  public static final String MIN_FISH_RESOURCE = "MinFish";
  public static final String MAX_FISH_RESOURCE = "MaxFish";

  // Strings (keys) used for the localized strings bundle
  public static final String STATUS_SYNC_PREFS_RESOURCE = "StatusSyncPrefs";
	public static final String ERROR_DIALOG_TITLE_RESOURCE = "ErrorDialogTitle";
	public static final String SAVE_ERROR_DIALOG_TEXT_RESOURCE = "SaveError";
	public static final String SAVE_DIALOG_TITLE_RESOURCE = "SaveDialogTitle";
	public static final String SAVE_DIALOG_TEXT_RESOURCE = "SaveBeforeQuit";
	public static final String UID_ERROR_DIALOG_TEXT_RESOURCE = "UIDError";
	public static final String PASSWORD_ERROR_DIALOG_TEXT_RESOURCE = "PasswordError";
	public static final String SYNCHRONIZE_PASSWORD_RESOURCE = "SynchronizePassword";
  public static final String SAVE_BUTTON_RESOURCE = "SaveButton";
  public static final String DONT_SAVE_BUTTON_RESOURCE = "DontSaveButton";
  public static final String CANCEL_BUTTON_RESOURCE = "CancelButton";

  // Member variables
  private PreferencesFrame preferencesFrame;
  private V0Preferences preferences;
  private File preferencesFile;
  private ResourceBundle localization;
  private Peer peer;
  private boolean terminated = false;
  private volatile boolean networkPrefsSaved = true;

  /**
  * Constructor.
  *
  * @param preferencesFilename The name of the serialized
  * preferences files. If it does not exist, it will be created
  * automatically.
  */

  public PreferencesController( String preferencesFilename )
    throws java.io.IOException {

    // Ensure that our Look and Feel extensions are registered
    MultiLineLabelUI.initialize();
    MultiLineToolTipUI.initialize();

    // Load localized strings
    localization = ResourceBundle.getBundle( "soba.gui.PreferencesLocalization", Locale.getDefault() );

    // Create our preference file
    preferencesFile = new File( preferencesFilename );
    FileInputStream inputFile = null;
    try {
      inputFile = new FileInputStream( preferencesFile );
      ObjectInputStream stream = new ObjectInputStream( inputFile );
      preferences = (V0Preferences) stream.readObject();
    }
    catch( Exception e ) {
      preferences = null;
    }
    finally {
      if( inputFile != null ) {
        try { inputFile.close(); } catch( IOException e ) { }
      }
    }

    // The preferences were not serialized properly
    if( preferences == null ) {

      // Ensure that all appropriate directories exist
      File parent = preferencesFile.getParentFile();
      if( parent != null ) {
        parent.mkdirs();
      }

      // Create the file if it doesn't exist and populate it with blank preferences
      preferencesFile.createNewFile();
      preferences = new V0Preferences();
    }

    // Apply application preference defaults first
    ResourceBundle defaultPrefs = ResourceBundle.getBundle( "soba.gui.PreferencesDefaults" );
    PeerData peerData = preferences.getPeerData();

    peerData.setServerRMIHost( defaultPrefs.getString( SERVER_HOSTNAME_RESOURCE ) );

    // 1099 is the standard RMI registry port, used when the port entry is not a number.
    int port = 1099;
    try {
      port = Integer.parseInt( defaultPrefs.getString( SERVER_PORT_RESOURCE ) );
    } catch( NumberFormatException e ) { }
    peerData.setServerRMIPort( port );

    peerData.setServerRMIName( defaultPrefs.getString( SERVER_RMINAME_RESOURCE ) );

    // A default that fails to parse leaves the stored value unchanged.
    try {
      peerData.setNumberOfPeers( Integer.parseInt( defaultPrefs.getString( NUMBER_OF_PEERS_RESOURCE ) ) );
    } catch( NumberFormatException e ) { }

    try {
      peerData.setBroadcastHeartbeatTimeout( Long.parseLong( defaultPrefs.getString( BROADCAST_HBT_RESOURCE ) ) );
    } catch( NumberFormatException e ) { }

    try {
      peerData.setMinHeartbeatDelay( Long.parseLong( defaultPrefs.getString( MIN_HEARTBEAT_DELAY_RESOURCE ) ) );
    } catch( NumberFormatException e ) { }

    try {
      peerData.setMaxHeartbeatDelay( Long.parseLong( defaultPrefs.getString( MAX_HEARTBEAT_DELAY_RESOURCE ) ) );
    } catch( NumberFormatException e ) { }

    try {
      int defaultFish = Integer.parseInt( defaultPrefs.getString( DEFAULT_FISH_RESOURCE ) );
      int minFish = Integer.parseInt( defaultPrefs.getString( MIN_FISH_RESOURCE ) );
      int maxFish = Integer.parseInt( defaultPrefs.getString( MAX_FISH_RESOURCE ) );

      // Clamp the number of fish to the allowed range
      int numFish = preferences.getNumberOfFish();
      // Example: with MinFish 1, MaxFish 20 and a stored 0, the count becomes 1. If any of the
      // three entries fails to parse, no clamping happens at all.
      if( numFish < minFish ) {
        preferences.setNumberOfFish( minFish );
      } else if( numFish > maxFish ) {
        preferences.setNumberOfFish( maxFish );
      }
    } catch( NumberFormatException e ) { }



    // Create our networking peer with the preferences PeerData
    peer = new Peer( preferences.getPeerData() );

    // Create and show the preferences frame
    preferencesFrame = new PreferencesFrame( preferences, this );
    // Showing the frame is deferred to the event thread; the constructor does not wait for it.
    SwingUtilities.invokeLater( new Runnable() {

      public void run() {
        preferencesFrame.setVisible( true );

        // Under linux, we need to refresh the frame for it to show properly
        if( System.getProperty("os.name").equals( "Linux" ) ) {
          preferencesFrame.setVisible( false );
          preferencesFrame.setVisible( true );
        }
      }
    } );

    // Sync the user info with the network
    loadNetworkPreferences( preferences );
    preferencesFrame.setStatus( null );

    SwingUtilities.invokeLater( new Runnable() {

      public void run() {
        preferencesFrame.updateAllControls();
      }
    } );
  }

  /**
  * Manages GUI actions such as button presses.
  *
  * @param e The event
  */

  public void actionPerformed( ActionEvent e ) {
    String command = e.getActionCommand();

    // The network save is only queued, so the local file is written before it completes.
    if( command.equals( "OK" ) ) {

      // Save the user to the network
      saveNetworkPreferences( preferencesFrame.getPreferences() );

      // Save preferences locally
      savePreferences( preferencesFrame.getPreferences() );

      // Done!
      closeFrame();
    }

    else if( command.equals( "Cancel" ) ) {
      closeFrame();
    }
  }

  /**
  * Called when the PreferencesFrame has been closed.
  *
  * @param e The window event
  */

  public void windowClosing( WindowEvent e ) {

    // Attempt to save pending preferences from the preferences frame
    if( !preferencesFrame.arePreferencesSaved() ) {
      Object[] options = {
        localization.getString( SAVE_BUTTON_RESOURCE ),
        localization.getString( DONT_SAVE_BUTTON_RESOURCE ),
        localization.getString( CANCEL_BUTTON_RESOURCE )
      };

      int retVal = JOptionPane.showOptionDialog( preferencesFrame,
        localization.getString( SAVE_DIALOG_TEXT_RESOURCE ),
			  localization.getString( SAVE_DIALOG_TITLE_RESOURCE ),
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null,
        options,
        options[ 0 ] );

      // Save
      if( retVal == 0 ) {
        // Save the user to the network
        if( !preferencesFrame.isUserInfoSaved() ) {
          saveNetworkPreferences( preferencesFrame.getPreferences() );
        }

        savePreferences( preferencesFrame.getPreferences() );

      }

      // Cancel
      else if( retVal == 2 ) return;
    }

    closeFrame();
  }

  /**
  * Returns the networking peer supporting this controller.
  *
  * @return The peer.
  */

  public Peer getNetworkingPeer() {
    return peer;
  }

  /**
  * Returns the filename of the preferences file the controller
  * is currently editing.
  *
  * @return The preference filename.
  */

  public String getPreferencesFilename() {
    // Returns only the last path component, not the full path given to the constructor.
    return preferencesFile.getName();
  }

  /**
  * Attempts to sync with the network NSS.
  */

  public void loadNetworkPreferences( V0Preferences prefs ) {

    // Store final copy of the preferences
    final V0Preferences finalPreferences = prefs;
    final PeerData peerData = finalPreferences.getPeerData();
    final AuthenticatedUserInfo userInfo = peerData.getUserInfo();

    // We use this in the runnable
    final int uid = userInfo.getUID();

    // The actual action to be performed
    Runnable outBound = new Runnable() {

      UserInfo networkUserInfo = null;

      public void run() {

        // We are in the background!
        preferencesFrame.setStatus( localization.getString( STATUS_SYNC_PREFS_RESOURCE ) );

        // Try to get the network info
        try {
          networkUserInfo = peer.queryDatabaseByUID( uid );
        }

        // Invalid UID
        catch( InvalidUIDException e ) {
          preferencesFrame.setStatus( null );
          JOptionPane.showMessageDialog( preferencesFrame, localization.getString( UID_ERROR_DIALOG_TEXT_RESOURCE ),
				  localization.getString( ERROR_DIALOG_TITLE_RESOURCE ),
          JOptionPane.ERROR_MESSAGE );

          // Erase outdated or corrupt UID info
          userInfo.setUID( 0 );
          return;
        }

        // If we have the user on the network, update the local preferences if necessary
        if( networkUserInfo != null ) {

          // Only strictly newer network data replaces the local copy; the local password is kept
          // because it is carried over from the local info.
          if( networkUserInfo.getModificationTime() > userInfo.getModificationTime() ) {

            // Create an authenticated userinfo from the networkUserInfo and old local password
            AuthenticatedUserInfo newUserInfo = new AuthenticatedUserInfo(
              networkUserInfo, userInfo.getPassword() );

            // Update preferences with the network information
            peerData.setUserInfo( newUserInfo );

            // Save the updated preferences locally
            savePreferences( finalPreferences );
          }
        }

        // We're done!
        preferencesFrame.setStatus( null );
      }
    };

    // Kick off the network process
    try {
      // If the task cannot be queued the sync is silently skipped.
      preferencesFrame.getThreadPool().enqueueTask( outBound );
    } catch( Exception e ) { }
  }

  /**
  * Registers the user info with the network NSS, if networking is enabled and the user
  * is registered. Otherwise this method silently returns.
  */

  public void saveNetworkPreferences( V0Preferences prefs ) {

    // initialize
    networkPrefsSaved = false;

    // Store final copy of the preferences
    final V0Preferences finalPreferences = prefs;
    final PeerData peerData = prefs.getPeerData();
    final UserInfo userInfo = peerData.getUserInfo();

    // Don't even try if there is no chance of success
    if( !peerData.isNetworkEnabled() || userInfo.getUID() == 0 ) {
      networkPrefsSaved = true;
      return;
    }

    // Create the actual operation to be done
    Runnable outBound = new Runnable() {

      // Held on the outer runnable so the event-thread runnable can create it and this thread can
      // read the result after invokeAndWait returns.
      ChangePasswordDialog changePassDialog = null;

      public void run() {
        try {
          preferencesFrame.setStatus( localization.getString( STATUS_SYNC_PREFS_RESOURCE ) );
          peer.registerUser();
          preferencesFrame.setStatus( null );
        }

        // Swallow UID errors
        catch( InvalidUIDException e ) {
          preferencesFrame.setStatus( null );
        }

        // Invalid password; let the user retry
        catch( InvalidPasswordException e ) {
          preferencesFrame.setStatus( null );

          // Ask the user what they want to do
          Runnable outBound = new Runnable() {

            // Starts as YES so the prompt is shown at least once.
            int option = JOptionPane.YES_OPTION;

            public void run() {
              changePassDialog =
                new ChangePasswordDialog( preferencesFrame );

              changePassDialog.setTitle( localization.getString( SYNCHRONIZE_PASSWORD_RESOURCE ) );

              // Repeats until the user answers No or a password change succeeds.
              while( option == JOptionPane.YES_OPTION ) {

                option = JOptionPane.showConfirmDialog( preferencesFrame,
									localization.getString( PASSWORD_ERROR_DIALOG_TEXT_RESOURCE ),
									localization.getString( ERROR_DIALOG_TITLE_RESOURCE ),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE );

                if( option == JOptionPane.YES_OPTION ) {

                  // Do the password change
                  changePassDialog.setLocationRelativeTo( preferencesFrame );
                  changePassDialog.resetControls();
                  changePassDialog.show();

                  // Stop asking once the password change has succeeded
                  if( changePassDialog.wasSuccessful() ) {
                    option = JOptionPane.NO_OPTION;
                  }
                }
              }
            }
          };

          // Wait for EDT's reply, which will tell us the users action
          try {
            // Dialogs must run on the event thread; this pool thread blocks until the user has
            // finished.
            SwingUtilities.invokeAndWait( outBound );
          } catch( Exception ex ) { }

          // Check results of the user action
          if( !changePassDialog.wasSuccessful() ) {
            // The user gave up, so the save is marked finished without a retry.
            networkPrefsSaved = true;
            return;
          }

          // Try to send the new user info, since the password has now been updated
          preferencesFrame.setStatus( localization.getString( STATUS_SYNC_PREFS_RESOURCE ) );
          // Only one retry is made with the new password; a second failure is ignored.
          try {
            peer.registerUser();
          }

          // Final attempt failed, give up
          catch( InvalidUIDException ie) { }
          catch( InvalidPasswordException ie ) { }

          // Done
          preferencesFrame.setStatus( null );
          networkPrefsSaved = true;
        }
      }
    };

    // Kick off the network process
    try {
      preferencesFrame.getThreadPool().enqueueTask( outBound );
    } catch( Exception e ) { }
  }

  /**
  * Writes the preferences to the preferences file.
  *
  * @param prefs The preferences.
  */

  public void savePreferences( V0Preferences prefs ) {

    // Write out the new preferences to file
    FileOutputStream outputFile = null;
    try {
      outputFile = new FileOutputStream( preferencesFile );
      ObjectOutputStream output = new ObjectOutputStream( outputFile );
      output.writeObject( prefs );
      output.close();
    }
    catch( Exception e ) {
      JOptionPane.showMessageDialog( preferencesFrame, localization.getString( SAVE_ERROR_DIALOG_TEXT_RESOURCE ),
				  localization.getString( ERROR_DIALOG_TITLE_RESOURCE ),
          JOptionPane.ERROR_MESSAGE );
    }
    finally {
      if( outputFile != null ) {
        try { outputFile.close(); } catch( IOException e ) { }
      }
    }
  }

  /**
  * Destroys the PreferencesFrame on a separate thread once pending
  * network work has finished, then notifies any waiting threads.
  */

  private void closeFrame() {

    // Runs on its own thread so the sleeps below never block the event thread.
    Runnable finalCloseFrame = new Runnable() {

      public void run() {

        // Wait until we know that on-going stuff has been finished
        while( !networkPrefsSaved ) {
          try { Thread.sleep(1000); } catch( InterruptedException e ) {}
          networkPrefsSaved = true;
        }

        // The pool is stopped only after the network wait, then polled once a second until its
        // threads have ended.
        preferencesFrame.getThreadPool().stop();
        while( preferencesFrame.getThreadPool().isRunning() ) {
          try { Thread.sleep(1000); } catch( InterruptedException e ) { }
        }

        preferencesFrame.setVisible( false );
        preferencesFrame.dispose();
        // Set before notifying so waiters that wake see the final state.
        terminated = true;

        // Notify anyone waiting on us that we have actually been done
        synchronized( PreferencesController.this ) {
          PreferencesController.this.notifyAll();
        }
      }
    };

    // Launch the finalCloseFrame runnable
    (new Thread( finalCloseFrame ) ).start();
  }

  /**
  * Returns whether or not the controller has terminated.
  *
  * @return True if the controller has terminated,
  * false if it is still running.
  */

  public synchronized boolean hasTerminated() {
    return terminated;
  }

  /**
  * Waits synchronized until the controller has terminated.
  */

  public synchronized void waitUntilTerminated() {
    // Rechecked in a loop because wait can return without a notify.
    while( !terminated ) {
      try { wait(); } catch( InterruptedException e ) { }
    }
  }

  /**
  * Entry point to the program.
  *
  * @param args The command-line arguments
  */

  public static void main( String [] args ) {

    // Check for required and optional parameters
    if( args.length < 1 || args.length > 2 ) {
      System.out.println( "Usage: java soba.gui.PreferencesController <prefsfile> [lookandfeel]" );
      System.out.println( "\nAcceptable values for lookandfeel: metal (Java Metal L&F)\n" +
        "Any other value will be used as an L&F class name. " +
        "Local platform look and feel is used by default.\n\n" );
      System.exit( 0 );
    }

    // Set the Dali debug level
    dali.GDebug.getDebug().setLevel( 1 );

    // Preferences file is the first argument
    String prefsFile = args[ 0 ];

    // Set the look and feel, if specified as a command-line optional arg
    boolean lfWasSet = false;
    if( args.length == 2 ) {
      System.out.println( "Setting Look and Feel to " + args[ 1 ] + "." );

      // Special tag for the Java Metal look and feel
      String lookAndFeel = args[ 1 ];
      // "metal" is a shorthand; any other value is passed through as a class name.
      if( lookAndFeel.equals( "metal" ) ) {
        lookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";
      }

      // Attempt to set the look and feel
      try {
        UIManager.setLookAndFeel( lookAndFeel );
        lfWasSet = true;
      } catch( Exception e ) {
        System.out.println( "Could not set " + args[ 1 ] + " Look and Feel." );
        System.out.println( "(Exception: " + e + ")" );
      }
    }

    // Just use the local look and feel
    if( !lfWasSet ) {
      try {
        System.out.println( "Using Local Look and Feel: " +
          UIManager.getSystemLookAndFeelClassName() );
          UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
      catch( Exception e ) {
        System.out.println( "Could not set Local Look and Feel." );
        System.out.println( "(Exception: " + e + ")" );
      }
    }

    // Create the controller
    PreferencesController controller = null;
    try {
      controller = new PreferencesController( prefsFile );
    }
    catch( Exception e ) {
      System.out.println( "Could not create PreferencesController; Exception:" );
      e.printStackTrace();
      System.exit( 1 );
    }

    // Until the frame is closed
    controller.waitUntilTerminated();
    System.exit( 0 );
  }
}
