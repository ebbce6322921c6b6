/*
 * Builds and wires the renderer-wide monitoring objects: constants, debugging and logging switch
 * sets, a statistics collector, and a Debug instance fed by the constants and collector, with
 * console output attached and debugging turned on. The constructor runs setup before tune because
 * tune calls into debug, debugging and logging, which stay null until setup creates them.
 * Debugging, Logging and Statistics receive this Monitoring while setup is still assigning fields,
 * so any field they read from it during their own construction is null unless setup assigned it
 * earlier. All fields are public and shared with every holder of this object.
 */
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
     * Not constructed directly; setup takes it from debug, so it stays null until debug exists.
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
        logging = new Logging(this);

        // Create pre-determined objects.
        collector = new Statistics(this);

        // Create complex instances
        debug = new Debug(constants, collector);
        // Must follow the creation of debug, since getAssert is called on it; moving this line
        // earlier would dereference null.
        assert_ = debug.getAssert();
        output = new ConsoleOutput(debug);
        // The output is built around debug and then handed back to it, so the two objects refer to
        // each other; this wiring is done before turnOn switches debugging on.
        debug.setOutputInterface(output);
        debug.turnOn();
    }

    public void shutdown()	{
    }

    /**
     * Relies on setup having run, which the constructor guarantees for a new object. It sets debug
     * level 1 and disables every switch listed below. Calling it again later turns any of those
     * listed switches back off, even ones enabled in the meantime.
     */
    public void tune() {

        // Switch on tracking
        debug.setLevel(1);

        // Default assertion generation on/off switches
        debugging.disableSwitch(Debugging.DEBUG_ANIMATION);
        debugging.disableSwitch(Debugging.DEBUG_APPEARANCES);
        debugging.disableSwitch(Debugging.DEBUG_AWT);
        debugging.disableSwitch(Debugging.DEBUG_BEHAVIOR);
        debugging.disableSwitch(Debugging.DEBUG_CAMERA);
        debugging.disableSwitch(Debugging.DEBUG_CAUSTICS);
        debugging.disableSwitch(Debugging.DEBUG_CLIPPING);
        debugging.disableSwitch(Debugging.DEBUG_COLLISION);
        debugging.disableSwitch(Debugging.DEBUG_COMPRESSED_GEOMETRY);
        debugging.disableSwitch(Debugging.DEBUG_CONSOLE);
        debugging.disableSwitch(Debugging.DEBUG_DATASETS);
        debugging.disableSwitch(Debugging.DEBUG_ENTITY);
        debugging.disableSwitch(Debugging.DEBUG_ENVIRONMENT);
        debugging.disableSwitch(Debugging.DEBUG_FOG);
        debugging.disableSwitch(Debugging.DEBUG_LIGHTS);
        debugging.disableSwitch(Debugging.DEBUG_LOADER);
        debugging.disableSwitch(Debugging.DEBUG_LOD);
        debugging.disableSwitch(Debugging.DEBUG_MESH);
        debugging.disableSwitch(Debugging.DEBUG_DATA_CACHE);
        debugging.disableSwitch(Debugging.DEBUG_MORPHING);
        debugging.disableSwitch(Debugging.DEBUG_NONPUBLIC_METHODS);
        debugging.disableSwitch(Debugging.DEBUG_PARTICLE);
        debugging.disableSwitch(Debugging.DEBUG_PEABODY);
        debugging.disableSwitch(Debugging.DEBUG_PICKING);
        debugging.disableSwitch(Debugging.DEBUG_PUBLIC_METHODS);
        debugging.disableSwitch(Debugging.DEBUG_SCENEGRAPH);
        debugging.disableSwitch(Debugging.DEBUG_SOUND);
        debugging.disableSwitch(Debugging.DEBUG_TEXTURE);
        debugging.disableSwitch(Debugging.DEBUG_VERTEX_COLOR_BY_TEXTURE);
        debugging.disableSwitch(Debugging.DEBUG_VERTEX_COLOR_BY_WEIGHT);

        // Default logging switches
        logging.disableSwitch(Logging.LOG_FPS);
        logging.disableSwitch(Logging.LOG_POLY_COUNT);
        logging.disableSwitch(Logging.LOG_FRAME_RENDER_TIME);
        logging.disableSwitch(Logging.LOG_MESH_COMPUTATION_TIME);
        logging.disableSwitch(Logging.LOG_DATA_CACHE_USAGE);
        logging.disableSwitch(Logging.LOG_ENTITY_COUNT);
        logging.disableSwitch(Logging.LOG_LOD);
        logging.disableSwitch(Logging.LOG_CAMERA);
        logging.disableSwitch(Logging.LOG_PICKING);
    }
}
