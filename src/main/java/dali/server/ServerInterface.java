/*
 * Declares the calls a client makes on the account server through RMI, so each method declares
 * RemoteException. The calls that act for an account (changePassword, goOnline, goOffline and
 * ping) take its uid and password, and they may fail with InvalidUIDException or
 * InvalidPasswordException. All methods but getCallerHostname may throw SQLException.
 */
package dali.server;

import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.UserInfo;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Set;

/**
 * The remote interface of the account server: registration, account
 * queries, and the online list through which peers find each other.
 */
public interface ServerInterface extends Remote {

    public AuthenticatedUserInfo registerUser(AuthenticatedUserInfo userInfo)
	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException;

    public void changePassword(int uid, String oldPassword, String newPassword)
	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException;

    public UserInfo queryDatabaseByUID(int uid)
	throws SQLException, RemoteException;

    /**
     * The email query, the name query and getOnlineClients each return an untyped Set and take a
     * limit argument.
     */
    public Set queryDatabaseByEmail(String email, int limit)
	throws SQLException, RemoteException;

    public Set queryDatabaseByName(String first, String last, String nickname, int limit)
	throws SQLException, RemoteException;

    public Set getOnlineClients(Set targets, int limit, boolean undocumented, Serializable caller)
	throws SQLException, RemoteException;

    /**
     * goOnline, goOffline and ping share one signature: the account's uid and password plus the
     * caller's Serializable client reference.
     */
    public void goOnline(int uid, String password, Serializable clientReference)
	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException;

    public void goOffline(int uid, String password, Serializable clientReference)
	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException;

    public void ping(int uid, String password, Serializable clientReference)
	throws InvalidUIDException, InvalidPasswordException, SQLException, RemoteException;

    public String getCallerHostname() throws RemoteException;
}
