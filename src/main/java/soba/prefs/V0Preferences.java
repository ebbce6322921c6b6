package soba.prefs;

import dali.graphics.settings.Rendering;
import dali.prefs.PeerData;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

/**
 * Defaults live in mutable statics that each constructor reloads from the resource bundle, so all
 * instances share them.
 */
public class V0Preferences implements Serializable, Cloneable
{
    static public int DEFAULT_NUMBER_OF_FISH = 8;
    static public int DEFAULT_MIGRATION_INTERVAL = 3;
    private PeerData peerData = new PeerData();
    private Rendering rendering = new Rendering();
    private Map userInfoMap = Collections.synchronizedMap(new HashMap());
    private int numberOfFish = DEFAULT_NUMBER_OF_FISH;
    private int migrationInterval = DEFAULT_MIGRATION_INTERVAL;
    private long specialFishSeed;

    /***
     * Constructor which sets us to our defaults.
     */
    public V0Preferences()
    {
	// Each new instance gets its own random seed, which the setter makes non-negative.
	setSpecialFishSeed(new Random().nextLong());

        //read the defaults from a resource bundle
        ResourceBundle pref = ResourceBundle.getBundle("soba.gui.PreferencesDefaults");
	// The field initialisers have already run with the old static defaults, so values read here
	// affect only instances created later. A missing bundle or key throws MissingResourceException
	// out of the constructor.
	try {
	    // If DefaultFish parses but DefaultInterval does not, only the fish default changes. A bad
	    // number keeps the earlier defaults.
	    DEFAULT_NUMBER_OF_FISH = Integer.parseInt(pref.getString("DefaultFish"));
	    DEFAULT_MIGRATION_INTERVAL = Integer.parseInt(pref.getString("DefaultInterval"));
	} catch (NumberFormatException nfe) {}
    }
    
    public synchronized boolean equals(Object o)
    {
        // This needs an exact class match, so a subclass instance never equals a V0Preferences.
        if((o == null) || !(o.getClass().equals(this.getClass())))
	    return false;
        V0Preferences otherPreferences = (V0Preferences) o;
        // Rendering, migration interval and seed take no part in equality.
        if((this.peerData.equals(otherPreferences.peerData)) &&
	    (this.userInfoMap.equals(otherPreferences.userInfoMap)) &&
	    (this.numberOfFish == otherPreferences.numberOfFish))
	    return true;
        else
	    return false;
    }
    
    public synchronized int hashCode()
    {
        // The sum is hashed as its decimal string, so 10 + 8 hashes "18".
        return String.valueOf(peerData.hashCode() + numberOfFish).hashCode();
    }
    
    public synchronized Object clone() throws CloneNotSupportedException
    {
        // primitive fields are copied by super.clone()
        V0Preferences clone = (V0Preferences) super.clone();
        // Peer data and the user map are copied, but the rendering object stays shared with the
        // original.
        clone.peerData = (PeerData) this.peerData.clone();
        // The map is new, but its keys and values are the same objects.
        clone.userInfoMap = Collections.synchronizedMap(new HashMap(this.userInfoMap));
        return clone;
    }
    
    public synchronized PeerData getPeerData()
    {
        return peerData;
    }
    
    public synchronized void setPeerData(PeerData peerData)
    {
        this.peerData = peerData;
    }
    
    public synchronized Map getUserInfoMap()
    {
        // This returns the live synchronized map, so iterate over it only inside
        // synchronized(map).
        return userInfoMap;
    }
    
    public synchronized int getNumberOfFish()
    {
        return numberOfFish;
    }

    /***
     * Get the migration interval.
     */
    public synchronized int getMigrationInterval()
    {
        return migrationInterval;
    }
    
    public synchronized void setNumberOfFish(int numberOfFish)
    {
        // A negative count is clamped to zero, so -3 becomes 0.
        if(numberOfFish < 0) numberOfFish = 0;
        this.numberOfFish = numberOfFish;
    }

    /***
     * Set the migration interval.
     */
    public synchronized void setMigrationInterval(int migrationInterval)
    {
	this.migrationInterval = migrationInterval;
    }

    /***
     * Get the object which has all the rendering preferences over here <P>
     *
     * @return The object which has all the rendering preferences.
     */
    public synchronized Rendering getRenderingObject()
    {
        return rendering;
    }

    /***
     * Set the rendering object. No checks are done on the
     * object passed in.
     **/
    public void setRenderingObject(Rendering rendering)
    {
	this.rendering=rendering;
    }

    
    /***
     * Get the special fish seed
     */
    public synchronized long getSpecialFishSeed() {
	return specialFishSeed;
    }

    /***
     * Set the special fish seed
     */
    public synchronized void setSpecialFishSeed(long specialFishSeed)
    {
	// can't have a seed < 0 -- negate it if it is
	if ( specialFishSeed < 0 ) {
	    // For example, -42 is stored as 42.
	    specialFishSeed = -1L * specialFishSeed;
	}

	this.specialFishSeed = specialFishSeed;
    }

}
