package dali.prefs;

/**
 * Purpose: provides an object containing all the information that the system
 * knows about a particular user including their username, unique identifier,
 * and contact info.
 *
 */
public class AuthenticatedUserInfo extends UserInfo
        implements java.io.Serializable, Cloneable
{
    // These are the database columns.  We must associate them
    //  with myself.
    public static final String COL_PASSWORD = "password";

    /**
     * Starts empty rather than null. It must stay non-null because every comparison method calls
     * password.equals on it.
     */
    protected String password = "";

    /**
     * AuthenticatedUserInfo - allocates a default AuthenticatedUserInfo.
     */
    public AuthenticatedUserInfo()
    {
    }

    /**
     * AuthenticatedUserInfo - allocates a Authenticated UserInfo according
     *  to the one passed.
     */
    public AuthenticatedUserInfo(UserInfo user, String password)
    {
        // Copies only the persistent UserInfo fields. This object starts dirty, so its hash string
        // is built on first use.
        super(user);
        this.password = password;
    }

    public synchronized String toString()
    {
        return "AuthenticatedUserInfo: Password=********" +
                "-->" + super.toString();
    }

    /**
     * equals - compares two objects to determine if they are equal (ie: all
     *  their values are the same).
     */
    public synchronized boolean equals(Object o)
    {
        boolean rVal = false;

        // The classes must match exactly, so a plain UserInfo never equals an
        // AuthenticatedUserInfo even when all shared fields match.
        if (o != null && o.getClass().equals(this.getClass()))
            rVal = this.fieldsEqual((AuthenticatedUserInfo) o);

        return rVal;
    }

    /**
     * Checks to see if objects other than the UID fields are the same.
     */
    public synchronized boolean equalsExceptUID(UserInfo user)
    {
        boolean rVal = false;

        // Make sure that the Object being passed to me is of this type.
        //  otherwise, return bad.

        if (user instanceof AuthenticatedUserInfo)
        {
            // A plain UserInfo argument yields false here even when every base field matches.
            rVal = super.equalsExceptUID(user) && this.password.equals(
                    ((AuthenticatedUserInfo) user).password);
        }

        return rVal;
    }

    /**
     * Checks to see if objects other than the timestamp fields are the same.
     */
    public synchronized boolean equalsExceptTimestamps(UserInfo user)
    {
        boolean rVal = false;

        // Make sure that the Object being passed to me is of this type.
        //  otherwise, return bad.

        if (user instanceof AuthenticatedUserInfo)
        {
            rVal = super.equalsExceptTimestamps(user) && this.password.equals(
                    ((AuthenticatedUserInfo) user).password);
        }

        return rVal;
    }

    /**
     * fieldsEqual - given a AuthenticatedUserInfo object, returns true if all
     *  the fields (password, firstName, etc) are equal.
     * Note: Ths function is needed to make the equals ideom complete!!!
     */
    protected synchronized boolean fieldsEqual(UserInfo user)
    {
        boolean rVal = false;

        // Make sure that the Object being passed to me is of this type.
        //  otherwise, return bad.

        if (user instanceof AuthenticatedUserInfo)
        {
            rVal = super.fieldsEqual(user) && this.password.equals(
                    ((AuthenticatedUserInfo) user).password);
        }

        return rVal;
    }

    /**
     * hashCode - gets my "has code" which is an integer representing a part
     * of what makes me unique.
     *
     * This object takes the concatendated string from
     * UserInfo's hashCode() function and simply appends the
     * User's password to it.  That's where the extra code is.
     *
     * See UserInfo.hashCode() for algorithmic details.
     */
    public synchronized int hashCode()
    {
        // If we are "dirty", we're going to redo the concatenated
        //   string.  To do that, we need to concatenate the password
        //   here.  One important thing to note is that we MUST run
        //   UserInfo's hashCode() function in order to cause it's
        //   conatenatedString variable to be created and called "clean."

        if (dirty || concatenatedString == null)
        {
            // The base call rebuilds the string without the password and clears dirty. The
            // password must be appended after it. After deserialization the transient fields come
            // back as false and null, which is why null is tested too.
            super.hashCode();
            concatenatedString = concatenatedString + password;
        }

        return concatenatedString.hashCode();
    }

    /**
     * clone - gets a clone of myself.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // This is a shallow copy. Fields are Strings and primitives, and the cached hash string
        // and dirty flag are copied as they stand.
        return super.clone();
    }

    /**
     * writeObject - this function writes out only those fields that
     * make the information unique.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException
    {
        // Writes every non-transient field, the password included. The hash cache and dirty flag
        // are transient.
        out.defaultWriteObject();
    }

    /**
     * getPassword - gets the users password.
     */
    synchronized public String getPassword()
    {
        return password;
    }

    /**
     * setPassword - sets the password for the users account.
     */
    synchronized public void setPassword(String password)
    {
        this.password = password;
        // Marking dirty makes the next hashCode include the new password.
        this.dirty = true;
    }
}
