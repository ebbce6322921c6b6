package soba.alife.canning;

import dali.physics.Peabody;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Properties;

import soba.alife.morphology.Morphology;
import soba.alife.movement.GeneticMovementControlData;
import soba.alife.movement.MovementManager;
import soba.alife.movement.genetic.GMCPopulation;

/**
 * Creates and returns a {@link MovementManager} object, based on the
 * properties specified in a Cannery properties-file, as well as a
 * provided {@link Peabody} object, from which a {@link Morphology} is
 * built.
 */
public class MovementCanner
{
  // Constants.
  /**
   * <p>Specifies the name of a property which must contain the path to a
   * valid movement-control file, containing a serialized
   * {@link GMCPopulation} object.  If this property has not been
   * set, then creating a MovementManager will fail.</p>
   */
  public static final String MOVECTRLFILE_PROP = "MoveControlFile";




  /**
   * Makes a movement manager given a Peabody and a set of Properties
   * to retrieve fields from.
   *
   * @param a_peabody the Peabody which gives movement-capabilities to
   * this movement manager.
   *
   * @param a_propsFile the list of properties used to create this Movement
   * Manager.
   *
   * @return a newly-constructed movement manager.  If the creation fails,
   * then a <code>null</code> is returned instead.
   * 
   */
  public static MovementManager makeMovementManager( Peabody a_peabody,
							Properties a_propsFile )
  {
    // Usage.
    MovementManager mgr = null;


    // Construct the morphology given the peabody.
    Morphology morphology = new Morphology( a_peabody );


    // Attempt to retrieve a serialized GeneticMovementControlData
    // object, which controls this movement manager.
    try
      {
	// Read in serialized object.
	GeneticMovementControlData serialGMCData = null;
	// Required. The path is opened as given, relative to the working directory and not to the
	// media path.
	String serialGMCFileName = Cannery.getStringProperty( a_propsFile, MOVECTRLFILE_PROP );
	serialGMCData = getSerializedGMCD( serialGMCFileName );
	// getSerializedGMCD has already printed why. This turns its null into the shared failure path.
	if ( serialGMCData == null )
	  {
	    System.out.println( "Couldn't load a GeneticMovementControlData object." );
	    throw( new Exception() );
	  }

	// The morphology is built from the same Peabody that was passed in, before any file is read.
	mgr = new MovementManager( morphology, serialGMCData );
	System.out.println( "Created MoveControl." );
	System.out.println( "Created MovementManager." );
      }
    catch ( Exception e )
      {
	System.out.println( "Creation of MovementManager failed." );
	mgr = null;
      }


    // Return result.
    return( mgr );
  }



  /**
   * <p>Loads a serialized GeneticMovementControlData object, the first
   * agent of a serialized GMCPopulation.</p>
   *
   * @param a_filename the name of the file that contains the serialized
   * GMCPopulation object.
   *
   * @return a loaded GeneticMovementControlData object, or <code>null</code>
   * if an exception occurred during loading.
   * 
   */
  protected static GeneticMovementControlData
    getSerializedGMCD( String a_filename )
  {
    // Usage for return-value.
    GeneticMovementControlData recoveredGMCData = null;


    // Usage for file-related operations.
    FileInputStream serialFile = null;
    ObjectInputStream serialStream = null;
    Object deserializedObject = null;


    try
      {
	// Set up GMCPopulation object from file.
	serialFile = new FileInputStream( a_filename );
	serialStream = new ObjectInputStream( serialFile );
	// A class-not-found error for the stored object is caught below like any other failure.
	deserializedObject = serialStream.readObject();
	if ( deserializedObject instanceof GMCPopulation )
	  {
	    // Take the first agent of the population.
	    GMCPopulation entityPop =
	      (GMCPopulation)deserializedObject;
	    // Only agent 0 of the population is used. If it is not a GeneticMovementControlData, the
	    // ClassCastException leads to a null return.
	    recoveredGMCData =
	      (GeneticMovementControlData)entityPop.getAgent( 0 );
	    System.out.println( "Loaded serialized move-control." );
	  }
	else
	  {
	    // Can't recognize the serial object; mark load-attempt
	    // as failure and fall through to failure-block.
	    String exceptionName =
	      new String( "File doesn't contain a GMCPopulation object." );
	    throw( new Exception( exceptionName ) );
	  }
      }
    catch ( Exception e )
      {
	System.out.println( "Couldn't load a serialized object." );

	// Set data to null and close the serial-stream if necessary.
	recoveredGMCData = null;
	try
	  {
	    // serialStream is null when the file or the stream header failed to open.
	    if ( serialStream != null )
	      {
		serialStream.close();
	      }
	  }
	catch ( Exception e1 )
	  {
	    // Nothing more can be done here.
	  }
      }
    finally
      {
	try
	  {
	    if ( serialFile != null )
	      {
		serialFile.close();
	      }
	  }
	catch ( Exception e2 )
	  {
	    // Nothing more can be done here.
	  }
      }


    // Return result.
    return( recoveredGMCData );
  }
}
