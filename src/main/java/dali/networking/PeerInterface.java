package dali.networking;

import dali.prefs.UserInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** 
 * This interface lets peers exchange user information and entities
 * amongst themselves.
 */

public interface PeerInterface extends Remote
{
    public UserInfo getUserInfo() throws RemoteException;

    public PackagedEntity migrateEntity( UserInfo from, PackagedEntity entity ) throws RemoteException;
}
