/*
 * Remote object with no remote methods; the super call to UnicastRemoteObject exports it on
 * construction.
 */
package dali.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class PseudoClient extends UnicastRemoteObject implements Remote{
	public PseudoClient () throws RemoteException {
		super ();
	}

}
