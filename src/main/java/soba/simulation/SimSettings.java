package soba.simulation;

import java.io.Serializable;

/**
 *	SimSettings
 *	Stores the configuration settings for the simulation,
 *      has setter methods to alter vars.
 *      Some defaults are set here.
 *	Values are static, so they are shared between local simulations.
 */

public class SimSettings implements Serializable {
  
    /**
     *	File names
     */
   
    private static String prefsfilename = "myprefs.dat";
    /**
     * Every field is static, so a setter on any instance changes what all instances see.
     * Serialization stores none of these values, and a deserialized instance reads the current
     * JVM's settings.
     */
    private static String taxfilename = "dali/alife/taxonomy.props";
    private static String canfilename = "JoeFPeabody.can";
    private static String worldfilename = "World.aq";
  
    /**
     *	Flags - booleans for various membership/setup/interface/simulation issues
     */
   
    private static boolean verbose = false;
    private static boolean logging = false;
    private static boolean networked = true;
    private static boolean visualised = true;
    private static boolean loadworld = true;
    private static boolean fog = true;
    private static boolean fps = false;
    private static boolean fullscreen = false;
  
    /**
     *	Numeric settings - various sim /network/ rendering conditions
     */
  
    private static int numFish = 5;
    // this is in milliseconds.
    private static int mills = (2*60*1000);
  
    private static long timestep = 50;
    private static int java3DThreadPriority = 0;

    // by default, this is networked
    private static boolean comNetworked = true;
    /**
     * getNumFish returns numFish only, and comNumFish is read only through getComNumFish.
     */
    private static int comNumFish = 999;
  
    /**
     *	Getters of simulation's config.
     */
  
    public String getPrefsFileName() {
	return prefsfilename;
    }
    
    public String getTaxonomyFileName() {
	return taxfilename;
    }
  
    public String getCanFileName() {
	return canfilename;
    }
  
    public String getWorldFileName() {
	return worldfilename;
    }
  
    public boolean verbose() {
	return verbose;
    }
  
    public boolean fps() {
	return fps;
    }
  
    public boolean fullscreen() {
	return fullscreen;
    }
  
    public boolean logging() {
	return logging;
    }

    public boolean networked() {
	// only networked if the simulation is *not* locking us against network joining
	boolean retVal = (networked);
	// Networking needs both flags, so comNetworked false overrides setNetworked(true).
	if ( !comNetworked )
	    retVal = false;
	else
	    if ( !networked )
		retVal = false;
	return retVal;
    }

    public boolean visualized() {
	return visualised;
    }
	
    public boolean loadWorld() {
	return loadworld;
    }

    public boolean fogging() {
	return fog;
    }
	
    public int getNumFish() {
	return numFish;
    }
  
    /***
     * Get the simulation length
     */
    public int getSimLength() {
	// The value is in milliseconds, and the default 2*60*1000 is 120000, two minutes.
	return mills;
    }
  
    public long getTimeStep() {
	return timestep;
    }
	
    public int getThreadPriority() {
	return java3DThreadPriority;
    }
  
    /**
     *	Setters for various sim configs.
     */

    public void setPrefsFileName(String prefsfilename) {
	SimSettings.prefsfilename = prefsfilename;
    }
	
    public void setTaxonomyFileName(String taxfilename) {
	SimSettings.taxfilename = taxfilename;
    }

    public void setCanFileName(String canfilename) {
	SimSettings.canfilename = canfilename;
    }
	
    public void setWorldFileName(String worldfilename) {
	SimSettings.worldfilename = worldfilename;
    }
	
    public void setVerbose(boolean verbose) {
	SimSettings.verbose = verbose;
    }
	
    public void setFPS(boolean fps) {
	SimSettings.fps = fps;
    }

    public void setFullScreenMode(boolean fullscreen) {
	SimSettings.fullscreen = fullscreen;
    }

    public void setLogging(boolean logging) {
	SimSettings.logging = logging;
    }

    public void setNetworked(boolean networked) {
	SimSettings.networked = networked;
    }

    public void setVisualised(boolean visualised) {
	SimSettings.visualised = visualised;
    }
	
    public void setWorldLoading(boolean loadworld) {
	SimSettings.loadworld = loadworld;
    }
	
    public void setFogging(boolean fog) {
	SimSettings.fog = fog;
    }
	
    public void setNumFish(int numFish) {
	// The count is stored as given, and negative counts are not clamped.
	SimSettings.numFish = numFish;
    }

    /***
     * Set the simulation length.  Number is in milliseconds
     */
    public void setSimLength(int mills)
    {
	// There is no range check, and an int caps the length at 2147483647 ms, about 24.8 days.
	SimSettings.mills = mills;
    }
  
    public void setTimeStep(long timestep) {
	SimSettings.timestep = timestep;
    }
	
    public void setJava3DThreadPriority(int java3DThreadPriority) {
	SimSettings.java3DThreadPriority = java3DThreadPriority;
    }

    public void setComFish(int comNumFish) {
	SimSettings.comNumFish = comNumFish;
    }

    public int getComNumFish() {
	return comNumFish;
    }

    public void setComNetwork(boolean comNetworked) {
	// Setting this false makes networked() return false whatever setNetworked chose.
	SimSettings.comNetworked = comNetworked;
    }

    public boolean getComNetwork() {
	return comNetworked;
    }

}
