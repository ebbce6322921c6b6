package dali.networking;

import dali.alife.Entity;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.PeerData;
import dali.prefs.UserInfo;
import dali.server.ServerInterface;

import java.io.NotSerializableException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UID;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * <p>The Peer class receives {@link dali.alife.Entity Entities} sent to it by other
 * Peers on the network, and sends local Entities to other Peers on the
 * network.  The purpose is to provide Entity migration for the creation of
 * a distributed ALife world. The server reached through
 * {@link dali.server.ServerInterface ServerInterface} provides additional functionality,
 * such as user registration, password changes, and user lookups.</p>
 *
 * <p>The Peer class acts as an interface between the ALife engine and the
 * network, and allows developers some control over the network aspects of their
 * ALife simulations.</p>
 *
 * @see 		PackagedEntity
 * @see 		Entity
 * @see			dali.server.ServerInterface
 *
 */


public class Peer extends RemoteObject
implements PeerInterface, Runnable
{
	/** <p>Constant denoting the maximum number of times in a row that a peer will */
	/** attempt to locate the server at the RMI location found in its PeerData. */
	/** If the peer is unsuccessful in its attempts, then the server will not be */
	/** contacted again until the try count is reset. */
	public static final int MAX_SERVER_TRIES = 5;

	/** <p>Constant denoting the lowest port used for the RMI registry.  Peers */
	/** export objects on anonymous ports, but they each fire up an RMI registry  */
	/** on this port or higher. */
	public static final int MIN_REGISTRY_PORT = 40000;

	/** <p>Constant denoting the highest port used for the RMI registry. */
	/** See MIN_REGISTRY_PORT. */
	public static final int MAX_REGISTRY_PORT = 49999;

	/** List of online peers known to this peer. */
	protected List onlinePeers = Collections.synchronizedList(new ArrayList());

	/** ThreadGroup of threads used by this Peer. */
	protected ThreadGroup threadGroup = new ThreadGroup("Peer Threads");

	/** Processing thread. */
	protected Thread thread;

	/** RMI name the server was last looked up under. */
	protected String serverRMIName = null;

	/** RMI host the server was last looked up on. */
	protected String serverRMIHost = null;

	/** RMI registry port the server was last looked up on. */
	protected int serverRMIPort = 0;

	/** Number of times contact with the server has been attempted and failed. */
	protected int serverTries = 0;

	/** Random instance for generating random decisions. */
	protected Random random = new Random();

	/** 	Handler for localized network discovery by broadcasting.
	*/
	protected volatile BroadcastDiscovery broadcastDiscovery;

	/** Proxy stub for client's server. */
	protected volatile ServerInterface server;

	/** Flag specifying if peer is online. */
	protected volatile boolean online = false;

	/** PeerData owned by this Peer. */
	protected volatile PeerData peerData;

	/** Minimum delay between heartbeats, taken from the PeerData. */
	protected volatile long minHeartbeatDelay;

	/** Maximum delay between heartbeats, taken from the PeerData. */
	protected volatile long maxHeartbeatDelay;

	/** Mutex for thread processing. */
	private Object threadMutex = new Object();

	/** Mutex for RMI interaction. */
	private Object rmiMutex = new Object();

	/** Last time a heartbeat was caused. */
	private volatile long lastHeartbeatTime = 0;

	/** Name this Peer exports itself as. */
	private final String exportName;

	/** Registry used by this Peer. */
	private volatile Registry registry = null;

	/** Port of this Peer's registry. */
	private int registryPort = 0;

	/** PeerAddress of this Peer. */
	private volatile PeerAddress peerAddress;

	/**  	Creates a Peer instance with a {@link PeerData PeerData} object set up to handle
	*	the default settings used by a Peer, as specified there.
	*/
	public Peer () throws RemoteException
	{
		this(new PeerData());
	}


	/** 	Creates a Peer instance handling the data specified in the PeerData
	*	object it is handed.
	*
	* 	@param peerData 	PeerData object configuring handling setttings of
	* 	this Peer
	*/
	public Peer (PeerData peerData) throws RemoteException
	{
		this.peerData = peerData;
		broadcastDiscovery = new BroadcastDiscovery(this, this.peerData.getBroadcastHeartbeatTimeout());
		exportName = "DALiPeer-" + (new UID()).toString().replace(':','-').replace('/','-'); //unique instance identifier
		dataUpdated();

		//make sure this peer is not exported until it goes online
		try
		{
			UnicastRemoteObject.unexportObject(this, true);
		}
		catch (Exception e)
		{
		}
	}

	//main processing
	public void run ()
	{
		PeerInterface pi;
		long timeWaiting;
		long timeEnd;
		PackagedEntity pe;
		PackagedEntity received;


		while (online)
		{
			if (online)
			{
				if ((lastHeartbeatTime + maxHeartbeatDelay) <= System.currentTimeMillis())
				{
					heartbeat();
				}
				else
				if (onlinePeers.size() == 0 && (lastHeartbeatTime + minHeartbeatDelay) <= System.currentTimeMillis())
				{
					heartbeat();
				}
			}

			timeWaiting = 0;

			if (online && onlinePeers.size() == 0)
			{
				//if there are no peers to send to, wait till it is time for another heartbeat
				timeWaiting = lastHeartbeatTime + minHeartbeatDelay - System.currentTimeMillis();

				while (timeWaiting > 0 && online)
				{
					try
					{
						Thread.sleep(timeWaiting);
					}
					catch (InterruptedException ie)
					{
					}

					timeWaiting = lastHeartbeatTime + minHeartbeatDelay - System.currentTimeMillis();
				}
			}

			if (onlinePeers.size() == 0)
			{
				//no peers to send to, so hand the outgoing entities back
				//to the local simulation
				synchronized (peerData.getOutgoingQueue())
				{
					while (peerData.getOutgoingQueue().size() > 0)
					{
						peerData.getIncomingQueue().add(peerData.getOutgoingQueue().remove(0));
					}
				}
			}

			while ((lastHeartbeatTime + maxHeartbeatDelay) > System.currentTimeMillis() && onlinePeers.size() > 0 && online)
			{
				pe = null;

				try
				{
					pe = (PackagedEntity) peerData.getOutgoingQueue().remove(0);
				}
				catch (Exception e)
				{
					pe = null;
				}

				pi = (PeerInterface) onlinePeers.get(random.nextInt(onlinePeers.size()));

				received = null;

				try
				{
					//transfer PackagedEntity as argument and return value
					//if pe is null, then we are just asking if we can receive anything
					received = pi.migrateEntity(this.getUserInfo(), pe);

					if (pe != null)
					{
						UserInfo source;

						try
						{
							source = pi.getUserInfo();
						}
						catch (Exception e)
						{
							source = null;
						}

						firePeerEvent(PeerEvent.PE_ENTITY_SENT, pe, source);
					}
				}
				catch (RemoteException e)
				{
					//an entity that cannot be serialized is dropped instead of requeued
					if (!(e.detail instanceof NotSerializableException) && pe != null)
						peerData.getOutgoingQueue().add(pe);
				}
				catch (Exception e)
				{
					//other failures, requeue the entity
					if (pe != null)
						peerData.getOutgoingQueue().add(pe);
				}

				if (received != null)
				{
					peerData.getIncomingQueue().add(received);
					firePeerEvent(PeerEvent.PE_ENTITY_RECEIVED, received, received.getLastHostEntry());
				}

				timeWaiting = lastHeartbeatTime + maxHeartbeatDelay - System.currentTimeMillis();

				//wait at most 5 seconds if this peer is behind a firewall
				if (peerAddress.getFirewallInetAddress() != null && timeWaiting > 5000L)
					timeWaiting = 5000;

				timeEnd = System.currentTimeMillis();

				while (online && peerData.getOutgoingQueue().size() == 0 && timeWaiting > 0)
				{
					try
					{
						synchronized (threadMutex)
						{
							threadMutex.wait(timeWaiting);
						}
					}
					catch (InterruptedException ie)
					{
					}

					timeWaiting = timeWaiting - (System.currentTimeMillis() - timeEnd);
				}
			}
		}
	}

	public PackagedEntity migrateEntity (UserInfo source, PackagedEntity e) throws RemoteException
	{
		PackagedEntity pe;

		if (e != null)
		{
			peerData.getIncomingQueue().add(e);
			firePeerEvent(PeerEvent.PE_ENTITY_RECEIVED, e, source);
		}

		try
		{
			pe = (PackagedEntity) peerData.getOutgoingQueue().remove(0);
			firePeerEvent(PeerEvent.PE_ENTITY_SENT, pe, source);
		}
		catch (Exception ex)
		{
			pe = null;
		}

		return pe;
	}

	public UserInfo getUserInfo () throws RemoteException
	{
		return new UserInfo(peerData.getUserInfo());
	}

	/** 	Gets the next {@link PackagedEntity PackagedEntity} from
	*	this Peer's incoming PackagedEntity queue.
	*
	* 	Note that all PackagedEntity instances processed through this method are
	* entered into the local simulation metrics map.
	*
	* 	@return PackagedEntity instance or null if no instances are available
	* 	@see    #sendPackagedEntity
	*/
	public synchronized PackagedEntity receivePackagedEntity ()
	{
		PackagedEntity e;

		//give other threads a chance to run before polling the queue
		Thread.yield();

		try
		{
			e = (PackagedEntity) peerData.getIncomingQueue().remove(0);
			peerData.getSimulationMap().put(e.getEntity(), e);
		}
		catch (Exception ex)
		{
			e = null;
		}

		return e;
	}

	/** Gets the next {@link Entity Entity} from
	*	this Peer's incoming PackagedEntity queue, removing it from the queue
	*	and returning the actual Entity for use by the client.
	*
	* 	@return Entity instance or null if no instances are available
	* 	@see #sendEntity
	*/
	public synchronized Entity receiveEntity ()
	{
		PackagedEntity e;

		e = receivePackagedEntity();

		if (e != null)
			return e.getEntity();
		else
			return null;
	}

	/** Sends PackagedEntity instances to the network.
	*
	* 	@param e PackagedEntity instance to send
	* 	@see #receivePackagedEntity
	*/
	public synchronized void sendPackagedEntity (PackagedEntity e)
	{
		peerData.getSimulationMap().remove(e.getEntity());
		e.addHistoryEntry(peerData.getUserInfo());
		peerData.getOutgoingQueue().add(e);

		synchronized (threadMutex)
		{
			threadMutex.notifyAll();
		}
	}

	/** Sends Entity instances to the network.
	*
	* 	@param e Entity instance to send
	* 	@see #receiveEntity
	*/
	public synchronized void sendEntity (Entity e)
	{
		PackagedEntity pe;

		pe = getPackagedEntity(e);

		sendPackagedEntity(pe);
	}

	/** Gets the PackagedEntity instance associated with the given Entity
	*	in this Peer's local simulation metrics map.  If no PackagedEntity yet exists for
	*	e, then one is created and added to the metrics map.
	*
	* 	@param e Entity for which to seek a PackagedEntity
	* 	@return PackagedEntity instance associated with e
	*/
	public synchronized PackagedEntity getPackagedEntity (Entity e)
	{
		PackagedEntity pe;

		pe = (PackagedEntity) peerData.getSimulationMap().get(e);

		if (pe == null)
		{
			pe = new PackagedEntity(e, peerData.getUserInfo(), peerData.getHistoryElements());
			peerData.getSimulationMap().put(e, pe);
		}

		return pe;
	}

	/** Determines if this Peer is currently online.
	*
	* 	@return true only if the peer is currently connected to the network
	* 	@see #goOnline
	* 	@see #goOffline
	*/
	public synchronized boolean isOnline ()
	{
		return online;
	}

	/** Causes this Peer to go online and begin processing.  This method also
	*	ensures that auxiliary services, such as Broadcast discovery, are properly
	*	started.  Remember to call first registerUser() for new connecting Peers.
	*
	*	@return boolean success flag
	* 	@see #goOffline
	* 	@see #isOnline
	*	@see #registerUser
	*/
	public synchronized boolean goOnline ()
	{
		String hostname;
		InetAddress localAddr;
		InetAddress firewallAddr;

		if (peerData.isNetworkEnabled() && !online)
		{
			serverTries = 0;
			server = null;

			connectToServer();

			hostname = null;
			localAddr = null;
			firewallAddr = null;

			//determine if this peer is behind a firewall
			try
			{
				hostname = server.getCallerHostname();
			}
			catch (RemoteException re)
			{
				hostname = null;
			}
			catch (NullPointerException npe)
			{
				hostname = null;
			}

			try
			{
				localAddr = InetAddress.getLocalHost();
			}
			catch (UnknownHostException uhe)
			{
				localAddr = null;
			}

			try
			{
				firewallAddr = (hostname != null) ? InetAddress.getByName(hostname) : null;
			}
			catch (UnknownHostException uhe2)
			{
				firewallAddr = null;
			}

			if (localAddr != null && localAddr.equals(firewallAddr))
				firewallAddr = null;

			//firewallAddr is now the public facing InetAddress, or null if it does
			//not need to be used (i.e. this host faces the internet openly)

			//make a registry
			if (registry == null)
			{
				createRegistry();
			}

			//create the peerAddress, ready for binding and transmitting to the server
			peerAddress = new PeerAddress(localAddr, registryPort, firewallAddr, exportName);

			//export the peer on an anonymous port
			try
			{
				UnicastRemoteObject.exportObject(this, 0);
			}
			catch (Exception e2)
			{
			}

			//bind the peer
			try
			{
				registry.bind(peerAddress.getPeerName(), this);
			}
			catch (Exception ned)
			{
				try
				{
					registry.rebind(peerAddress.getPeerName(), this);
				}
				catch (Exception aee)
				{
				}
			}

			//go online with the server
			try
			{
				server.goOnline(peerData.getUserInfo().getUID(),
					peerData.getUserInfo().getPassword(), peerAddress);
			}
			catch (Exception e)
			{
				//we might be broadcasting online
				if (!peerData.isBroadcastEnabled())
					return false;
			}

			//set online flag
			online = true;

			//create Peer thread
			if (thread == null)
			{
				thread = new Thread(threadGroup, this);
				thread.start();
			}

			//fire up any auxiliary services
			if (broadcastDiscovery != null)
			{
				broadcastDiscovery.start();
				broadcastDiscovery.broadcast();
			}
		}

		return online;
	}

	/** Causes this Peer to go offline and stop its networking.  This method also
	*	ensures that auxiliary services, such as Broadcast discovery, are properly
	*	shut down.
	*
	* 	@see #goOnline
	* 	@see #isOnline
	*/
	public synchronized void goOffline ()
	{
		if (online)
		{
			//set online flag to false - this must be done first because the run() loop
			//checks the flag repeatedly as it idles
			online = false;

			//stop any auxiliary services
			if (broadcastDiscovery != null)
				broadcastDiscovery.stop();

			//connect to the server and go offline with it
			connectToServer();
			try
			{
				server.goOffline(peerData.getUserInfo().getUID(),
					peerData.getUserInfo().getPassword(), peerAddress);
			}
			catch (Exception e)
			{
			}

			//unbind and unexport this peer
			synchronized (rmiMutex)
			{
				try
				{
					registry.unbind(peerAddress.getPeerName());
				}
				catch (Exception e)
				{
				}

				try
				{
					UnicastRemoteObject.unexportObject(this, true);
				}
				catch (Exception e)
				{
				}
			}

			//wake up the main thread loop for complete termination
			synchronized (threadMutex)
			{
				threadMutex.notifyAll();
			}

			//yield so that the processing thread can finish before it is discarded
			Thread.yield();

			if (thread != null)
			{
				thread.interrupt();
				try
				{
					thread.join(5000);
				}
				catch (InterruptedException ie)
				{
				}
				if (thread.isAlive())
				{
					thread.interrupt();
					Thread.yield();
				}
				thread = null;
			}
		}

		server = null;
	}

	/** Attempts to register a new user with the Server using the UserInfo
	*	instance owned by this Peer. If registration is successful, then the UserInfo
	*	instance of this Peer is updated to reflect its new status as an authenticated
	*	user.
	*
	* 	@return registration success flag
	* 	@see dali.prefs.UserInfo
	* 	@see #changePassword
	*/
	public synchronized boolean registerUser ()
	throws InvalidUIDException, InvalidPasswordException
	{
		UserInfo newUser;
		AuthenticatedUserInfo ui;

		newUser = new AuthenticatedUserInfo();

		if (peerData.isNetworkEnabled() && !peerData.getUserInfo().equals(newUser))
		{
			try
			{
				connectToServer();

				if (server != null)
					ui = server.registerUser(peerData.getUserInfo());
				else
					ui = null;

				if (ui != null)
				{
					peerData.setUserInfo(ui);
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (SQLException e)
			{
				return false;
			}
			catch (RemoteException e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/** Attempts to change the password stored on the server for the current user
	*	logged into this Peer.
	*
	* 	@param newPass Plain-text password to be register with the server
	* 	@return password changing success flag
	* 	@see #registerUser
	* 	@see dali.prefs.UserInfo
	*/
	public synchronized boolean changePassword (String newPass)
	throws InvalidUIDException, InvalidPasswordException
	{
		if (!peerData.isNetworkEnabled())
		{
			return false;
		}
		else
		{
			connectToServer();

			if (server == null)
				return false;
		}

		try
		{
			server.changePassword(peerData.getUserInfo().getUID(), peerData.getUserInfo().getPassword(), newPass);
		}
		catch (InvalidUIDException ide)
		{
			throw ide;
		}
		catch (InvalidPasswordException ipe)
		{
			throw ipe;
		}
		catch (Exception e)
		{
			return false;
		}

		//change the password record in the local UserInfo instance
		peerData.getUserInfo().setPassword(newPass);
		return true;
	}

	/** Queries the server database to locate a user by their UID.
	*
	* 	@param uid UID of the user record for which data is sought
	* 	@return UserInfo instance corresponding to the sought user record,
	* 	or null if networking is disabled or the query failed
	* 	@throws InvalidUIDException if the UID was not found in the database
	* 	@see #queryDatabaseByName
	*/
	public synchronized UserInfo queryDatabaseByUID (int uid)
	throws InvalidUIDException
	{
		UserInfo ui;

		if (!peerData.isNetworkEnabled())
			return null;
		else
			connectToServer();

		try
		{
			ui = server.queryDatabaseByUID(uid);
		}
		catch (Exception e)
		{
			return null;
		}

		if (ui != null)
		{
			return ui;
		}
		else
		{
			throw new InvalidUIDException("UID " + uid + " not found in database.");
		}
	}

	/** Queries the server database to locate a user by email search.
	*	The data for all known users matching the search is returned in a set.
	*
	* 	@param email Email address of the user to search for
	*	@param sizeLimit Search size limit
	* 	@return Set of matching user records, or null if the query could not be made
	* 	@see #queryDatabaseByUID
	*/
	public Set queryDatabaseByEmail (String email, int sizeLimit)
	{
		Set uids = null;

		if (!peerData.isNetworkEnabled())
		{
			return null;
		}
		else
		{
			connectToServer();

			try
			{
				uids = server.queryDatabaseByEmail(email, sizeLimit);
			}
			catch (Exception e)
			{
				uids = null;
			}
		}

		return uids;
	}

	/** Queries the server database to locate a user by name search.
	*	The data for all known users matching the search is returned in a set.
	*
	* 	@param fname First name of the user to search for
	* 	@param lname Last name of the user to search for
	* 	@param organization Organization name to search for
	*	@param sizeLimit Search size limit
	* 	@return Set of matching user records, or null if the query could not be made
	* 	@see #queryDatabaseByUID
	*/
	public Set queryDatabaseByName (String fname, String lname, String organization, int sizeLimit)
	{
		Set uids = null;

		if (!peerData.isNetworkEnabled())
		{
			return null;
		}
		else
		{
			connectToServer();

			try
			{
				uids = server.queryDatabaseByName(fname, lname, organization, sizeLimit);
			}
			catch (Exception e)
			{
				uids = null;
			}
		}

		return uids;
	}

	/** Gets the PeerData instance used by this Peer.
	*
	* 	@return PeerData instance used by this Peer
	* 	@see #dataUpdated
	*/
	public PeerData getPeerData ()
	{
		return peerData;
	}

	/** Gets the Broadcast Discovery instance which is handling peer probing for this
	*	Peer's localized network region.
	*
	* 	@return Broadcast Discovery instance used by this Peer to locate other local Peers
	*/
	public BroadcastDiscovery getBroadcastDiscovery ()
	{
		return broadcastDiscovery;
	}

	/** Gets the list of online Peer instances currently known to this Peer.
	*
	* 	@return List of Peer instances to whom this Peer can currently send
	* PackagedEntity instances.
	*/
	public List getOnlinePeers ()
	{
		return Collections.unmodifiableList(onlinePeers);
	}

	/** Instructs this Peer that its data set in its PeerData object has been
	*	changed, and configures this Peer's behavior in accordance with the new values.
	*	This method <b>must</b> be called after any and all changes of any kind are
	*	made to this Peer's PeerData object for proper behavior according to the new
	*	specifications.
	*/
	public synchronized void dataUpdated ()
	{
		minHeartbeatDelay = peerData.getMinHeartbeatDelay();
		maxHeartbeatDelay = peerData.getMaxHeartbeatDelay();

		if (peerData.isBroadcastEnabled() && peerData.isNetworkEnabled())
		{
			broadcastDiscovery.setHeartbeatTimeout(peerData.getBroadcastHeartbeatTimeout());

			if (online)
				broadcastDiscovery.start();
		}
		else
		{
			//broadcasting or networking is disabled
			//stop the broadcast discovery process
			broadcastDiscovery.stop();
		}

		//clean up peer specific SOCKS properties
		System.getProperties().remove("socksProxyHost");
		System.getProperties().remove("socksProxyPort");

		if (peerData.isNetworkEnabled())
		{
			if (peerData.isSOCKSEnabled())
			{
				//set the SOCKS system properties
				System.setProperty("socksProxyHost", peerData.getSOCKSProxyHost());
				System.setProperty("socksProxyPort", String.valueOf(peerData.getSOCKSProxyPort()));
			}

			//if we're online, we want to reconnect to the server in case the RMI registry element
			//or parts of the UserInfo have changed - or in case a SOCKS configuration change
			//necessitates a reconnection to the server
			if (online)
			{
				serverTries = 0;
				connectToServer();
			}
		}
		else
		{
			//just networking disabled
			//go offline if we are currently online
			goOffline();
		}
	}



	// =========================================================================
	// P R O T E C T E D   M E T H O D S
	// =========================================================================


	//connect to the server; on failure the server stub is left null
	//and the failed try is counted
	protected void connectToServer ()
	{
		//only search if there is no current connection or the RMI location of the server
		//has changed from the local record
		//don't bother if we've gone over MAX_SERVER_TRIES
		synchronized (rmiMutex)
		{
			if (serverTries < MAX_SERVER_TRIES &&
				(server == null ||
					!serverRMIName.equals(peerData.getServerRMIName()) ||
					!serverRMIHost.equals(peerData.getServerRMIHost()) ||
					serverRMIPort != peerData.getServerRMIPort()))
			{
				serverRMIName = peerData.getServerRMIName();
				serverRMIHost = peerData.getServerRMIHost();
				serverRMIPort = peerData.getServerRMIPort();


				try
				{
					server = (ServerInterface) LocateRegistry.getRegistry(serverRMIHost, serverRMIPort).lookup(serverRMIName);
				}
				catch (Exception e)
				{
					server = null;
					serverTries++;
				}
			}
		}
	} //connectToServer

	//create an RMI registry on the first free port in the range, falling back
	//to the default registry
	private void createRegistry()
	{
		registryPort = MIN_REGISTRY_PORT;

		while (registry == null && registryPort <= MAX_REGISTRY_PORT)
		{
			try
			{
				registry = LocateRegistry.createRegistry(registryPort);
			}
			catch (RemoteException e2)
			{
				registryPort++;
			}
		}

		if (registry == null)
		{
			try
			{
				registry = LocateRegistry.getRegistry();
				registryPort = 1099;
			}
			catch (RemoteException e3)
			{
			}
		}
	}

	private void heartbeat()
	{
		//refresh the list of online peers from the server and from broadcast discovery
		boolean success;
		Iterator it;
		Object o;
		PeerAddress pa;
		PeerInterface pi;
		InetAddress localFirewall;
		Set peers = null;
		List bPeers;


		synchronized (rmiMutex)
		{
			if (!online)
				return;

			//broadcast a discovery packet if necessary
			if (peerData.isBroadcastEnabled() && broadcastDiscovery != null)
			{
				broadcastDiscovery.broadcast();
				Thread.yield();
			}

			//remove the old peers
			onlinePeers.clear();

			//keep trying to get the peer list while the server has not
			//failed MAX_SERVER_TRIES times
			success = false;

			while (!success && serverTries < MAX_SERVER_TRIES)
			{
				connectToServer();

				try
				{
					peers = server.getOnlineClients(peerData.getUIDSet(),
						peerData.getNumberOfPeers(),
						peerData.isRandomPeerListingEnabled(),
						peerAddress);
					success = true;
				}
				catch (Exception e)
				{
					//only remote failures count as failed server contacts
					if (e instanceof RemoteException)
					{
						serverTries++;
					}
					else if (server != null)
					{
						//the server answered but the call failed, so retrying will not help
						break;
					}
				}
			}

			//look up each reported peer that is reachable from here
			if (peers != null)
			{
				it = peers.iterator();
				localFirewall = peerAddress.getFirewallInetAddress();

				while (it.hasNext() && online)
				{
					o = it.next();

					if (o instanceof PeerAddress)
					{
						pa = (PeerAddress) o;

						if (!pa.equals(peerAddress))
						{
							InetAddress pfaddr;

							pfaddr = pa.getFirewallInetAddress();

							//skip peers behind a different firewall
							if (pfaddr == null || (pfaddr != null && pfaddr.equals(localFirewall)))
							{
								try
								{
									pi = (PeerInterface) Naming.lookup(pa.getLookupString());
									onlinePeers.add(pi);
								}
								catch (Exception pie)
								{
								}
							}
						}
					}
				}
			}

			//test broadcastDiscovery again, the prefs may have changed
			//in the meantime
			if (peerData.isBroadcastEnabled() && broadcastDiscovery != null)
			{
				bPeers = broadcastDiscovery.getPeerList();

				synchronized (bPeers)
				{
					onlinePeers.addAll(bPeers);
				}
			}

			//try to remove one instance of this peer, in case it got in due to the way the server
			//works
			try
			{
				onlinePeers.remove(RemoteObject.toStub(this));
			}
			catch (Exception e)
			{
			}

			lastHeartbeatTime = System.currentTimeMillis();
		} //synchronized
	} //heartbeat

	EventListenerList listenerList = new EventListenerList();

	static Class peerListenerClass;

	public void addPeerListener (PeerListener l)
	{
		listenerList.add(peerListenerClass == null ?
			(peerListenerClass = classForName("dali.networking.PeerListener")) : peerListenerClass, l);
	}

	public void removePeerListener (PeerListener l)
	{
		listenerList.remove(peerListenerClass == null ?
			(peerListenerClass = classForName("dali.networking.PeerListener")) : peerListenerClass, l);
	}

	// Notify all listeners that have registered interest for notification on this event type.  The event instance
	// is lazily created using the parameters passed into the fire method.
	protected void firePeerEvent (byte eventType, PackagedEntity pe, UserInfo ui)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying those that are interested in this event
		for (int i = listeners.length-2; i >= 0; i-=2)
		{
			if (listeners[i] == (peerListenerClass == null ? (peerListenerClass = classForName("dali.networking.PeerListener")) : peerListenerClass))
			{
				PeerEvent peerEvent = null;

				switch (eventType)
				{
				case PeerEvent.PE_ENTITY_SENT:
					peerEvent = new PeerEvent(this, eventType, pe, ui);
					((dali.networking.PeerListener)listeners[i+1]).entitySent(peerEvent);
					break;
				case PeerEvent.PE_ENTITY_RECEIVED:
					peerEvent = new PeerEvent(this, eventType, pe, ui);
					((dali.networking.PeerListener)listeners[i+1]).entityReceived(peerEvent);
					break;
				}
			}
		}
	}

	// This method returns the Class object associated with the class
	// or interface with the given string name.
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
