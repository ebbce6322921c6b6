package soba.alife.canning;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import soba.alife.goals.Goal;
import soba.alife.goals.RandomBehaviorGoal;
import soba.alife.goals.SchoolingGoal;

/**
 * Produces a list of goals based on the properties this Cannery has been
 * asked to process.
 */
public class GoalsCanner
{
  // Constants.
  /**
   * <p>Name of the property-file entry which contains the list of goals
   * to put into the can-file produced by this Cannery.  All goals got
   * by this property are defined purely by other properties in the file
   * (and will have their defining properties stated below).</p>
   */
  public static final String GOALSLIST_PROP = "Goals";
  
  public static final String GOAL_SCHOOLING = "schooling";
  /**
   * makeGoals compares against GOAL_SCHOOLING and GOAL_RANDOM directly. Any other name, 'health'
   * included, fails the whole list.
   */
  public static final String GOAL_HEALTH = "health";
  public static final String GOAL_RANDOM = "random";
  public static final String[] VALID_GOALS = new String[] { GOAL_SCHOOLING, GOAL_RANDOM };

  /**
   * Each SCHOOLING_ and RANDOM_ key is required once its goal is listed in Goals. All are floats
   * except MaxChangeTime, which is a long.
   */
  public static final String SCHOOLING_PRIORITY = "SchoolingGoal.Priority";
  public static final String SCHOOLING_SPACING = "SchoolingGoal.Spacing";
  public static final String SCHOOLING_MAXDIST = "SchoolingGoal.MaxDistance";

  public static final String RANDOM_PRIORITY = "RandomGoal.Priority";
  public static final String RANDOM_MAXCHANGETIME = "RandomGoal.MaxChangeTime";



  /**
   * <p>Produces a list of goals, based on data specified in an SOBA
   * properties file.</p>
   *
   * @param a_propsFile the properties file to read in goal data from.
   *
   * @return an ArrayList containing all constructed goals.  If a problem
   * occurs (such as an unrecognized goal being specified), then the
   * ArrayList will be <code>null</code>.
   * 
   */
  public static ArrayList makeGoals( Properties a_propsFile )
  {
    // Create a new ArrayList.
    ArrayList goalsList = new ArrayList();


    // Any failure while creating a goal drops to the failure-block.
    try
      {
	// Read the Goals property - if it isn't specified, this will
	// throw an exception and skip to the failure-block.
	String goalList = a_propsFile.getProperty( GOALSLIST_PROP );
	// reportMissingProperty always throws, so a null list never reaches the tokenizer.
	if ( goalList == null )
	  {
	    Cannery.reportMissingProperty( GOALSLIST_PROP );
	  }


	// Split apart the goal-list into individual goal-names using a
	// StringTokenizer.
	StringTokenizer goalizer = new StringTokenizer( goalList, "," );


	// Parse through the goalizer from beginning to end.
	while ( goalizer.hasMoreTokens() )
	  {
	    // Retrieve the next goal name, then test it against all
	    // recognized goal-names.
	    String goalName = goalizer.nextToken();
	    Goal newGoal = null;


	    // The match is exact and case-sensitive. "Schooling", or " random" after a comma and
	    // space, is rejected.
	    if ( goalName.equals( GOAL_SCHOOLING ) )
	      {
		// Construct a schooling-goal.
		newGoal = makeSchoolingGoal( a_propsFile );
	      }
	    else if ( goalName.equals( GOAL_RANDOM ) )
	      {
		// Construct the random-behavior goal.
		newGoal = makeRandomBehaviorGoal( a_propsFile );
	      }
	    else
	      {
		System.out.println( "Goal '" + goalName + "' from " +
				    GOALSLIST_PROP + " property was" +
				    " unrecognized." );
		// One bad name throws away all goals built so far, and the method returns null, not a
		// partial list.
		throw( new Exception() );
	      }


	    // Make sure a valid Goal object was created from the properties
	    // file before adding it to our set of goals.
	    if ( newGoal == null )
	      {
		System.out.println( "Goal '" + goalName +
				    "' could not be created." );
		throw( new Exception() );
	      }


	    // Add the new goal to our set.
	    goalsList.add( newGoal );
	  }


	// Report operation succeeded.
	System.out.println( "Created " + goalsList.size() + " goals." );
      }
    catch ( Exception e )
      {
	System.out.println( "Creation of goals list failed." );
	goalsList = null;
      }


    // Return the set of goals.
    return( goalsList );
  }



  /**
   * <p>Creates and returns a SchoolingGoal based on the properties that were
   * stored in the Cannery's properties file.</p>
   *
   * @param a_propsFile the Properties-file which will have fields retrieved
   * from it, to fill out the SchoolingGoal.
   *
   * @return a SchoolingGoal, or <code>null</code> if the goal could not be
   * constructed due to incorrect specifications in the properties-file.
   * 
   */
  protected static SchoolingGoal makeSchoolingGoal( Properties a_propsFile )
  {
    // Usage.
    SchoolingGoal schoolGoal = null;

    System.out.println( "Creating schooling goal." );



    // Try to retrieve the required properties from the Properties file.
    try
      {
	// If the properties exist, they will be retrieved and stuffed
	// into the SchoolingGoal.  If any of them don't exist/aren't
	// floats, then an exception will get thrown.
	float priority = Cannery.getFloatProperty( a_propsFile, SCHOOLING_PRIORITY );
	float spacing = Cannery.getFloatProperty( a_propsFile, SCHOOLING_SPACING );
	float maxDistance = Cannery.getFloatProperty( a_propsFile, SCHOOLING_MAXDIST );
	// Reached only when all three floats were read, so a half-configured goal is never built.
	schoolGoal = new SchoolingGoal( priority, spacing, maxDistance );
      }
    catch ( Exception e )
      {
	System.out.println( "Creation of SchoolingGoal failed." );

	// The schoolGoal object was already set to null, so there's
	// no need to reset it.
      }


    // Return schoolGoal.
    return( schoolGoal );
  }



  /**
   * <p>Creates and returns a RandomBehaviorGoal based on the properties that
   * were stored in the Cannery's properties file.</p>
   *
   * @param a_propsFile the Properties-file which will have fields retrieved
   * from it, to fill out the RandomBehaviorGoal.
   *
   * @return a RandomBehaviorGoal, or <code>null</code> if the goal could not
   * be constructed due to incorrect specifications in the properties-file.
   * 
   */
  protected static RandomBehaviorGoal
    makeRandomBehaviorGoal( Properties a_propsFile )
  {
    // Usage.
    RandomBehaviorGoal goal = null;

    System.out.println( "Creating random-behaviors goal." );



    // Try to retrieve the required properties from the Properties file.
    try
      {
	// If properties exist, they will be retrieved and stuffed into
	// the RandomBehaviorGoal.  If any of them don't exist/aren't
	// of the correct numerical type, then an exception will be thrown.
	float priority = Cannery.getFloatProperty( a_propsFile, RANDOM_PRIORITY );
	long maxChangeTime = Cannery.getLongProperty( a_propsFile,
						      RANDOM_MAXCHANGETIME );
	// MaxChangeTime goes through Long.parseLong, so "1.5" or a trailing space makes this goal
	// fail.
	goal = new RandomBehaviorGoal( priority, maxChangeTime );
      }
    catch ( Exception e )
      {
	System.out.println( "Creation of RandomBehaviorGoal failed." );

	// The goal object is already set to null, so no need to reset it.
      }


    // Return constructed goal.
    return( goal );
  }
}
