package dali.server;

import dali.io.ReusableObjectInputStream;
import dali.io.ReusableObjectOutputStream;
import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.UserInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class Server extends UnicastRemoteObject
	implements ServerInterface, Runnable {


    // Information about the SQL statements from the properties file
    protected static String allUsersQuery;
    protected static String newUserQuery;
    protected static MessageFormat creationQueryFormat;
    protected static MessageFormat uidQueryFormat;
    protected static MessageFormat emailQueryFormat;
    protected static MessageFormat nameQueryFormat;
    protected static String allOnlineQuery;
    protected static MessageFormat onlineUIDQueryFormat;
    protected static MessageFormat randomOnlineUIDFormat;
    protected static String onlineRefUpdateTemplate;
    protected static String onlineRefInsertTemplate;
    protected static String onlineRefDeleteTemplate;
    protected static MessageFormat timeoutStatementFormat;
    protected static String referenceColumn;
    protected static String timestampColumn;
    protected static String uidColumn;

    // Information about the database
    private String databaseURL;
    private Connection connection;

    // Configurables
    private long heartbeatTimeout;

    // Used to ensure account creation times are always unique
    private byte creationNumber = 0;

    // Streams for reuse to avoid creating and destroying every time we need one
    private List inputStreamList = Collections.synchronizedList(new ArrayList());
    private List outputStreamList = Collections.synchronizedList(new ArrayList());


    /**
     * Creates a new Server.
     *
     * @param databaseURL    the JDBC database URL (with all initialization info)
     * @param heartbeatTimeout    time, in milliseconds, after which we will assume that
     *                            the client has gone offline (if it fails to inform us)
     *
     */
    public Server(String databaseURL, long heartbeatTimeout)
    	throws SQLException, RemoteException {

    	super();

    	this.databaseURL = databaseURL;
    	this.heartbeatTimeout = heartbeatTimeout;

    	reconnectToDatabase();
    }


    /**
     * A very simple heartbeat: once a minute, times out online clients that
     * haven't been heard from recently and logs how many remain online.
     *
     */
    public void run() {

    	Statement st;
    	int rows, onlineClients;
    	ResultSet rs;
    	String[] args = new String[2];

    	args[0] = String.valueOf(heartbeatTimeout);

    	for(;;) {

    		st = null;
    		try {
    			st = getStatement();

    			args[1] = String.valueOf(System.currentTimeMillis());
    			rows = st.executeUpdate(timeoutStatementFormat.format(args).toString());
    			logMessage("Heartbeat: " + rows + " online clients timed out");

    			onlineClients = 0;
    			rs = st.executeQuery(allOnlineQuery);
    			while (rs.next())
    				onlineClients++;
    			logMessage("Heartbeat: " + onlineClients + " remain online");
    			
    		} catch(Exception e) {
    			logMessage("Heartbeat: Exception: " + e);
    		} finally {
    			if (st != null) {
    				try {
    					st.close();
    				} catch(SQLException se) {}
    			}
    		}

    		try {
    			Thread.sleep(60*1000);
    		} catch(InterruptedException ie) {}
    	}
    }


    /**
     * Creates an account, given the specified UserInfo object.  If the UID field in
     * that object is 0, we assume that we should create a new account; otherwise we
     * assume that know best and should update the given user account.  <em>Note that
     * extreme care should be taken before updating a user account without the user's
     * knowledge.</em>
     *
     * @param userInfo    The AuthenticatedUserInfo object with all the user information
     *
     * @return    An AuthenticatedUserInfo object, with UID and creationTime set, but
     *            with no other modifications, and reflecting the information in the database.
     *
     * @throws dali.networking.InvalidUIDException    The creation failed.
     * @throws dali.networking.InvalidPasswordException    The creation failed.
     * @throws java.sql.SQLException    The creation failed because of an error in the database.
     * @throws java.rmi.RemoteException    The creation failed because of an RMI error.
     *
     */
    public AuthenticatedUserInfo registerUser(AuthenticatedUserInfo userInfo)
    	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException {

    	logMessage("registerAccount() called with UserInfo " + userInfo);

    	int tmp, uid;
    	long now;
    	String password;

    	uid = userInfo.getUID();
    	password = userInfo.getPassword();

    	// Open an updateable statement, which we'll need either way
    	Statement st = getUpdateableStatement();
    	ResultSet rs = null;

    	// Check to see if we're updating an account
    	if (uid > 0) {

    		// Check to see if the UID/password combination is legitimate
    		rs = validateUIDPasswordPair(uid, password);
    		rs.first();

    		// Create an object reflecting what's in the database, and see if we
    		// can skip the update because nothing's changed aside from timestamps
    		AuthenticatedUserInfo old = getAuthenticatedUserInfoFromResultSet(rs);
    		if (old.equalsExceptTimestamps(userInfo)) {
    			logMessage("registerAccount() called for UID " + old.getUID() + ", but no changes necessary");
    			return userInfo;
    		}

    		userInfo.setCreationTime(old.getCreationTime());
    		userInfo.setModificationTime(System.currentTimeMillis());

    		// Update the row
    		updateResultSetWithUserInfo(rs, userInfo);
    		rs.updateRow();

    		logMessage("registerAccount() updated account info for UID " + old.getUID());
    		return userInfo;
    	}

		// We're not updating, we're creating a new account.  Get the creation number and timestamp...
		tmp = getCreationNumber();
		now = System.currentTimeMillis();
		userInfo.setCreationTime(tmp);
		userInfo.setModificationTime(now);

		// Create a new row for the account
		rs = st.executeQuery(newUserQuery);
		rs.moveToInsertRow();

		// Update the row with information from UserInfo, and insert it
		updateResultSetWithUserInfo(rs, userInfo);
		rs.insertRow();

		// Query based on creation time to find the row we just inserted.  Several accounts
		// may carry exactly the same information, hence the loop here, to find the matching
		// row and give it a unique creation time.
		String args[] = new String[2];
		args[0] = String.valueOf(now);
		args[1] = String.valueOf(tmp);
		rs = st.executeQuery(creationQueryFormat.format(args).toString());

		AuthenticatedUserInfo realInfo = null;
		if (rs.isBeforeFirst()) {
			rs.first();
			int previousRow = 0;

			while (rs.getRow() != previousRow) {
				
				realInfo = getAuthenticatedUserInfoFromResultSet(rs);
				if (realInfo.equalsExceptUID(userInfo)) {

					// Set the creation time to the modification time so that it'll be unique
					realInfo.setCreationTime(realInfo.getModificationTime());

					// Update the current row and commit the change
					updateResultSetWithUserInfo(rs, realInfo);
					rs.updateRow();

					rs.afterLast();
				}
				previousRow = rs.getRow();
				if (!rs.next())
					break;
			}
		}

		if (realInfo != null) {
			logMessage("registerInfo() created new account, UID " + realInfo.getUID());
			return realInfo;
		} else {
			logMessage("registerInfo() could not create new account for UserInfo " + userInfo);
			throw new SQLException("account creation failed");
		}
    }


    /**
     * Changes the password for the specified account, if the password is correct.
     *
     * @param uid    UID of the account to change
     * @param oldPassword    The user's old password
     * @param newPassword    The user's new password
     *
     * @throws dali.networking.InvalidUIDException    The <code>uid</code> is not valid.
     * @throws dali.networking.InvalidPasswordException    The <code>uid</code> and <code>oldPassword</code> do not match.
     * @throws java.sql.SQLException    The creation failed because of an error in the database.
     * @throws java.rmi.RemoteException    The creation failed because of an RMI error.
     *
     */
    public void changePassword(int uid, String oldPassword, String newPassword)
    	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException {

    	logMessage("changePassword() called for UID " + uid);

		ResultSet rs = validateUIDPasswordPair(uid, oldPassword);
		rs.first();

		rs.updateString("password", newPassword);
		rs.updateRow();
    }


    /**
     * Gets the user information corresponding to the given UID.
     *
     * @param uid    The UID we want to query by
     *
     * @return    A UserInfo object representing the user in question, or <code>null</code>
     *            if the UID is invalid
     *
     * @throws java.sql.SQLException    The creation failed because of an error in the database.
     * @throws java.rmi.RemoteException    The creation failed because of an RMI error.
     *
     */
    public UserInfo queryDatabaseByUID(int uid)
    	throws SQLException, RemoteException {

    	ResultSet rs;
    	String args[] = new String[1];

		if (uid > 0) {
			args[0] = String.valueOf(uid);
			Statement st = getStatement();
			try {
				rs = st.executeQuery(uidQueryFormat.format(args).toString());

				if (rs.isBeforeFirst()) {
					rs.next();
					return getUserInfoFromResultSet(rs);
				}
			} finally {
				st.close();
			}
		}
		return null;
    }


    /**
     * Queries the database for all users with a particular email address.  Note that,
     * even when <code>limit</code> is 1, this method returns a <code>Set</code> object.
     *
     * @param email    The email address for which to search
     * @param limit    The maximum number of accounts to return.  Setting this to 0
     *                 means "as many as possible".
     *
     * @return    An unordered set of UserInfo objects that have that email address,
     *            or <code>null</code> if no such accounts exist.
     *
     * @throws java.sql.SQLException    The creation failed because of an error in the database.
     * @throws java.rmi.RemoteException    The creation failed because of an RMI error.
     *
     */
    public Set queryDatabaseByEmail(String email, int limit)
    	throws SQLException, RemoteException {

		if (limit <= 0)
			limit = Integer.MAX_VALUE;

		String args[] = new String[1];
		args[0] = quoteLiteral(email);
		return queryUserInfoSet(emailQueryFormat.format(args).toString(), limit);
    }


    /**
     * Queries the database for all users with particular first and/or last names,
     * and/or nickname.  Note that this method accepts <code>null</code> for a query
     * value; this <code>null</code> is treated as a wildcard.  Furthermore, the
     * strings may include SQL wildcards ('%' and '_').
     *
     * @param first    First name, or <code>null</code> for all possible first names
     * @param last    Last name, or <code>null</code> for all possible last names
     * @param nickname    Nickname, or <code>null</code> for all possible nicknames
     * @param limit    The maximum number of accounts to return.  Setting this to 0
     *                 means "as many as possible".
     *
     * @return    An unordered set of UserInfo objects that match the given names,
     *            or <code>null</code> if no such accounts exist.
     *
     * @throws java.sql.SQLException    The creation failed because of an error in the database.
     * @throws java.rmi.RemoteException    The creation failed because of an RMI error.
     *
     */
    public Set queryDatabaseByName(String first, String last, String nickname, int limit)
    	throws SQLException, RemoteException {

		if (limit <= 0)
			limit = Integer.MAX_VALUE;

		if (first == null || first.equals(""))
			first = "%";
		if (last == null || last.equals(""))
			last = "%";
		if (nickname == null || nickname.equals(""))
			nickname = "%";

		if (first.equals("%") && last.equals("%") && nickname.equals("%"))
			return new HashSet();

		String args[] = new String[3];
		args[0] = quoteLiteral(first);
		args[1] = quoteLiteral(last);
		args[2] = quoteLiteral(nickname);
		return queryUserInfoSet(nameQueryFormat.format(args).toString(), limit);

    }


    /**
     * Returns information about clients that are currently online.
     *
     * @param targets    The UIDs of clients the client wishes to find
     * @param limit    The maximum number of clients to return
     * @param undocumented    A flag indicating whether to fill up the result with other, randomly chosen online clients
     * @param caller    The client object corresponding to the caller
     *
     * @return    A <code>Set</code> of the online clients' serialized references
     *
     */
    public Set getOnlineClients(Set targets, int limit, boolean undocumented, Serializable caller)
    	throws SQLException, RemoteException {

		logMessage("getOnlineClients() called with UID set " + targets);

		Set set = new HashSet();
		Statement st = getStatement();
		ResultSet rs;
		ReusableObjectOutputStream out = null;
		ReusableObjectInputStream in = null;

		// Get some streams
		try {
			out = (ReusableObjectOutputStream)outputStreamList.remove(0);
		} catch(Exception e) {
			try {
				out = ReusableObjectOutputStream.getStream();
			} catch(IOException ioe) {
				throw new RemoteException("Problem creating a ReusableObjectOutputStream.");
			}
		}

		try {
			in = (ReusableObjectInputStream)inputStreamList.remove(0);
		} catch(Exception e) {
			try {
				in = ReusableObjectInputStream.getStream();
			} catch(IOException ioe) {
				throw new RemoteException("Problem creating a ReusableObjectInputStream.");
			}
		}

		// If our target set contains non-integers, eliminate them, because they can't be UIDs
		for (Iterator iter = targets.iterator(); iter.hasNext(); ) {
			if (!(iter.next() instanceof Integer)) {
				iter.remove();
			}
		}

		// Get all the UIDs and convert them to a comma-separated list
		Integer[] integerArray = (Integer[])targets.toArray(new Integer[0]);
		StringBuffer uidList = null;

		if (integerArray.length > 0) {
			int i;
			uidList = new StringBuffer();
			uidList.append(integerArray[0].toString());
			for (i = 1; i < integerArray.length; i++) {
				uidList.append(",");
				uidList.append(integerArray[i].toString());
			}
		}

		// "if target set is empty" is a special case, so if it isn't empty, we'll submit a query for it
		if (integerArray.length > 0) {
			String[] args = new String[1];
			args[0] = uidList.toString();
			rs = st.executeQuery(onlineUIDQueryFormat.format(args).toString());
			while(rs.next() && set.size() < limit) {
				try {
					in.setByteArray(rs.getBytes(referenceColumn));
					set.add((Serializable)in.readObject());
				} catch(Exception e) {
					; // Skip references that can't be read
				}
			}
		}

		if (undocumented && set.size() < limit) {
			String[] args = new String[2];
			args[0] = new StringBuffer().append("").append(limit - set.size()).toString();
			args[1] = (integerArray.length > 0) ? uidList.toString() : "NULL";

			rs = st.executeQuery(randomOnlineUIDFormat.format(args).toString());
			while(rs.next() && set.size() < limit) {
				try {
					in.setByteArray(rs.getBytes(referenceColumn));
					set.add((Serializable)in.readObject());
				} catch(Exception e) {
					; // Skip references that can't be read
				}
			}
		}

		// Refresh the caller's online timestamp; failures here are ignored
		try {
			out.writeObject(caller);
			out.flush();
			PreparedStatement pst = getPreparedStatement(onlineRefUpdateTemplate);
			try {
				pst.setLong(1, System.currentTimeMillis());
				pst.setBytes(2, out.getByteArrayStream().toByteArray());
				pst.executeUpdate();
			} finally {
				pst.close();
			}
		} catch(IOException e) {
		}

		logMessage("Returned " + set.size() + " clients.");

		// Return our streams
		try {
			out.reset();
		} catch(IOException e) {}
		outputStreamList.add(out);
		inputStreamList.add(in);

		return set;
    }


    /**
     * Puts a chat client online, by inserting it into the online references table.  Note
     * that this method needs to verify the UID and password before actually doing the
     * insert.
     *
     * @param uid    The UID corresponding to the client to put online
     * @param password    The user's password, for verification purposes
     * @param clientReference    A serializable reference corresponding to the client
     *                      to put online
     *
     * @throws dali.networking.InvalidUIDException    The UID is wrong
     * @throws dali.networking.InvalidPasswordException    The UID/password pair is wrong
     * @throws java.sql.SQLException    There was an SQL error
     * @throws java.rmi.RemoteException    There was a RemoteException
     *
     */
    public void goOnline(int uid, String password, Serializable clientReference)
    	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException {

		logMessage("goOnline() called for UID " + uid + ", client " + clientReference);
		validateUIDPasswordPair(uid, password);

		ReusableObjectOutputStream out = null;
		try {
			out = (ReusableObjectOutputStream)outputStreamList.remove(0);
		} catch(Exception e) {
			try {
				out = ReusableObjectOutputStream.getStream();
			} catch(IOException ioe) {
				throw new RemoteException("Problem creating a ReusableObjectOutputStream.");
			}
		}

		try {
			out.writeObject(clientReference);
			out.flush();
			PreparedStatement pst = getPreparedStatement(onlineRefInsertTemplate);
			try {
				pst.setBytes(1, out.getByteArrayStream().toByteArray());
				pst.setInt(2, uid);
				pst.setLong(3, System.currentTimeMillis());
				pst.executeUpdate();
			} finally {
				pst.close();
			}
		} catch(IOException e) {
			throw new RemoteException("Problem updating the database, exception " + e);
		}

		try {
			out.reset();
		} catch(IOException ioe) {}
		outputStreamList.add(out);
    }


    /**
     * Removes a client from the online references table.  Note that we need to verify
     * the UID and password much the same way we need to in goOnline().
     *
     * @param uid    A valid UID
     * @param password    The password corresponding to the given UID
     * @param clientReference    The client to take offline
     *
     * @throws dali.networking.InvalidUIDException
     * @throws dali.networking.InvalidPasswordException
     * @throws java.sql.SQLException    There was an SQL error
     * @throws java.rmi.RemoteException    There was a RemoteException
     *
     */
    public void goOffline(int uid, String password, Serializable clientReference)
    	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException {

		logMessage("goOffline() called for UID " + uid + ", client " + clientReference);
		validateUIDPasswordPair(uid, password);

		ReusableObjectOutputStream out = null;
		try {
			out = (ReusableObjectOutputStream)outputStreamList.remove(0);
		} catch(Exception e) {
			try {
				out = ReusableObjectOutputStream.getStream();
			} catch(IOException ioe) {
				throw new RemoteException("Problem creating a ReusableObjectOutputStream.");
			}
		}

		try {
			out.writeObject(clientReference);
			out.flush();
			PreparedStatement pst = getPreparedStatement(onlineRefDeleteTemplate);
			try {
				pst.setBytes(1, out.getByteArrayStream().toByteArray());
				pst.executeUpdate();
			} finally {
				pst.close();
			}
		} catch(IOException e) {
			throw new RemoteException("Problem taking client offline, exception " + e);
		}

		try {
			out.reset();
		} catch(IOException ioe) {}
		outputStreamList.add(out);
    }


    /**
     * Pings the server, and updates the timestamp on the client reference stored
     * in the online references table.  This allows the heartbeat to automatically
     * take users offline if they go away unexpectedly.
     *
     * @param uid    A valid UID
     * @param password    The password corresponding to the given UID
     * @param clientReference    The current client, used to find its stored reference
     *
     * @throws dali.networking.InvalidUIDException
     * @throws dali.networking.InvalidPasswordException
     * @throws java.sql.SQLException    There was an SQL error
     * @throws java.rmi.RemoteException    There was a RemoteException
     *
     */
    public void ping(int uid, String password, Serializable clientReference)
    	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException {

		logMessage("ping() called for UID " + uid + ", client " + clientReference);
		validateUIDPasswordPair(uid, password);

		ReusableObjectOutputStream out = null;
		try {
			out = (ReusableObjectOutputStream)outputStreamList.remove(0);
		} catch(Exception e) {
			try {
				out = ReusableObjectOutputStream.getStream();
			} catch(IOException ioe) {
				throw new RemoteException("Problem creating a ReusableObjectOutputStream.");
			}
		}

		try {
			out.writeObject(clientReference);
			out.flush();
			PreparedStatement pst = getPreparedStatement(onlineRefUpdateTemplate);
			try {
				pst.setLong(1, System.currentTimeMillis());
				pst.setBytes(2, out.getByteArrayStream().toByteArray());
				pst.executeUpdate();
			} finally {
				pst.close();
			}
		} catch(IOException e) {
			throw new RemoteException("Problem executing ping, exception " + e);
		}

		try {
			out.reset();
		} catch(IOException ioe) {}
		outputStreamList.add(out);
    }


    /**
     * Returns the hostname of the caller, or <code>null</code> if it can't be determined.
     *
     * @throws java.rmi.RemoteException    an error occurred
     *
     */
    public String getCallerHostname() throws RemoteException {

    	try {
    		return RemoteServer.getClientHost();
    	} catch(Exception e) {
    		return null;
    	}
    }


    /**
     * Checks to make sure that the UID and password match.
     *
     * @param uid    The user ID to check
     * @param password    The password corresponding to the user ID
     *
     * @return The <code>ResultSet</code> corresponding to the user account
     *
     * @throws dali.networking.InvalidUIDException    the UID is wrong
     * @throws dali.networking.InvalidPasswordException    the UID/password pair is wrong
     * @throws java.sql.SQLException    there was a problem with the database
     *
     */
    public ResultSet validateUIDPasswordPair(int uid, String password)
    	throws InvalidUIDException, InvalidPasswordException, SQLException {

		ResultSet rs;
		String args[] = new String[1];

		if (uid <= 0)
			throw new InvalidUIDException("Invalid UID (" + uid +
				") specified in validateUIDPasswordPair().");

		// Get all the columns for that UID... should be exactly one
		args[0] = String.valueOf(uid);
		rs = getUpdateableStatement().executeQuery(uidQueryFormat.format(args).toString());
		if (rs.isBeforeFirst()) {
			rs.next();
			if (!password.equals(rs.getString("password")))
				throw new InvalidPasswordException(
					"Incorrect password for UID " + uid);

			return rs;
		}
		throw new InvalidUIDException("UID " + uid + " does not exist in the database.");
    }


    /**
     * Runs a query of user rows and returns at most limit UserInfo objects from it, or
     * <code>null</code> when it finds no rows. The statement is closed either way.
     */
    private Set queryUserInfoSet(String query, int limit) throws SQLException {
		Statement st = getStatement();
		try {
			ResultSet rs = st.executeQuery(query);

			if (rs.isBeforeFirst()) {

				HashSet set = new HashSet();
				while (rs.next() && set.size() < limit)
					set.add(getUserInfoFromResultSet(rs));
				return set;
			} else
				return null;
		} finally {
			st.close();
		}
    }


	/**
	 * Builds a UserInfo object from the current row of a <code>ResultSet</code>.
	 */
    protected UserInfo getUserInfoFromResultSet(ResultSet rs)
    	throws SQLException {

    	UserInfo userInfo = new UserInfo();
		userInfo.setUID(rs.getInt("uid"));
		userInfo.setEmail(rs.getString("email"));
		userInfo.setNickname(rs.getString("nickname"));
		userInfo.setLastName(rs.getString("lastname"));
		userInfo.setFirstName(rs.getString("firstname"));
		userInfo.setCity(rs.getString("city"));
		userInfo.setState(rs.getString("state"));
		userInfo.setCountry(rs.getString("country"));
		userInfo.setURL(rs.getString("url"));
		userInfo.setPhone(rs.getString("phone"));
		userInfo.setAbout(rs.getString("about"));
		userInfo.setCreationTime(rs.getLong("creationtime"));
		userInfo.setModificationTime(rs.getLong("modificationtime"));

		return userInfo;
    }


	/**
	 * Builds an AuthenticatedUserInfo object, including the password, from the
	 * current row of a <code>ResultSet</code>.
	 */
    protected AuthenticatedUserInfo getAuthenticatedUserInfoFromResultSet(ResultSet rs)
    	throws SQLException {

    	AuthenticatedUserInfo userInfo = new AuthenticatedUserInfo();
		userInfo.setUID(rs.getInt("uid"));
		userInfo.setEmail(rs.getString("email"));
		userInfo.setNickname(rs.getString("nickname"));
		userInfo.setLastName(rs.getString("lastname"));
		userInfo.setFirstName(rs.getString("firstname"));
		userInfo.setCity(rs.getString("city"));
		userInfo.setState(rs.getString("state"));
		userInfo.setCountry(rs.getString("country"));
		userInfo.setURL(rs.getString("url"));
		userInfo.setPhone(rs.getString("phone"));
		userInfo.setAbout(rs.getString("about"));
		userInfo.setCreationTime(rs.getLong("creationtime"));
		userInfo.setModificationTime(rs.getLong("modificationtime"));
		userInfo.setPassword(rs.getString("password"));

		return userInfo;
    }


	/**
	 * Updates the current row of a <code>ResultSet</code> with data from the given
	 * UserInfo object.
	 *
	 */
    protected void updateResultSetWithUserInfo(ResultSet rs, UserInfo userInfo)
    	throws SQLException {

		rs.updateInt("uid", userInfo.getUID());
		rs.updateString("email", userInfo.getEmail());
		rs.updateString("nickname", userInfo.getNickname());
		rs.updateString("lastname", userInfo.getLastName());
		rs.updateString("firstname", userInfo.getFirstName());
		rs.updateString("city", userInfo.getCity());
		rs.updateString("state", userInfo.getState());
		rs.updateString("country", userInfo.getCountry());
		rs.updateString("url", userInfo.getURL());
		rs.updateString("phone", userInfo.getPhone());
		rs.updateString("about", userInfo.getAbout());
		rs.updateLong("creationtime", userInfo.getCreationTime());
		rs.updateLong("modificationtime", userInfo.getModificationTime());

		if (userInfo instanceof AuthenticatedUserInfo)
			rs.updateString("password", ((AuthenticatedUserInfo)userInfo).getPassword());
    }


	/**
	 * A wrapper that makes sure that we have a valid connection.  If creating the
	 * <code>Statement</code> throws an <code>SQLException</code>, we attempt to
	 * reestablish our connection and try once more.
	 *
	 */
	protected Statement getStatement() throws SQLException {

		try {
			return connection.createStatement();
		} catch(SQLException e) {
			reconnectToDatabase();
			return connection.createStatement();
		}
	}


	/**
	 * Same as getStatement(), but scrollable and updateable.
	 *
	 * @see getStatement
	 *
	 */
	protected Statement getUpdateableStatement()
		throws SQLException {

		try {
			return connection.createStatement(
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		} catch(SQLException e) {
			reconnectToDatabase();
			return connection.createStatement(
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		}
	}


	/**
	 * Same as getUpdateableStatement(), but gets a PreparedStatement instead.
	 *
	 * @see getStatement
	 *
	 */
	protected PreparedStatement getPreparedStatement(String sql)
		throws SQLException {

		try {
			return connection.prepareStatement(sql,
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		} catch(SQLException e) {
			reconnectToDatabase();
			return connection.prepareStatement(sql,
				ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		}
	}


	/**
	 * Reconnects to the database.
	 *
	 * @throws java.sql.SQLException    if we failed to reconnect
	 *
	 */
	protected synchronized void reconnectToDatabase() throws SQLException {

		logMessage("Attempting to reconnect to database.");
		connection = DriverManager.getConnection(databaseURL);
	}


    /**
     * Doubles single quotes so a value can be placed inside an SQL string literal.
     *
     */
    private static String quoteLiteral(String value) {

    	return value == null ? null : value.replace("'", "''");
    }


    /**
     * Prints the given message on the console, along with the current time.
     *
     */
    private synchronized void logMessage(String message) {

    	System.err.println(new Date() + ": " + message);
    }


    /**
     * Returns the next available account creation number, cycling from 0 to 126.
     *
     */
    private synchronized byte getCreationNumber() {

    	byte retval = creationNumber;
    	if (creationNumber < 126)
    		creationNumber++;
    	else
    		creationNumber = 0;
    	return retval;
    }


    /**
     * Reads the properties file, creates the server, registers it with a new
     * RMI registry and starts the heartbeat.
     *
     */
    public static void main(String[] args) {

    	if (args.length != 1) {
			System.err.println(
				"Usage: java dali.server.Server <properties-filename>\n");
			System.exit(1);
		}

		Properties properties = new Properties();

		System.err.println("Reading properties file.");
		try {
			FileInputStream propertiesStream = new FileInputStream(args[0]);
			properties.load(propertiesStream);
			propertiesStream.close();
		} catch(IOException e) {
			System.err.println("Exception while loading properties file.");
			e.printStackTrace();
			System.exit(1);
		}

		// Get all the SQL statements, as well as the names of various columns
		allUsersQuery = properties.getProperty("allUsersQuery");
		newUserQuery = properties.getProperty("newUserQuery");
		creationQueryFormat = new MessageFormat(properties.getProperty("creationQueryFormat"));
		uidQueryFormat = new MessageFormat(properties.getProperty("uidQueryFormat"));
		emailQueryFormat = new MessageFormat(properties.getProperty("emailQueryFormat"));
		nameQueryFormat = new MessageFormat(properties.getProperty("nameQueryFormat"));
		allOnlineQuery = properties.getProperty("allOnlineQuery");
		onlineUIDQueryFormat = new MessageFormat(properties.getProperty("onlineUIDQueryFormat"));
		randomOnlineUIDFormat = new MessageFormat(properties.getProperty("randomOnlineQuery"));
		onlineRefUpdateTemplate = properties.getProperty("onlineRefUpdateTemplate");
		onlineRefInsertTemplate = properties.getProperty("onlineRefInsertTemplate");
		onlineRefDeleteTemplate = properties.getProperty("onlineRefDeleteTemplate");
		timeoutStatementFormat = new MessageFormat(properties.getProperty("timeoutStatementFormat"));
		referenceColumn = properties.getProperty("referenceColumn");
		timestampColumn = properties.getProperty("timestampColumn");
		uidColumn = properties.getProperty("uidColumn");

		// Get all the other configurable parts
		String dbDriver = properties.getProperty("databaseDriver");
		String dbURL = properties.getProperty("databaseURL");
		int heartbeatTimeout = Integer.parseInt(properties.getProperty("heartbeatTimeout"));

		// Set system property to ensure that the RMI server will send a proper hostname
		String rmiHostname = properties.getProperty("rmiHostname");
		if (rmiHostname != null)
			System.setProperty("java.rmi.server.hostname",rmiHostname);

		// Load the database driver
		System.err.println("Loading database driver.");
		try {
			Class.forName(dbDriver).newInstance();
		} catch(Exception e) {
			System.err.println("Exception while loading database driver.");
			e.printStackTrace();
			System.exit(1);
		}

		// Create the server
		Server server = null;
		System.err.println("Creating server.");
		try {
			server = new Server(dbURL, heartbeatTimeout);
		} catch(Exception e) {
			System.err.println("Exception while creating server.");
			e.printStackTrace();
			System.exit(1);
		}

		// Export it
		String rmiName = properties.getProperty("rmiName");
		int rmiPort = Integer.parseInt(properties.getProperty("rmiPort"));
		java.rmi.registry.Registry reg = null;
		System.err.println("Exporting server.");
		try {
			reg = LocateRegistry.createRegistry(rmiPort);
			reg.bind(rmiName, server);
		} catch(Exception e) {
			System.err.println("Exception while exporting server object.");
			e.printStackTrace();
			System.exit(1);
		}

		// Start up the heartbeat
		Thread t = new Thread(server);
		t.setDaemon(false);
		t.start();

		System.err.println("Server running, registered as '" + rmiName +
			"' with RMI registry \n" + "on port " + rmiPort + ".\n");
    }
}
