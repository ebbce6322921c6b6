package dali.networking;

import java.io.Serializable;
import java.net.InetAddress;

/** The PeerAddress object provides network information for a peer, including its InetAddress
*	on the local network, an InetAddress which faces the public network in the case of Firewall
*	operation, the port of its RMI registry, and the name of the exported peer object bound
*	in that registry.  This information is used so that peers can transmit to each other
*	despite the presence of Firewalls, while avoiding the problem of unreachable local
*	addresses.
*
*	The server returns a Set of PeerAddresses to the client calling getOnlineClients().
*
*/

public class PeerAddress implements Serializable
{
	//the local InetAddress where this peer is listening
	private InetAddress inetAddress;

	//the port number of the RMI registry that this peer is running
	private int registryPort;

	//if the peer is behind a firewall, the address the server sees this
	//peer coming from (found through getCallerHostname()) is stored here,
	//otherwise null
	private InetAddress firewallInetAddress;

	//name under which peer is bound in its RMI registry
	private String peerName;

	//string representation of whole class
	private transient String stringRepresentation = null;

	//this is the String used in Naming.lookup()
	private transient String lookupString = null;

	/**
	 * <p>Constructs a new PeerAddress with the given network peer layer
	 * information.
	 *
	 * @param inetAddress			InetAddress of the peer on the local network
	 * @param registryPort			port on which the Peer's registry listens
	 * @param firewallInetAddress	InetAddress facing the public network or null
	 * if this peer does not sit behind a firewall.
	 * @param peerName				name of the peer bound in its registry
	 *
	 */

	public PeerAddress(InetAddress inetAddress,
					   int registryPort,
					   InetAddress firewallInetAddress,
					   String peerName)
	{
		this.inetAddress = inetAddress;
		this.registryPort = registryPort;
		this.firewallInetAddress = firewallInetAddress;
		this.peerName = peerName;
	}

	/**
	 * <p>Creates a String representation of the PeerAddress.
	 *
	 * @return String representation
	 */

	public synchronized String toString()
	{
		StringBuffer sb;

		if (stringRepresentation == null)
		{
			//this string will definitely not change

			sb = new StringBuffer();

			sb.append("PeerAddress: ");
			sb.append("InetAddress=");
			sb.append(inetAddress.getHostAddress());
			sb.append(", RegistryPort=");
			sb.append(String.valueOf(registryPort));
			sb.append(", FirewallInetAddress=");
			if (firewallInetAddress != null)
				sb.append(firewallInetAddress.getHostAddress());
			else
				sb.append("null");
			sb.append(", PeerName=");
			sb.append(peerName);

			stringRepresentation = sb.toString();
		}

		return stringRepresentation;
	}

	/**
	 * <p>Compares the given object to this PeerAddress
	 * (i.e. if all its fields are identical, or both are null)
	 *
	 * @param o object to compare to this PeerAddress
	 * @return true if both objects contain equivalent fields
	 */

	public boolean equals(Object o)
	{
		PeerAddress peerAddr;
		boolean success;

		if (o != null && o.getClass().equals(getClass()))
		{
			peerAddr = (PeerAddress)o;

			success = true;

			//all the fields must match
			if (!inetAddress.equals(peerAddr.inetAddress) ||
				!peerName.equals(peerAddr.peerName) ||
				registryPort != peerAddr.registryPort)
				success = false;

			if ((firewallInetAddress == null && peerAddr.firewallInetAddress != null) ||
				(firewallInetAddress != null && !firewallInetAddress.equals(peerAddr.firewallInetAddress)))
				success = false;
		}
		else
		{
			success = false;
		}

		return success;
	}

	/**
	 * <p>Generates an integer hash value for the PeerAddress.
	 *
	 * @return integer hash value
	 */

	public synchronized int hashCode()
	{
		return toString().hashCode();
	}

	/**
	 * <p>Gets the local InetAddress of the peer.
	 *
	 * @return local InetAddress of this peer
	 */

	public InetAddress getInetAddress()
	{
		return inetAddress;
	}

	/**
	 * <p>Gets the port # of the peer's registry.
	 *
	 * @return port # of the peer's RMI registry
	 */

	public int getRegistryPort()
	{
		return registryPort;
	}

	/**
	 * <p>Gets the firewall-facing InetAddress of this peer.
	 *
	 * @return InetAddress facing public, or null if no firewall conncetion
	 */

	public InetAddress getFirewallInetAddress()
	{
		return firewallInetAddress;
	}

	/**
	 * <p>Gets the name used when exporting the peer.
	 *
	 * @return peer exported name
	 */

	public String getPeerName()
	{
		return peerName;
	}

	/**
	 * <p>Gets the String used in the Naming.lookup() RMI call to locate this peer
	 *
	 * @return String for use in Naming.lookup()
	 */

	public String getLookupString()
	{
		if (lookupString == null)
		{
			lookupString = new StringBuffer("rmi://").append(inetAddress.getHostAddress()).append(":").append(registryPort).append("/").append(peerName).toString();
		}

		return lookupString;
	}
}
