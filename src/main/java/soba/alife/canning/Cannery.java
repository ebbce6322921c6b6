package soba.alife.canning;

import dali.loaders.DaliLoader;
import dali.loaders.PzmLoader;
import dali.loaders.SklLoader;
import dali.physics.Peabody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import soba.alife.SobaAgent;
import soba.alife.movement.MovementManager;
import soba.media.MediaEntry;
import soba.media.MediaLoader;

/**
 * Command-line tool which produces fish-can files (serialized SoBA agents)
 * and Peabody files from a canning-properties file and related data-files.
 */
public class Cannery
{
  // Constants.
  public static final int MODE_UNSPECIFIED = 0;
  /**
   * Each MODEARG_ string is matched exactly against the first argument, and main then picks its
   * work by the int mode.
   */
  public static final int MODE_MAKECAN = 1;
    public static final String MODEARG_MAKECAN = "can";
  public static final int MODE_VERIFY = 2;
    public static final String MODEARG_VERIFY = "verify";
  public static final int MODE_MAKEPEABODY = 3;
    public static final String MODEARG_MAKEPEABODY = "peabody";
  public static final String MODEARG_HELP = "help";

  public static final String CMDARG_PROPSFILE = "-props";
  public static final String CMDARG_MEDIAPATH = "-mediapath";



  public static final int PHYSICS_TIMESTEP = 50;
  


  /**
   * <p>Property which holds the name of the fish to can.</p>
   */
  public static final String FISHNAME_PROP = "FishName";

  /**
   * <p>Used when loading joints:  the multiplier applied to joint
   * strengths.</p>
   */
  public static final String STRENGTHMULTIPLIER_PROP = "StrengthMultiplier";

  /**
   * <p>If this property has been set, then it contains a comma-separated
   * list of variants of the fish.  Each variant is canned separately, and
   * its can file is named with the variant as a prefix, for example
   * "red-fish.can" for variant "red" of a fish named "fish".</p>
   */
  public static final String VARIANTS_PROP = "Variants";

  /**
   * <p>If this property is set, then it contains a comma-separated list of
   * graphics-resolutions that the given fish can be loaded at.  Alternate or
   * lower-resolution skeletons may exist for a given fish, and this is the
   * manner by which this Cannery can be told to roll them all for the given
   * fish.</p>
   */
  public static final String MULTIRES_LIST_PROP = "GraphicsResolutions";



  // Fields.
  /**
   * Indicates in what mode the program is currently operating.  Will be one
   * of MODE_UNSPECIFIED, MODE_MAKECAN, MODE_VERIFY or MODE_MAKEPEABODY.
   */
  static int g_programMode = MODE_UNSPECIFIED;


  /**
   * <p>After program has been run and arguments have been processed, this
   * will hold the properties-filename that needs to be loaded.</p>
   */
  static String g_propsFileName = null;


  /**
   * <p>Holds the loaded properties file, or <code>null</code> if a problem
   * occurred during loading.</p>
   */
  static Properties g_propsFile = null;



  /**
   * <p>This will be set to the value given in the <code>-mediapath</code>
   * argument, or to the default value of <code>.</code> if that is not
   * provided.  {@link soba.media.MediaLoader} will use this value.</p>
   */
  static String g_mediaPath = ".";


  

  // Methods.
  public static void main( String[] a_args )
  {
    // Read program arguments.
    processArgs( a_args );


    // Set up MediaLoader.
    MediaLoader.setMediaRootDir( g_mediaPath );
    


    // Load properties file.
    switch( g_programMode )
      {
      // Verify mode takes the same path as can mode. Only makeSobaAgent and makeCanFile look at
      // g_programMode to skip the writing.
      case MODE_MAKECAN:
      case MODE_VERIFY:
	// This mode works with a properties file.
	loadPropertiesFile();

	// Create the can file, which is a serialized object of
	// type SobaAgent.
	makeAllCanFiles();
	break;

      case MODE_MAKEPEABODY:
	// This mode works with a properties file.
	loadPropertiesFile();

	// Create the Peabody file, which is a serialized object of type
	// Peabody.
	makePeabodyFile();
	break;

      // processArgs either sets one of the three modes or exits, so this branch is not reached
      // from the command line.
      default:
	// Do nothing.
      }


    // Finish up.
    System.exit( 0 );
  }
  


  /**
   * <p>Processes arguments given at runtime.  After execution, the program's
   * static fields will have been set with the results of the user's
   * arguments.  If a problem occurs with the arguments or they are missing,
   * then the usage of program will be displayed, and the program will
   * halt.</p>
   *
   * <p>The results of execution are the static fields of this class.</p>
   *
   * @param a_args the list of arguments passed at runtime.
   *
   */
  protected static void processArgs( String[] a_args )
  {
    // Every argument error is thrown as a plain Exception so that the one handler below can print
    // usage and exit with a nonzero status.
    try
      {
	// Checked before a_args[0] is read, so an empty command line gives the usage message and not
	// an index exception.
	if ( a_args.length == 0 )
	  {
	    // Require mode argument to be present.
	    System.out.println( "Error:  Mode argument must be specified." );
	    throw( new Exception() );
	  }


	// Determine mode.
	if ( a_args[0].equals( MODEARG_MAKECAN ) )
	  {
	    System.out.println( "Mode '" + MODEARG_MAKECAN + "':  " +
				"Fish-can making mode." );
	    g_programMode = MODE_MAKECAN;
	  }
	else if ( a_args[0].equals( MODEARG_VERIFY ) )
	  {
	    System.out.println( "Mode '" + MODEARG_VERIFY + "':  " +
				"Verify mode." );
	    g_programMode = MODE_VERIFY;
	  }
	else if ( a_args[0].equals( MODEARG_MAKEPEABODY ) )
	  {
	    System.out.println( "Mode '" + MODEARG_MAKEPEABODY + "':  " +
				"Peabody making mode." );
	    g_programMode = MODE_MAKEPEABODY;
	  }
	else if ( a_args[0].equals( MODEARG_HELP ) )
	  {
	    // Show usage and exit.
	    System.out.println( "Help requested.  Showing usage." );
	    showUsage();
	    // Help exits with status 0 at once, so any arguments after it are never checked.
	    System.exit( 0 );
	  }
	else
	  {
	    // Unrecognized mode specified.
	    System.out.println( "Error:  Unrecognized program mode '" +
				a_args[0] + "' specified." );
	    throw( new Exception() );
	  }


	// Loop through the list of other arguments.
	for ( int i = 1; i < a_args.length; i++ )
	  {
	    // Flags may come in any order. If one is repeated, the last value wins.
	    if ( a_args[i].equals( CMDARG_MEDIAPATH ) )
	      {
		// Set the "media path" for the Cannery, the base directory
		// from which media is loaded.
		i++;
		// i has already moved past the flag, so this catches a flag given as the last argument
		// with no value after it.
		if ( i >= a_args.length )
		  {
		    System.out.println( "Error:  A path wasn't specified " +
					"after the " + CMDARG_MEDIAPATH +
					" argument." );
		    throw( new Exception() );
		  }
		g_mediaPath = a_args[i];
	      }

	    else if ( a_args[i].equals( CMDARG_PROPSFILE ) )
	      {
		// Specify the properties file.
		i++;
		if ( i >= a_args.length )
		  {
		    System.out.println( "Error:  A filename wasn't " +
					"specified after the " +
					CMDARG_PROPSFILE + " argument." );
		    throw( new Exception() );
		  }
		g_propsFileName = a_args[i];
	      }

	    else
	      {
		// Unrecognized argument.
		System.out.println( "An unrecognized argument '" + a_args[i] +
				    "' was encountered." );
		throw( new Exception() );
	      }
	  }


	// Do some final checks on arguments, to make sure required ones were
	// provided based on program's mode.
	switch ( g_programMode )
	  {
	  // Both modes need -props. The message names the 'can' mode in verify mode too.
	  case MODE_MAKECAN: case MODE_VERIFY:
	    // Check for a properties file.
	    if ( g_propsFileName == null )
	      {
		System.out.println( "Error:  The " + CMDARG_PROPSFILE +
				    " argument is required in '" +
				    MODEARG_MAKECAN + "' mode." );
		throw( new Exception() );
	      }
	    break;

	  case MODE_MAKEPEABODY:
	    // Check for a properties file.
	    if ( g_propsFileName == null )
	      {
		System.out.println( "Error:  The " + CMDARG_PROPSFILE +
				    " argument is required in '" +
				    MODEARG_MAKEPEABODY + "' mode." );
		throw( new Exception() );
	      }
	    break;

	  default:
	    // Nothing special needs to be done.  Program already broke
	    // above if an unrecognized mode was requested.
	  }
      }
    catch ( Exception e )
      {
	// Show empty line and required default arguments.
	System.out.println();
	showUsage();
	// Also reached when the mode is valid but a required flag is missing, so no work is started
	// with half-set fields.
	System.exit( -1 );
      }
  }



  /**
   * Displays a usage-message (tells user how to operate program).
   *
   */
  protected static void showUsage()
  {
    System.out.println( "Usage:" );
    System.out.println();
    System.out.println( "Cannery <mode> <mode-args>" );
    System.out.println();
    System.out.println( "Valid modes:" );
    System.out.println();
    System.out.println( "  '" + MODEARG_MAKECAN + "' - This mode is used to" +
			" produce a fish-can" );
    System.out.println( "     file from a properties-file and a set of other" );
    System.out.println( "     relevant data-files.  The following arguments" );
    System.out.println( "     are relevant to this mode:" );
    System.out.println( "       " + CMDARG_MEDIAPATH + "\t(optional)" );
    System.out.println( "       " + CMDARG_PROPSFILE + "\t\t(required)" );
    System.out.println();

    System.out.println( "  '" + MODEARG_MAKEPEABODY + "' - This mode is used to" +
			" produce a Peabody" );
    System.out.println( "     file from a properties-file and a set of other" );
    System.out.println( "     relevant data-files.  The following arguments" );
    System.out.println( "     are relevant to this mode:" );
    System.out.println( "       " + CMDARG_MEDIAPATH + "\t(optional)" );
    System.out.println( "       " + CMDARG_PROPSFILE + "\t\t(required)" );
    System.out.println();

    System.out.println( "  '" + MODEARG_HELP + "' - This mode displays this usage information,");
    System.out.println( "     then exits the Cannery." );
    System.out.println();

    System.out.println( "Description of all arguments:" );
    System.out.println();

    System.out.println( "  " + CMDARG_MEDIAPATH + " path" );
    System.out.println( "     Specify a base-path from which loading media" );
    System.out.println( "     should take place.  The default is '.'." );
    System.out.println();

    System.out.println( "  " + CMDARG_PROPSFILE + " filename.props" );
    System.out.println( "     Specify the canning-properties file to load" );
    System.out.println( "     when constructing a fish-can file." );
    System.out.println();
  }
  
  

  /**
   * <p>Loads the properties file specified by the <code>-props</code>
   * argument.  The results of this operation are stored in {@link
   * #g_propsFile}.  If the load fails for any reason, then {@link
   * #g_propsFile} will be set to <code>null</code>.</p>
   *
   */
  protected static void loadPropertiesFile()
  {
    // Put a new value into g_propsFile.
    g_propsFile = new Properties();
    

    // Load associated props file.
    System.out.print( "Loading properties file '" + g_propsFileName +
		      "'...  " );
    try
      {
	// A relative name is resolved against the working directory, not g_mediaPath.
	FileInputStream propsStream = new FileInputStream( g_propsFileName );
	try
	  {
	    g_propsFile.load( propsStream );
	  }
	finally
	  {
	    propsStream.close();
	  }
	System.out.println( "Success." );
      }
    catch ( Exception e )
      {
	System.out.println( "Failure.  Reason:\n" + e );
	// After a failed load the later property reads fail inside their callers' try blocks, and
	// makePeabodyFile checks for null before its first read.
	g_propsFile = null;
      }
  }



  /**
   * <p>Makes and returns a DaliLoader which has loaded the Peabody and
   * graphics data of the given fish.</p>
   *
   * @param a_fishName the core-name of the fish to load.
   *
   * @param a_variant a variant that is to be loaded, instead of the common,
   * "main"-version of the fish.  If the fish contains no variants, then pass
   * <code>null</code> for this parameter.
   *
   * @param a_res the resolution or graphics-tier of the fish to load.
   *
   * @return a loaded DaliLoader object, or <code>null</code> if a problem
   * occurs during operation.
   * 
   */
  protected static DaliLoader makeDaliLoader( String a_fishName,
					      String a_variant,
					      String a_res )
  {
    // Initialize usage.
    float strengthMultiplier = 0.0f;
    DaliLoader loader = null;


    // Load operation needs to work with some values out of the properties
    // file.
    try
      {
	// This is read before anything is loaded. If the property is missing or is not a float, the
	// method returns null and no loading is tried.
	strengthMultiplier =
	  getFloatProperty( g_propsFile, STRENGTHMULTIPLIER_PROP );
	System.out.println( "Strength multiplier = " + strengthMultiplier );


	// Load all Peabody and graphics data.
	System.out.println( "Loading all Peabody and graphics-related files." );
	try
	  {
	    loader = new DaliLoader();
	    // a_variant and a_res may be null, meaning the main version and no resolution suffix.
	    loader.load( a_fishName,
			 a_variant,
			 a_res,
			 g_mediaPath,
			 strengthMultiplier );
	  }
	catch ( Exception e )
	  {
	    System.out.println( "Load failed.  Reason:" );
	    e.printStackTrace( System.out );
	    // Rethrown after the trace is printed so that the outer catch turns every failure into a
	    // null return.
	    throw( e );
	  }
      }
    catch ( Exception e )
      {
	System.out.println( "Make DaliLoader failed." );

	// Set loader to null and return.
	loader = null;
      }

    return( loader );
  }



  /**
   * <p>Makes and returns a SoBA-agent for the given fish described by the
   * currently-loaded properties file.  In verify mode only the graphics
   * files are loaded and no agent is returned.</p>
   *
   * @param a_variant a variant that is to be loaded, instead of the common,
   * "main"-version of the fish.  If the fish contains no variants, then pass
   * <code>null</code> for this parameter.
   *
   * @param a_res the resolution or graphics-tier of the fish to load.
   *
   * @return a constructed SobaAgent object, or <code>null</code> if a problem
   * occurs during operation or no agent is made in this mode.
   * 
   */
  protected static SobaAgent makeSobaAgent( String a_fishName,
					    String a_variant,
					    String a_res )
  {
    // Declare a Peabody reference for short-term usage.
    Peabody peabody = null;
    SobaAgent agent = null;


    // Catch any problems that occur while making the SoBA agent.
    try
      {
	// The label is variant, name, then resolution, joined by '-'. Variant "red", fish "fish" and
	// res "lo" give 'red-fish-lo'. A null part is left out with its dash.
	System.out.println( "Making '" +
			    ( ( a_variant != null ) ? (a_variant + "-") : "" ) +
			    a_fishName +
			    ( ( a_res != null ) ? ("-" + a_res) : "" ) +
			    "' agent." );


	// Load Dali objects.  The simplest way to do is with an instance
	// of the DaliLoader.
	DaliLoader daliLoader = makeDaliLoader( a_fishName, a_variant, a_res );
	// Any null from a helper is turned into an exception so that one catch handles all failures.
	if ( daliLoader == null )
	  {
	    System.out.println( "Couldn't create DaliLoader." );
	    throw( new Exception() );
	  }


	// Grab Peabody and renderer data.
	Serializable graphicsBlob = daliLoader.getShapesForStorage();
	// The Peabody is passed to the movement manager, and the shapes blob goes straight into the
	// agent.
	peabody = daliLoader.getPeabody();


	// In MODE_VERIFY mode, we don't need to construct the movement
	// manager and goals, we only need to ensure that graphics files
	// are loaded.
	if ( g_programMode == MODE_MAKECAN )
	  {
	    // Create movement manager.
	    MovementManager moveMgr = MovementCanner.makeMovementManager( peabody,
									  g_propsFile );
	    // MovementCanner reports the reason. It returns null when MoveControlFile is missing or
	    // unreadable.
	    if ( moveMgr == null )
	      {
		System.out.println( "Couldn't create MovementManager." );
		throw( new Exception() );
	      }


	    // Build goals.
	    ArrayList goals = GoalsCanner.makeGoals( g_propsFile );
	    // A null list means one goal failed. An empty Goals value gives an empty list, which is
	    // accepted here.
	    if ( goals == null )
	      {
		System.out.println( "Couldn't create goals." );
		throw( new Exception() );
	      }
	    
	    
	    // Create the SoBA-agent object.
	    SobaAgent thisAgent = SobaAgent.initSobaAgent( a_fishName, moveMgr, goals, graphicsBlob );


	    // Assigned only after every step has passed, so a half-built agent is never returned.
	    agent = thisAgent;
	  }
	else if ( g_programMode == MODE_VERIFY )
	  {
	    // Verify mode stops after the graphics load and leaves agent null.
	    System.out.print( "Successfully loaded and verified all graphics " );
	    System.out.println( "files for this entity." );
	  }

      }
    catch ( Exception e )
      {
	System.out.println( "Couldn't create SoBA agent." );
	agent = null;
      }


    // In verify mode this is always null, even after a successful load. makeCanFile depends on its
    // verify branch to treat that as going on to the next resolution.
    return( agent );
  }




  /**
   * <p>This creates a can file for the graphics-fish specified in the
   * properties-file.  If variants were provided, each of them gets
   * canned.</p>
   *
   */
  public static void makeAllCanFiles()
  {
    // A missing FishName throws here. getStringProperty has already printed the reason, so the
    // catch is silent.
    try
      {
	// Grab fish name from properties file.
	String fishName = getStringProperty( g_propsFile, FISHNAME_PROP );


	// Look for "Variants" property.  If it is set, retrieve variants.
	String variants = g_propsFile.getProperty( VARIANTS_PROP );
	// With no Variants property, a single can is made with no prefix. StringTokenizer skips empty
	// entries and keeps spaces: "red,,blue" gives "red" and "blue", and "red, blue" gives " blue".
	if ( variants != null )
	  {
	    // Grab each variant and can it for the given fish.
	    StringTokenizer variantizer = new StringTokenizer( variants, "," );
	    while ( variantizer.hasMoreTokens() )
	      {
		// The return value of makeCanFile is ignored, so every variant is tried even after an
		// earlier one fails.
		String nextVariant = variantizer.nextToken();

		// For multi-res skeletal systems, this will iterate through
		// each resolution defined in properties file, producing
		// a can file for each variant-and-resolution fish.
		makeCanFile( fishName, nextVariant );
	      }
	  }
	else
	  {
	    // For multi-res skeletal systems, this will iterate through
	    // each resolution defined in properties file, producing
	    // a can file for each fish.
	    makeCanFile( fishName, null );
	  }
      }
    catch ( Exception e )
      {
	// Don't bother printing error-messages; should've been done by
	// lower-level method calls.
      }
  }



  /**
   * <p>Constructs and writes can file.  Uses data-files and/or Cannery
   * properties file.</p>
   *
   * @param a_fishName the core-name of the fish being canned.
   * 
   * @param a_variant specify the conditional-variant of the fish which is
   * being canned, or pass <code>null</code> to indicate that no special
   * variant may be loaded, and that the default is to be loaded.
   *
   * @return <code>true</code> when the can file has been successfully written,
   * or <code>false</code> when a significant problem occurs.
   * 
   */
  public static boolean makeCanFile( String a_fishName, String a_variant )
  {
    // Show start information and return success.
    SobaAgent thisAgent = null;
    // Left null when there is no resolution list. The loop then runs once with resName null.
    StringTokenizer resolutionTokens = null;
    System.out.println( "Canning '" +
			( ( a_variant != null ) ? ( a_variant + "-" ) : "" ) +
			a_fishName + "'." );


    // If resolutions are listed for this fish, then each of them will be
    // loaded in turn.
    String resolutionList = g_propsFile.getProperty( MULTIRES_LIST_PROP );
    // An empty or all-comma list makes a tokenizer with no tokens, which acts the same as no list.
    if ( resolutionList != null )
      {
	resolutionTokens = new StringTokenizer( resolutionList, "," );
      }


    // Continue processing while resolutions remain and nothing has
    // failed.
    String resName = null;
    boolean success = true;
    // A do-while, so at least one pass always runs, even when there are no resolutions.
    do
      {
	// Retrieve the current resolution, if this fish is designed for
	// multi-resolution skeletons.
	if ( resolutionTokens != null )
	  {
	    // On the first pass of a list with no tokens, resName stays null.
	    if ( resolutionTokens.hasMoreTokens() )
	      {
		resName = resolutionTokens.nextToken();
	      }
	  }


	// Iterate the process of loading and canning the fish.
	System.out.println();
	try
	  {
	    // In verify mode this is always null, so control always reaches the catch below, even when
	    // the load succeeded.
	    thisAgent = makeSobaAgent( a_fishName, a_variant, resName );
	    if ( thisAgent == null )
	      {
		// Make sure we get dropped to the next level...
		throw( new Exception() );
	      }


	    // In MODE_MAKECAN mode, then create a fish-can file.
	    if ( g_programMode == MODE_MAKECAN )
	      {
		// We need to take this SobaAgent object and serialize it.
		String canFileName = ( ( a_variant != null ) ? ( a_variant + "-" ) : "" ) + a_fishName +
		  ( ( resName != null ) ? ( "-" + resName ) : "" ) + ".can";

		// The file name is variant, name, then resolution, plus ".can". For example
		// "red-fish-lo.can", or "fish.can" with neither part. It is relative to the working
		// directory and replaces any file already there.
		FileOutputStream canOutFile = null;
		try
		  {
		    canOutFile = new FileOutputStream( canFileName );
		    GZIPOutputStream zipStream = new GZIPOutputStream( canOutFile );
		    ObjectOutputStream canStream = new ObjectOutputStream( zipStream );
		    // The agent is written compressed. A reader has to wrap the file in a GZIPInputStream
		    // before an ObjectInputStream.
		    canStream.writeObject( thisAgent );
		    canStream.flush();
		    // Closing the ObjectOutputStream also closes the GZIP stream, which writes the gzip
		    // trailer. Without this the file cannot be decompressed.
		    canStream.close();
		  }
		catch ( Exception e )
		  {
		    System.out.println( "Couldn't create fish-can file '" + canFileName + "'.  Reason:" );
		    e.printStackTrace( System.out );
		    if ( canOutFile != null )
		      {
			try
			  {
			    canOutFile.close();
			  }
			catch ( Exception ce )
			  {
			  }
			new File( canFileName ).delete();
		      }

		    // Get out of here.
		    throw( e );
		  }


		// We successfully created the can file.
		System.out.println( "Successfully created fish-can file '" +
				    canFileName + "'." );
	      }
	  }
	catch ( Exception e )
	  {
	    // Couldn't produce SoBA-agent object.  Dump out details and
	    // quit before attempting writing of serialized file (don't
	    // want to produce file for non-existent object).

	    if ( g_programMode == MODE_MAKECAN )
	      {
		// In can mode one failed resolution stops the loop, and the resolutions after it are not
		// canned.
		success = false;
		System.out.println( "Create can-file failed." );
	      }
	    else if ( g_programMode == MODE_VERIFY )
	      {
		// Keep verifying the remaining resolutions.
		success = true;
	      }
	  }
      }
    // Loops only while there is a list with tokens left, and, in can mode, only while nothing has
    // failed.
    while ( ( success == true ) &&
	    ( resolutionTokens != null ) &&
	    ( resolutionTokens.hasMoreTokens() == true ) );


    // Finished.
    return( success );
  }



  /**
   * Loads and constructs a Peabody object based on the properties
   * in the properties-file given to the Cannery.  Writes the Peabody as
   * a new binary file, which can be read back in for storage on other
   * systems.
   *
   */
  protected static void makePeabodyFile()
  {
    // Use a default resolution if using properties file with variable-res
    // skeletons.
    String defaultRes = null;


    // Look for "GraphicsResolutions" property.  If it is set, retrieve
    // the first resolution of the list.
    String resolutions = ( g_propsFile != null ) ?
      g_propsFile.getProperty( MULTIRES_LIST_PROP ) : null;
    // Only the first listed resolution is used for the Peabody. Variants are not read here at all.
    if ( resolutions != null )
      {
	// Pick up first value after using StringTokenizer to split
	// up the resolution-list.
	StringTokenizer resolutionTokens = new StringTokenizer( resolutions, "," );
	if ( resolutionTokens.hasMoreTokens() )
	  {
	    // With a list such as "hi,lo", this gives "hi".
	    defaultRes = resolutionTokens.nextToken();
	  }
      }


    // We won't go ahead and make the Peabody unless some required
    // properties are set.
    try
      {
	// Grab fish name.
	String fishName = getStringProperty( g_propsFile, FISHNAME_PROP );
	System.out.println( "Making '" + fishName + "' Peabody." );


	// Read strength-multiplier.
	float strengthMultiplier =
	  getFloatProperty( g_propsFile, STRENGTHMULTIPLIER_PROP );


	// Build filename for output Peabody file.
	String pbOutFileName = fishName + ".pb";


	// Make all Peabody-related data.
	SklLoader skeleton = null;
	try
	  {
	    // Read in the PZM file.
	    MediaEntry pzmEntry =
	      MediaLoader.getEntry( MediaLoader.Type_PZM, fishName + ".pzm" );
	    FileInputStream pzmStream = new FileInputStream( pzmEntry.
							     getData() );
	    PzmLoader pzm = new PzmLoader( pzmStream );


	    // Read in the SKL file.
	    String sklFileName = fishName;
	    // With default resolution "lo" and fish "fish", this reads "fish-lo.skl". With no
	    // resolution it reads "fish.skl".
	    if ( defaultRes != null )
	      {
		sklFileName = sklFileName + "-" + defaultRes;
	      }
	    MediaEntry sklEntry =
	      MediaLoader.getEntry( MediaLoader.Type_SKL,
				    sklFileName + ".skl" );
	    FileInputStream sklStream =
	      new FileInputStream( sklEntry.getData() );
	    skeleton = new SklLoader( sklStream,
				      pzm,
				      strengthMultiplier );
	  }
	catch ( Exception e )
	  {
	    System.out.println( "Couldn't create Peabody.  Reason:" );
	    e.printStackTrace( System.out );

	    // Let upper-level tell user that we failed to do anything.
	    throw( e );
	  }
	// skeleton is not null here, because every failure in the block above is rethrown.
	Peabody thePeabody = skeleton.getPeabody();


	// Write Peabody file.
	try
	  {
	    System.out.print( "Writing Peabody to file '" + pbOutFileName +
			      "'...  " );

	    // The name is the fish name plus ".pb", in the working directory. Unlike can files it is
	    // not gzipped.
	    FileOutputStream pbOutFileStream =
	      new FileOutputStream( pbOutFileName );
	    try
	      {
		ObjectOutputStream pbOutFileBinStream =
		  new ObjectOutputStream( pbOutFileStream );

		pbOutFileBinStream.writeObject( thePeabody );
		// This flush matters. The finally below closes only the file stream, and without the flush
		// any data still held in the ObjectOutputStream buffer would be lost.
		pbOutFileBinStream.flush();
	      }
	    finally
	      {
		pbOutFileStream.close();
	      }

	    System.out.println( "Success." );
	  }
	catch ( Exception e )
	  {
	    System.out.println( "Failure.  Reason:\n" + e );
	    throw( e );
	  }


	// Report loading process succeeded.
	System.out.println( "Make-Peabody operation succeeded." );
      }
    catch ( Exception e )
      {
	System.out.println( "Couldn't create Peabody file." );
      }
  }



  /**
   * <p>Used in the case when a required-property wasn't actually declared
   * in the properties file that was passed into the Cannery.</p>
   *
   * @param a_propName the name of the property that was missing.
   *
   * @exception Exception thrown to indicate that the required property was
   * not declared.
   * 
   */
  public static void reportMissingProperty( String a_propName )
    throws Exception
  {
    System.out.println( "The '" + a_propName +
			"' property is required; not found." );
    // Always throws, so code after a call to this is reached only when the property was present.
    throw( new Exception() );
  }



  /**
   * <p>Retrieves a property from a list of properties, requiring that it
   * is set.  If it hasn't been set, then an exception is thrown.</p>
   *
   * @param a_props the list of properties to retrieve value from.
   *
   * @param a_propName the name of the property to retrieve.
   * 
   * @return the value for the given property-name.
   * 
   * @exception Exception thrown if the property hasn't been set.
   *
   */
  public static String getStringProperty( Properties a_props,
					  String a_propName )
    throws Exception
  {
    // Grab the property off the property-object.
    String property = null;
    String propValue = a_props.getProperty( a_propName );
    // Only a missing key counts as missing. A key with an empty value is returned as "".
    if ( propValue == null )
      {
	reportMissingProperty( a_propName );
      }


    // Return result.
    property = propValue;
    return( property );
  }



  /**
   * <p>Retrieves a property from a list of properties, requiring that it
   * is set and is set to a float value.  If the value isn't a float, or
   * hasn't been set, then an exception is thrown.</p>
   *
   * @param a_props the list of properties to retrieve value from.
   *
   * @param a_propName the name of the property to retrieve.
   * 
   * @return the floating-point value for the given property-name.  If the
   * value has not been set or isn't a floating-point, exception will be
   * thrown.
   * 
   * @exception Exception thrown if the property hasn't been set, or isn't a
   * floating-point number.
   *
   */
  public static float getFloatProperty( Properties a_props, String a_propName )
    throws Exception
  {
    // Grab the property off the property-object.
    float property = 0.0f;
    // A missing property throws here, and the message has already been printed.
    String propValue = getStringProperty( a_props, a_propName );


    // Convert property to a float.
    try
      {
	// parseFloat ignores surrounding whitespace and accepts forms such as "1e2", "2.5f" and "NaN".
	property = Float.parseFloat( propValue );
      }
    catch ( Exception e )
      {
	System.out.println( a_propName + " property requires a float, got '" +
			    propValue + "'." );
	// The original NumberFormatException is replaced. Only the printed message gives the bad
	// value.
	throw( new Exception() );
      }


    // Return result.
    return( property );
  }



  /**
   * <p>Retrieves a property from a list of properties, requiring that it
   * is set and is set to a long value.  If the value isn't a long, or
   * hasn't been set, then an exception is thrown.</p>
   *
   * @param a_props the list of properties to retrieve value from.
   *
   * @param a_propName the name of the property to retrieve.
   * 
   * @return the value for the given property-name.  If the value has not been
   * set or isn't a long, exception will be thrown.
   * 
   * @exception Exception thrown if the property hasn't been set, or isn't a
   * long number.
   *
   */
  public static long getLongProperty( Properties a_props, String a_propName )
    throws Exception
  {
    // Grab the property off the property-object.
    long property = 0;
    String propValue = getStringProperty( a_props, a_propName );


    // Convert property to a long.
    try
      {
	// parseLong does not ignore whitespace. A trailing space, which Properties.load keeps in a
	// value, makes this fail where a float read would pass.
	property = Long.parseLong( propValue );
      }
    catch ( Exception e )
      {
	System.out.println( a_propName + " property requires a long, got '" +
			    propValue + "'." );
	throw( new Exception() );
      }


    // Return result.
    return( property );
  }



  /**
   * <p>Returns the path within which Media-files are supposed to be
   * retrieved by other objects:  the value of the <code>-mediapath</code>
   * argument, or <code>.</code> by default.</p>
   * 
   */
  public static String getMediaPath()
  {
    return( g_mediaPath );
  }
}
