package dali.graphics.settings;

import idebug.Assert;
import idebug.ConsoleOutput;
import idebug.Debug;

/**
 ** The Monitoring class provides all renderer-wide Debugging, Logging, and
 ** Statistics collection.
 **
 **/
public class Monitoring	{

    /**
     ** @supplierCardinality 1
     **/
    public	Debug	debug;
    /**
     * Named with a trailing underscore because assert is a reserved word in Java.
     */
    public  Assert  assert_;
    public  Statistics collector;
    public  ConsoleOutput output;
    public  Debugging   debugging;
    public  Logging logging;
    public  Constants   constants;

    //------------------------------------------------------------------------
    // Constructors & Initializers
    //------------------------------------------------------------------------

    /**
     ** Constructor.  Create the internal objects (specifically, the elements
     ** of the main {@link Debug} package that are not per-class in the
     ** system), and tune their debugging and logging switches.
     **/
    public Monitoring(){

        // Create the elements
        setup();

        // Tune it.
        tune();
    }

    //------------------------------------------------------------------------
    // Main methods of this class
    //------------------------------------------------------------------------

    public void setup()	{

        // Create modifiable explicit variables
        constants = new CoreConstants();

        // Create modifiable derived variables
        debugging = new Debugging(this);
        // Debugging and Logging receive this object while collector and debug are still null on
        // it.
        logging = new Logging(this);

        // Create pre-determined objects.
        collector = new Statistics(this);

        // Create complex instances
        debug = new Debug(constants, collector);
        // Debug needs constants and collector, so it is built only after both exist.
        assert_ = debug.getAssert();
        output = new ConsoleOutput(debug);
        // The console output is attached before turnOn, so debug has somewhere to write from the
        // moment it is switched on.
        debug.setOutputInterface(output);
        debug.turnOn();
    }

    public void shutdown()	{
    }

    /**
     * Relies on setup having run, since every call here goes through debug, debugging or logging;
     * before setup they are null and throw NullPointerException.
     */
    public void tune() {

        // Switch on tracking
        debug.setLevel(1);

        // Default assertion generation on/off switches
        debugging.disableSwitch(1);
        // Debugging switches 1 through 30 are turned off; switch 0 is not touched here.
        debugging.disableSwitch(2);
        debugging.disableSwitch(3);
        debugging.disableSwitch(4);
        debugging.disableSwitch(5);
        debugging.disableSwitch(6);
        debugging.disableSwitch(7);
        debugging.disableSwitch(8);
        debugging.disableSwitch(9);
        debugging.disableSwitch(10);
        debugging.disableSwitch(11);
        debugging.disableSwitch(12);
        debugging.disableSwitch(13);
        debugging.disableSwitch(14);
        debugging.disableSwitch(15);
        debugging.disableSwitch(16);
        debugging.disableSwitch(17);
        debugging.disableSwitch(18);
        debugging.disableSwitch(19);
        debugging.disableSwitch(20);
        debugging.disableSwitch(21);
        debugging.disableSwitch(22);
        debugging.disableSwitch(23);
        debugging.disableSwitch(24);
        debugging.disableSwitch(25);
        debugging.disableSwitch(26);
        debugging.disableSwitch(27);
        debugging.disableSwitch(28);
        debugging.disableSwitch(29);
        debugging.disableSwitch(30);

        // Default logging switches
        logging.disableSwitch(0);
        // Logging switches 0 through 8 are turned off.
        logging.disableSwitch(1);
        logging.disableSwitch(2);
        logging.disableSwitch(3);
        logging.disableSwitch(4);
        logging.disableSwitch(5);
        logging.disableSwitch(6);
        logging.disableSwitch(7);
        logging.disableSwitch(8);
    }
}
