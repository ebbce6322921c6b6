package dali.graphics.settings;

import idebug.Collect;
import idebug.Statistic;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 ** The Statistics class is a concrete example of the base {@link Collect}
 ** stats collecting infrastructure.
 **
 **/
public class Statistics extends Collect {

    //------------------------------------------------------------------------
    // Instance variables
    //------------------------------------------------------------------------

    /**
     ** @serial
     **/
    private Monitoring system = null;

    // General variables
    private final Statistic fps_stat =
	new Statistic("frames/second", 1., 0.f, 1.f, 0);
    private final Statistic poly_count_stat =
	new Statistic("polygons/frame", 1., 0.f, 1.f, 1);
    private final Statistic frame_render_time_stat =
	new Statistic("milliseconds", 1., 0.f, 1.f, 1);
    private final Statistic mesh_computation_time_stat =
	new Statistic("milliseconds", 1., 0, 1, 1);
    private final Statistic mesh_cache_usage_stat =
	new Statistic("kilobytes", 1., 0, 1, 1);
    private final Statistic entity_count_stat =
	new Statistic("entities/frame", 1.,0.f, 1.f, 1);
    private final Statistic lod_foreground_stat =
	new Statistic("foreground entities/frame", 1.,0.f, 1.f, 1);
    private final Statistic lod_background_stat =
	new Statistic("background entities/frame", 1.,0.f, 1.f, 1);
    private final Statistic lod_offscreen_stat =
	new Statistic("offscreen entities/frame", 1.,0.f, 1.f, 1);
    private final Statistic camera_stat =
	new Statistic("focus seconds/free-look seconds",1.,0.f,1.f,1);

    /**
     ** @rep.invariant notnull(data)
     **		      For each key in data, they keys's are an element of
     **		      the super class's gathering vector.
     **/
    private Hashtable data;

     //-----------------------------------------------------------------------
     // Constructors & finalizers
     //-----------------------------------------------------------------------

    /**
     ** Construct a new Statistics instance.
     **/
    Statistics(Monitoring system) {

	// Holds one Double per registered statistic; a statistic without an entry has no current
	// value.
	this.data                   = new Hashtable();
	this.system		    = system;
    }

     /**
      ** Registers the statistic with {@link Collect} and resets its value
      ** to the statistic's start value.
      **/
    public void register( final Statistic s) {

	// Registering always resets the value to the start value, so enabling an already enabled
	// statistic discards what it had collected.
	super.register( s);
	reset(s);
    }

    public void unregister( final Statistic s) {
	super.unregister( s);
	// Removing the entry means currentValue and the increment, decrement and set methods fail on
	// this statistic until it is registered again.
	data.remove(s);
    }

    /**
     ** Returns the current value collected for the specified
     ** {@link Statistic}.
     **
     ** @param datum  The Collect datum for which the a double is to be
     **               returned.
     **
     ** @return  the specified simple Collect datum.
     **/
    public double currentValue( final Statistic datum) {
	// A statistic with no entry gives null here, and unboxing it throws NullPointerException.
	return ((Double)data.get(datum)).doubleValue();
    }

    /*
      Transfrom the double value of the datum into the alpha numeric
	 String that can be reported to the world.
      */
    public Object report( final Statistic datum) {
	// The stored value is multiplied by the scale before printing; with value 3.0 and scale 1.0
	// the text ends "3.0 milliseconds". No space follows the bracketed ID.
	return( "[" + datum.getID() + "]" +
	    ((Double)data.get(datum)).doubleValue() * datum.getScale() +
	    " " + datum.getUnits());
    }


    /*
      Returns a a list of all the status and reported stats.
    */
    public Object reportAll() {
	// Order follows Hashtable enumeration, not registration order; with nothing registered the
	// result is an empty string.
	String s = new String();
	Enumeration e = data.keys();
	while( e.hasMoreElements()){
	    Statistic datum = (Statistic)e.nextElement();
	    s = s + report(datum) + "\n";
	}
	return s;
    }

    //-----------------------------------------------------------------------
    // Inherited abstract Methods
    //-----------------------------------------------------------------------

    // Each of these returns the value held before the change.
    public double increment ( Statistic datum , double number){
	    double value = currentValue(datum);
	    data.put( datum , new Double(value+number));
	    return value;
   }

    public double increment ( Statistic datum){
	    double value = currentValue(datum);
	    data.put( datum , new Double(value+datum.getIncrement()));
	    return value;
   }

    public double decrement ( Statistic datum, double number){
	    double value = currentValue(datum);
	    data.put( datum , new Double(value-number));
	    return value;
   }

    public double decrement ( Statistic datum){
	    double value = currentValue(datum);
	    data.put( datum , new Double(value-datum.getDecrement()));
	    return value;
   }

    public double reset (Statistic datum   ){
	    // A freshly registered statistic has no value yet.
	    Double previous = (Double)data.get(datum);
	    // Returns the value before the reset, or the start value when there was none, so it also
	    // serves for first registration.
	    double value = (previous != null) ? previous.doubleValue() : datum.getStart();
	    data.put( datum , new Double(datum.getStart()));
	    return value;
    }

    /**
     * The datum must already have a value, because currentValue is read first.
     */
    public double set(Statistic datum, double newValue){
	    double value = currentValue(datum);
	    data.put( datum , new Double(newValue));
	    return value;
    }

    /**
     ** Returns true if the specified statistic is currently registered for
     ** collection.
     **/
    public boolean currently_gathering( Statistic datum ) {
	return( isRegistered( datum));
    }

   /**
     ** Enables the specified {@link Collect statistic}.
     ** Enabling the specified statistic is <B>synchronous</B> with the
     ** completion of this method.
     **
     ** @param  sampleName  The Statistic identifying the {@link Collect
     **		       statistic}.
     **/
    public void enable_statistic( final Statistic sampleName) {
	register(sampleName);
    }

    /**
     ** Disables the specified {@link Collect statistic}.
     ** Disabling the specified statistic is <B>synchronous</B> with the
     ** completion of this method.
     **
     ** @param  sampleName  The Statistic identifying the {@link Collect
     **		       statistic }.
     **/
    public void disable_statistic( final Statistic sampleName) {
	unregister(sampleName);
     }

    //-----------------------------------------------------------------------
    // Misc Support methods
    //-----------------------------------------------------------------------

    /**
      ** Returns true if the statistic is a real statistic this version
      ** of the infrastructure can handle.  False otherwise.
      **/

    private boolean isValid( Statistic statistic){
	return( statistic != null &&
		(statistic == fps_stat ||
		 statistic == poly_count_stat||
		 statistic == frame_render_time_stat||
		 statistic == mesh_computation_time_stat||
		 statistic == mesh_cache_usage_stat||
		 statistic == entity_count_stat||
		 statistic == lod_foreground_stat||
		 statistic == lod_background_stat||
		 statistic == lod_offscreen_stat||
		 statistic == camera_stat));
    }

}
