package dali.prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Purpose: provides an object containing all of the information
 * you would need to create a peer connection.  Just passing this
 * object along between peers provides you
 * with all the necesssary state to establish a connection or
 * provide meaningful functionality to that connection.
 *
 */
public class PeerData implements java.io.Serializable, Cloneable
{
    /**
     * These are the default values for DALi.
     */
    public static final int DEFAULT_HISTORY_ELEMENTS =
	5;

    /**
     * Empty by default, and socksEnabled also starts false.
     */
    public static final String DEFAULT_SOCKS_PROXY_HOST =
	"";

    /**
     * 1080 is the standard SOCKS port.
     */
    public static final int DEFAULT_SOCKS_PROXY_PORT =
	1080;

    public static final String DEFAULT_SERVER_RMI_NAME =
	"DALiServer";

    public static final String DEFAULT_SERVER_RMI_HOST =
	"intranet.example";

    /**
     * 1099 is the standard RMI registry port.
     */
    public static final int DEFAULT_SERVER_RMI_PORT =
	1099;

    public static final int DEFAULT_NUMBER_OF_PEERS =
	10;

    /**
     * Heartbeat delays and timeouts are in milliseconds.
     */
    public static final long DEFAULT_MIN_HEARTBEAT_DELAY =
	60000; // Once every minute

    public static final long DEFAULT_MAX_HEARTBEAT_DELAY =
	60000 * 15; // Once every 15 minutes

    /**
     * 60000 * 20 = 1,200,000 ms, which is longer than the 900,000 ms maximum heartbeat delay.
     */
    public static final long DEFAULT_BROADCAST_HEARTBEAT_TIMEOUT =
	(60000 * 20); // 20 minutes

    /**
     * Starts with empty strings and uid 0.
     */
    protected AuthenticatedUserInfo userInfo =
	new AuthenticatedUserInfo();

    protected int historyElements =
	DEFAULT_HISTORY_ELEMENTS;

    protected String socksProxyHost =
	DEFAULT_SOCKS_PROXY_HOST;

    protected int socksProxyPort =
	DEFAULT_SOCKS_PROXY_PORT;

    protected String serverRMIName =
	DEFAULT_SERVER_RMI_NAME;

    protected String serverRMIHost =
	DEFAULT_SERVER_RMI_HOST;

    protected int serverRMIPort =
	DEFAULT_SERVER_RMI_PORT;

    protected int numberOfPeers =
	DEFAULT_NUMBER_OF_PEERS;

    protected long minHeartbeatDelay =
	DEFAULT_MIN_HEARTBEAT_DELAY;

    protected long maxHeartbeatDelay =
	DEFAULT_MAX_HEARTBEAT_DELAY;

    protected boolean networkEnabled =
        true;

    protected boolean broadcastEnabled =
        true;

    protected boolean socksEnabled =
	false;

    protected boolean randomPeerListingEnabled =
	true;

    protected long broadcastHeartbeatTimeout =
	DEFAULT_BROADCAST_HEARTBEAT_TIMEOUT;

    // These are pieces of state that represent the users
    //  current situation.  They grow and shrink quick like.

    protected Set uidSet =
	Collections.synchronizedSet(new HashSet());

    /**
     * Single calls on the queues and map are atomic. Iterating them requires holding the
     * collection's own lock, as Collections.synchronizedList requires.
     */
    protected List incomingQueue =
	Collections.synchronizedList(new ArrayList());

    protected List outgoingQueue =
	Collections.synchronizedList(new ArrayList());

    protected Map simulationMap =
	Collections.synchronizedMap(new HashMap());

    /**
     * equals - compares two objects to determine if they are equal (ie: all
     *  their values are the same).
     */
    public synchronized boolean equals(Object o)
    {
	boolean rVal = false;

	// The classes must match exactly, so a subclass instance never equals a PeerData.
	if (o != null && o.getClass().equals(this.getClass()))
	{
	    // Ok, I'll do the work for checking these
	    //  one by one....

	    PeerData peerData = (PeerData) o;

	    // The live state is compared too: UID set, both queues and the simulation map. Two objects
	    // with the same settings stop being equal once their queues differ.
	    if (this.userInfo.equals(peerData.userInfo) &&
		this.historyElements == peerData.historyElements &&
		this.socksProxyHost.equals(peerData.socksProxyHost) &&
		this.socksProxyPort == peerData.socksProxyPort &&
		this.serverRMIName.equals(peerData.serverRMIName) &&
		this.serverRMIHost.equals(peerData.serverRMIHost) &&
		this.serverRMIPort == peerData.serverRMIPort &&
		this.numberOfPeers == peerData.numberOfPeers &&
		this.minHeartbeatDelay == peerData.minHeartbeatDelay &&
		this.maxHeartbeatDelay == peerData.maxHeartbeatDelay &&
		this.networkEnabled == peerData.networkEnabled &&
		this.broadcastEnabled == peerData.broadcastEnabled &&
		this.socksEnabled == peerData.socksEnabled &&
		this.randomPeerListingEnabled == peerData.randomPeerListingEnabled &&
		this.broadcastHeartbeatTimeout == peerData.broadcastHeartbeatTimeout &&
		this.uidSet.equals(peerData.uidSet) &&
		this.incomingQueue.equals(peerData.incomingQueue) &&
		this.outgoingQueue.equals(peerData.outgoingQueue) &&
		this.simulationMap.equals(peerData.simulationMap))
	    {
		rVal = true;
	    }
	}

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
	// Concatenate my publicly "interesting" data and hash
	//  the resulting string.

	return (new StringBuffer().
		append(this.userInfo.hashCode() + this.historyElements).
		append(this.socksProxyHost).
		append(this.socksProxyPort).
		append(this.serverRMIName).
		append(this.serverRMIHost).
		append(this.serverRMIPort).
		append(this.numberOfPeers).
		append(this.minHeartbeatDelay).
		append(this.maxHeartbeatDelay).
		append(this.networkEnabled).
		append(this.broadcastEnabled).
		append(this.socksEnabled).
		append(this.randomPeerListingEnabled).
		append(this.broadcastHeartbeatTimeout).
		append(this.uidSet.hashCode()).
		append(this.incomingQueue.hashCode()).
		append(this.outgoingQueue.hashCode()).
		append(this.simulationMap.hashCode()).
		toString().hashCode());
    }

    /**
     * clone - gets a copy of myself.  The user info and the UID set
     *  are cloned as well.
     */
    public synchronized Object clone()
	throws CloneNotSupportedException
    {
	// This is a shallow copy. incomingQueue, outgoingQueue and simulationMap stay shared with this
	// object, and only userInfo and uidSet are replaced below.
	PeerData myData = (PeerData) super.clone();

	// Clone all the members that should be cloned
	//  and "reset" them to the new object....

	myData.userInfo = (AuthenticatedUserInfo) this.userInfo.clone();
	// A fresh synchronized set with the same elements. Adding or removing UIDs on the copy leaves
	// the original unchanged.
	myData.uidSet = Collections.synchronizedSet(new HashSet(this.uidSet));

	return myData;
    }

    /**
     * getUserInfo - answers the user identity information for the
     * friend.
     */
    synchronized public AuthenticatedUserInfo getUserInfo()
    {
	// Returns the live object, so changes made through it alter this object's equals and hashCode
	// results.
	return userInfo;
    }

    /**
     * setUserInfo - sets the user information for the friend.
     */
    synchronized public void setUserInfo(AuthenticatedUserInfo info)
    {
	// Must not be null, because equals, hashCode and clone call methods on userInfo.
	userInfo = info;
    }

    /**
     * getHistoryElements - gets the number of history elements to store for a
     *  particular clip.
     */
    synchronized public int getHistoryElements()
    {
	return historyElements;
    }

    /**
     * setHistoryElements - sets the number of history elements to store for a
     *  particular clip.
     */
    synchronized public void setHistoryElements(int elements)
    {
	historyElements = elements;
    }

    /**
     * getSOCKSProxyHost - gets the host name for the SOCKS proxy server.
     */
    synchronized public String getSOCKSProxyHost()
    {
	return socksProxyHost;
    }

    /**
     * setSOCKSProxyHost - sets the host name for the SOCKS proxy server.
     */
    synchronized public void setSOCKSProxyHost(String host)
    {
	// Must not be null, because equals calls socksProxyHost.equals.
	socksProxyHost = host;
    }

    /**
     * getSOCKSProxyPort - gets the port for the SOCKS proxy server.
     */
    synchronized public int getSOCKSProxyPort()
    {
	return socksProxyPort;
    }

    /**
     * setSOCKSProxyPort - sets the port for the SOCKS proxy server.
     */
    synchronized public void setSOCKSProxyPort(int port)
    {
	// Stored as given, with no range check.
	socksProxyPort = port;
    }

    /**
     * getServerRMIName - gets the name for the server object which
     *  implements the RMI server.
     */
    synchronized public String getServerRMIName()
    {
	return serverRMIName;
    }

    /**
     * setServerRMIName - sets the name for the server object which
     *  implements the RMI server.
     */
    synchronized public void setServerRMIName(String name)
    {
	// Must not be null, because equals calls serverRMIName.equals.
	serverRMIName = name;
    }

    /**
     * getServerRMIHost - gets the host for the server object which
     *  implements the RMI server.
     */
    synchronized public String getServerRMIHost()
    {
	return serverRMIHost;
    }

    /**
     * setServerRMIHost - sets the host for the server object which
     *  implements the RMI server.
     */
    synchronized public void setServerRMIHost(String host)
    {
	// Must not be null, because equals calls serverRMIHost.equals.
	serverRMIHost = host;
    }

    /**
     * getServerRMIPort - gets the port for the server object which
     *  implements the RMI server.
     */
    synchronized public int getServerRMIPort()
    {
	return serverRMIPort;
    }

    /**
     * setServerRMIPort - sets the port for the server object which
     *  implements the RMI server.
     */
    synchronized public void setServerRMIPort(int port)
    {
	serverRMIPort = port;
    }

    /**
     * getNumberOfPeers - gets the number of peers for the peer
     *  network.
     */
    synchronized public int getNumberOfPeers()
    {
	return numberOfPeers;
    }

    /**
     * setNumberOfPeers - sets the number of peers for the peer network.
     */
    synchronized public void setNumberOfPeers(int peers)
    {
	numberOfPeers = peers;
    }

    /**
     * getMinHeartbeatDelay - gets the minimum delay for heartbeats between
     *  peers.
     */
    synchronized public long getMinHeartbeatDelay()
    {
	return minHeartbeatDelay;
    }

    /**
     * setMinHeartbeatDelay - sets the minimum delay for heartbeats between
     *  peers.
     */
    synchronized public void setMinHeartbeatDelay(long delay)
    {
	// Stored as given. This setter does not compare it with maxHeartbeatDelay.
	minHeartbeatDelay = delay;
    }

    /**
     * getMaxHeartbeatDelay - gets the maximum delay for heartbeats between
     *  peers.
     */
    synchronized public long getMaxHeartbeatDelay()
    {
	return maxHeartbeatDelay;
    }

    /**
     * setMaxHeartbeatDelay - sets the maximum delay for heartbeats between
     *  peers.
     */
    synchronized public void setMaxHeartbeatDelay(long delay)
    {
	// Stored as given. This setter does not compare it with minHeartbeatDelay.
	maxHeartbeatDelay = delay;
    }

    /**
     * isNetworkEnabled - returens true if the client is listening to
     * the network at all.
     */
    synchronized public boolean isNetworkEnabled()
    {
	return networkEnabled;
    }

    /**
     * setNetworkEnabled - sets whether or not the client is listening
     * to the network at all.
     */
    synchronized public void setNetworkEnabled(boolean enabled)
    {
	networkEnabled = enabled;
    }

    /**
     * isBroadcastEnabled - returens true if the client will
     * broadcast it's presence.
     */
    synchronized public boolean isBroadcastEnabled()
    {
	return broadcastEnabled;
    }

    /**
     * setBroadcastEnabled - sets whether or not the client will
     * broadcast it's presence.
     */
    synchronized public void setBroadcastEnabled(boolean enabled)
    {
	broadcastEnabled = enabled;
    }

    /**
     * isSOCKSEnabled - returens true if the client is using a SOCKS proxy
     *  to connect into the network.
     */
    synchronized public boolean isSOCKSEnabled()
    {
	return socksEnabled;
    }

    /**
     * setSOCKSEnabled - sets the flag for SOCKS network access.
     */
    synchronized public void setSOCKSEnabled(boolean enable)
    {
	socksEnabled = enable;
    }

    /**
     * isRandomPeerListingEnabled - gets my flag for whether or not
     * I'll be returning a random list of peers.
     */
    synchronized public boolean isRandomPeerListingEnabled()
    {
	return randomPeerListingEnabled;
    }

    /**
     * setRandomPeerListingEnabled - sets the random boolean flag for
     * how the PeerNetwork will answer.
     */
    synchronized public void setRandomPeerListingEnabled(boolean through)
    {
	randomPeerListingEnabled = through;
    }

    /**
     * getBroadcastHeartbeatTimeout - gets the broadcast heartbeat timeout
     *  in milliseconds.
     */
    synchronized public long getBroadcastHeartbeatTimeout()
    {
	return broadcastHeartbeatTimeout;
    }

    /**
     * setBroadcastHeartbeatTimeout - sets the broadcast heartbeat timeout
     *  in milliseconds.
     */
    synchronized public void setBroadcastHeartbeatTimeout(long timeout)
    {
	broadcastHeartbeatTimeout = timeout;
    }

    /**
     * getUIDSet - gets the set of UIDs which the user chooses to associate
     *  with the runtime.  This code is always synchronized.
     */
    synchronized public Set getUIDSet()
    {
	// Returns the live synchronized set. Callers iterating it must hold the set's own lock.
	return uidSet;
    }

    /**
     * getIncomingQueue - gets the user's incoming clip queue.  This code is
     *  always synchronized.
     */
    public List getIncomingQueue()
    {
	// No lock on this object is taken; the list carries its own lock. The same holds for the
	// outgoing queue and the simulation map below.
	return incomingQueue;
    }

    /**
     * getOutgoingQueue - gets the user's outgoing clip queue.  This code is
     *  always synchronized.
     */
    public List getOutgoingQueue()
    {
	return outgoingQueue;
    }

    /**
     * getSimulationMap - gets the user's simulation list.  This code is
     *  always synchronized.
     */
    public Map getSimulationMap()
    {
	return simulationMap;
    }

    /**
     * toString - answers a string representing myself.
     */
    public String toString()
    {
	// Only settings and the UID set are listed. The SOCKS host and port, the queues and the
	// simulation map are left out.
	StringBuffer sb = new StringBuffer();

	sb.append("Peer Data info is:\n");
	sb.append("User Info = " + this.userInfo + "\n\n");
	sb.append("History Elements = " + this.historyElements + "\n");
	sb.append("ServerRMIName = " + this.serverRMIName + "\n");
	sb.append("ServerRMIHost = " + this.serverRMIHost + "\n");
	sb.append("ServerRMIPort = " + this.serverRMIPort + "\n");
	sb.append("Number of peers = " + this.numberOfPeers + "\n");
	sb.append("MinHeartbeatDelay = " + this.minHeartbeatDelay + "\n");
	sb.append("MaxHeartbeatDelay = " + this.maxHeartbeatDelay + "\n");
	sb.append("NetworkedEnabled = " + this.networkEnabled + "\n");
	sb.append("BroadcastEnabled = " + this.broadcastEnabled + "\n");
	sb.append("SocksEnabled = " + this.socksEnabled + "\n");
	sb.append("RandomPeerListingEnabled = " + this.randomPeerListingEnabled + "\n");
        sb.append("BroadcastHeartbeatTimeout = " + this.broadcastHeartbeatTimeout + "\n");
        sb.append("UID Set = " + this.uidSet + "\n");

	return sb.toString();
    }
}
