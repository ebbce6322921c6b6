package dali.prefs;

/**
 * Purpose: provides an object containing all the information that the system
 * knows about a particular user including their username, unique identifier,
 * and contact info.
 *
 */

public class UserInfo implements java.io.Serializable, Cloneable
{
    /**
     * These are the database columns.  We must associate them
     *  with myself.
     */
    public static final String COL_UID =
	"uid";

    public static final String COL_EMAIL =
	"email";

    public static final String COL_NICKNAME =
	"nickname";

    public static final String COL_LASTNAME =
	"lastname";

    public static final String COL_FIRSTNAME =
	"firstname";

    public static final String COL_CITY =
	"city";

    public static final String COL_STATE =
	"state";

    public static final String COL_COUNTRY =
	"country";

    public static final String COL_URL =
	"url";

    public static final String COL_PHONE =
	"phone";

    public static final String COL_ABOUT =
	"about";

    public static final String COL_CREATIONTIME =
	"creationtime";

    public static final String COL_MODIFICATIONTIME =
	"modificationtime";

    /**
     * 0 is the default and also the value setUID stores for any non-positive input.
     */
    protected int uid =
	0;

    /**
     * String fields start empty rather than null. They must stay non-null, because every
     * comparison method calls equals on them.
     */
    protected String nickname =
	"";

    protected String lastName =
	"";

    protected String firstName =
	"";

    protected String email =
	"";

    protected String city =
	"";

    protected String state =
	"";

    protected String country =
	"";

    protected String url =
	"";

    protected String phone =
	"";

    protected String about =
	"";

    protected long creationTime =
	0;

    protected long modificationTime =
	0;

    /**
     * Starts true so the first hashCode builds the string. Every setter sets it back to true.
     */
    protected transient boolean dirty =
	true;

    /**
     * Cached concatenation of all persistent fields. It is rebuilt only when dirty or null.
     */
    protected transient String concatenatedString =
	"";

    /**
     * UserInfo - allocates a default UserInfo.
     */
    public UserInfo()
    {
    }

    /**
     * UserInfo - allocates a UserInfo according to the one passed.
     */
    public UserInfo(UserInfo user)
    {
	// Copies only persistent fields. The new object starts dirty, so its hash string is rebuilt on
	// first use.
	this.uid = user.uid;
	this.nickname = user.nickname;
	this.lastName = user.lastName;
	this.firstName = user.firstName;
	this.email = user.email;
	this.city = user.city;
	this.state = user.state;
	this.country = user.country;
	this.url = user.url;
	this.phone = user.phone;
	this.about = user.about;
	this.creationTime = user.creationTime;
	this.modificationTime = user.modificationTime;
    }

    public synchronized String toString()
    {
        return "UserInfo: UID=" + uid + ", Nickname=" + nickname +
          ", Last Name=" + lastName +
          ", First Name=" + firstName +
          ", Email=" + email +
          ", City=" + city +
          ", State=" + state +
          ", Country=" + country +
          ", URL=" + url +
          ", Phone=" + phone +
          ", About=" + about +
          ", Creation=" + creationTime +
          ", Modification=" + modificationTime;
    }

    /**
     * equals - compares two objects to determine if they are equal (ie: all
     *  their values are the same).
     */
    public synchronized boolean equals(Object o)
    {
	boolean rVal = false;

	// The classes must match exactly, so a base and a subclass instance never compare equal in
	// either direction.
	if (o != null && o.getClass().equals(this.getClass()))
	    rVal = this.fieldsEqual((UserInfo) o);

	return rVal;
    }

    /**
     * hashCode - gets my "has code" which is an integer representing a part
     *  of what makes me unique.
     * Note: Any object which is "equal" to me (see above) will
     *  return the same "unique number".
     */
    public synchronized int hashCode()
    {
	// The concatenated string is only regenerated when some data
	//  has changed; otherwise the cached one is hashed.

	if (dirty || concatenatedString == null)
	{
	    // Concatenate my publicly "interesting" data; its
	    //  string hash serves as my hash code.

	    concatenatedString = new StringBuffer().
		append(String.valueOf(uid)).
		append(nickname).
		append(lastName).
		append(firstName).
		append(email).
		append(city).
		append(state).
		append(country).
		append(url).
		append(phone).
		append(about).
		append(creationTime).
		append(modificationTime).
		toString();

	    // Cleared only after the rebuild. AuthenticatedUserInfo appends its password after calling
	    // this method and relies on the flag being cleared here.
	    dirty = false;
	}

	// Fields are joined without separators, so nickname "ab" with last name "c" hashes like "a"
	// with "bc". equals still tells them apart.
	return concatenatedString.hashCode();
    }

    /**
     * clone - gets a clone of myself.
     */
    public Object clone() throws CloneNotSupportedException
    {
	// This is a shallow copy. The dirty flag and cached hash string are copied as they stand.
	return super.clone();
    }

    /**
     * writeObject - this function writes out only those fields that
     * make the information unique.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream out)
	throws java.io.IOException
    {
	// Writes every non-transient field. dirty and concatenatedString come back as false and null
	// after reading.
	out.defaultWriteObject();
    }

    /**
     * getUID - gets the Unique Identifier for a SIM user.
     */
    synchronized public int getUID()
    {
	return this.uid;
    }

    /**
     * setUID - sets the Unique Identifier for a SIM user.  Values that
     *  are not positive are stored as 0.
     * NOTE: NEVER CALL THIS UNLESS YOU REALLY MEEEAN IT!
     *  THIS FUNCTION IS ONLY FOR PEOPLE BUILDING STORAGE!!!!
     */
    synchronized public void setUID(int uid)
    {
	// Example: setUID(-5) stores 0, and setUID(42) stores 42.
	if (uid > 0)
	    this.uid = uid;
	else
	    this.uid = 0;

	// Each setter must set dirty, or hashCode keeps returning the value of the old fields.
	this.dirty = true;
    }

    /**
     * getNickname - gets the Nickname for a SIM user.
     */
    synchronized public String getNickname()
    {
	return nickname;
    }

    /**
     * setNickname - sets the Nickname for a SIM user.
     */
    synchronized public void setNickname(String nickname)
    {
	this.nickname = nickname;
	this.dirty = true;
    }

    /**
     * getLastName - gets the Last Name for a SIM user.
     */
    synchronized public String getLastName()
    {
	return lastName;
    }

    /**
     * setLastName - sets the Last Name for a SIM user.
     */
    synchronized public void setLastName(String lastName)
    {
	this.lastName = lastName;
	this.dirty = true;
    }

    /**
     * getFirstName - gets the First Name for a SIM user.
     */
    synchronized public String getFirstName()
    {
	return firstName;
    }

    /**
     * setFirstName - sets the First Name for a SIM user.
     */
    synchronized public void setFirstName(String firstName)
    {
	this.firstName = firstName;
	this.dirty = true;
    }

    /**
     * getEmail - gets the email address for the user.
     */
    synchronized public String getEmail()
    {
	return email;
    }

    /**
     * setEmail - sets the email address for the user.
     */
    synchronized public void setEmail(String email)
    {
	this.email = email;
	this.dirty = true;
    }

    /**
     * getCity - gets the city or town for the user.
     */
    synchronized public String getCity()
    {
	return city;
    }

    /**
     * setCity - sets the city or town for the user.
     */
    synchronized public void setCity(String city)
    {
	this.city = city;
	this.dirty = true;
    }

    /**
     * getState - gets the State for the user.
     */
    synchronized public String getState()
    {
	return state;
    }

    /**
     * setState - sets the State for the user.
     */
    synchronized public void setState(String state)
    {
	this.state = state;
	this.dirty = true;
    }

    /**
     * getCountry - gets the Country for a SIM user.
     */
    synchronized public String getCountry()
    {
	return country;
    }

    /**
     * setCountry - sets the Country for a SIM user.
     */
    synchronized public void setCountry(String country)
    {
	this.country = country;
	this.dirty = true;
    }

    /**
     * getURL - gets the URL for a SIM user.
     */
    synchronized public String getURL()
    {
	return url;
    }

    /**
     * setURL - sets the URL for a SIM user.
     */
    synchronized public void setURL(String url)
    {
	this.url = url;
	this.dirty = true;
    }

    /**
     * getPhone - gets the Phone for a SIM user.
     */
    synchronized public String getPhone()
    {
	return phone;
    }

    /**
     * setPhone - sets the Phone for a SIM user.
     */
    synchronized public void setPhone(String phone)
    {
	this.phone = phone;
	this.dirty = true;
    }

    /**
     * getAbout - gets the information about a SIM user.
     */
    synchronized public String getAbout()
    {
	return about;
    }

    /**
     * setAbout - sets the information about a SIM user.
     */
    synchronized public void setAbout(String about)
    {
	this.about = about;
	this.dirty = true;
    }

    /**
     * getCreationTime - gets the time that the user was created in the
     *  system.
     */
    synchronized public long getCreationTime()
    {
	return creationTime;
    }

    /**
     * setCreationTime - sets the time that the user was created in the
     *  system.  The modification time is raised to it if it is earlier.
     * NOTE: NEVER CALL THIS UNLESS YOU REALLY MEEEAN IT!
     *  THIS FUNCTION IS ONLY FOR PEOPLE BUILDING STORAGE!!!!
     */
    synchronized public void setCreationTime(long timeMillis)
    {
	creationTime = timeMillis;

	// Example: with modification 100, setCreationTime(200) leaves both at 200. setCreationTime(50)
	// leaves modification at 200.
	if (modificationTime < creationTime)
	    modificationTime = creationTime;

	this.dirty = true;
    }

    /**
     * getModificationTime - gets the time the user information was last
     *  modified.
     */
    synchronized public long getModificationTime()
    {
	return modificationTime;
    }

    /**
     * setModificationTime - sets the time of the user's last modification.
     */
    synchronized public void setModificationTime(long timeMillis)
    {
	// Stored as given. This setter does not compare it with creationTime.
	modificationTime = timeMillis;
	this.dirty = true;
    }

    /**
     * Checks to see if objects other than the UID fields are the same.
     */
    synchronized public boolean equalsExceptUID(UserInfo user)
    {
	// Compares everything except uid, timestamps included. user must not be null.
	return
	    (this.nickname.equals(user.nickname) &&
	     this.firstName.equals(user.firstName) &&
	     this.lastName.equals(user.lastName) &&
	     this.email.equals(user.email) &&
	     this.city.equals(user.city) &&
	     this.state.equals(user.state) &&
	     this.country.equals(user.country) &&
	     this.url.equals(user.url) &&
	     this.phone.equals(user.phone) &&
	     this.about.equals(user.about) &&
	     this.creationTime == user.creationTime &&
	     this.modificationTime == user.modificationTime);
    }

    /**
     * Checks to see if objects other than the UID and timestamp fields
     *  are the same.
     */
    synchronized public boolean equalsExceptTimestamps(UserInfo user)
    {
	// Leaves out uid as well as both timestamps.
	return
	    (this.nickname.equals(user.nickname) &&
	     this.lastName.equals(user.lastName) &&
	     this.firstName.equals(user.firstName) &&
	     this.email.equals(user.email) &&
	     this.city.equals(user.city) &&
	     this.state.equals(user.state) &&
	     this.country.equals(user.country) &&
	     this.url.equals(user.url) &&
	     this.phone.equals(user.phone) &&
	     this.about.equals(user.about));
    }

    /**
     * fieldsEqual - given a UserInfo object, returns true if all the fields
     *  (UID, Nickname, etc) are equal.
     * Note: Ths function is needed to make the equals ideom complete!!!
     */
    synchronized protected boolean fieldsEqual(UserInfo user)
    {
	// Covers the same fields as the hash string, so equal objects always hash alike.
	return
	    (this.uid == user.uid &&
	     this.nickname.equals(user.nickname) &&
	     this.lastName.equals(user.lastName) &&
	     this.firstName.equals(user.firstName) &&
	     this.email.equals(user.email) &&
	     this.city.equals(user.city) &&
	     this.state.equals(user.state) &&
	     this.country.equals(user.country) &&
	     this.url.equals(user.url) &&
	     this.phone.equals(user.phone) &&
	     this.about.equals(user.about) &&
	     this.creationTime == user.creationTime &&
	     this.modificationTime == user.modificationTime);
    }

    /**
     * getLocationString - returns a "concatenated" string
     *  containing the location information (city, state, and country).
     */
    synchronized public String getLocationString()
    {
	// Example: city "Paris", empty state and country "France" give "Paris, France".
	String location = "";

	// Null or empty parts are skipped here, and if all three are skipped the method returns null.
	if (city != null && city.length() > 0)
	    location = city;

	if (state != null && state.length() > 0)
	{
	    if (location.length() > 0)
		location += ", ";

	    location += state;
	}

	if (country != null && country.length() > 0)
	{
	    if (location.length() > 0)
		location += ", ";

	    location += country;
	}

	// If the string is "empty", we'll just return null.

	if (location.length() == 0)
	    location = null;

	return location;
    }
}
