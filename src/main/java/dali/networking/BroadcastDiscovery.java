package dali.networking;

import dali.io.ReusableObjectInputStream;
import dali.io.ReusableObjectOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Implementation of a broadcast discovery mechanism for peers.  This
 * implementation is NOT thread-safe in that it can be shut on and off
 * at will by any thread.  To prevent it from being shut down and
 * restarted continuously, please be careful about start() and stop().
 */
public class BroadcastDiscovery implements Runnable {
	/** 
	 * Default minimum time to wait to receive a heartbeat packet from 
	 * a listed peer before assuming it has gone offline (20 minutes).
	 */
	public static final long DEFAULT_HEARTBEAT_TIMEOUT = 20 * 60 * 1000;
	/** Port that broadcasts are sent and received on. */
	public static final int DEFAULT_BROADCAST_PORT = 41129;
	/**
	 * Set to this if there is a serialisation error.
	 */
	public static final byte[] NO_BYTES = new byte[1];
	/** The classes that an incoming peer stub is built from. */
	private static final List STUB_CLASSES = Arrays.asList( new String[] {
			"java.lang.reflect.Proxy", "java.rmi.server.RemoteObject",
			"java.rmi.server.RemoteObjectInvocationHandler" } );
	/** Peer for the local client. */
	protected Peer myPeer;
	/** Remote stub for myPeer, used for distribution. */
	protected PeerInterface myPeerStub;
	/** 
	 * Map of peers currently considered to be online mapping to their
	 * heartbeat value.
	 */
	protected Map peerMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Peers that might be online on the local machine, running on a
	 * secondary socket.  Map of peers to local ports.
	 * Synchronized on localPeerMap.
	 */
	protected Map localPeerMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Milliseconds without a heartbeat packet from a peer after which
	 * that peer will no longer be counted.
	 */
	protected volatile long heartbeatTimeout;
	/** Datagram socket currently used for sending and receiving packets. */
	protected volatile DatagramSocket socket = null;
	/** Address broadcasts should be sent to. */
	protected InetAddress broadcastAddress;
	/**
	 * Address to send to in order to send towards local host.
	 */
	protected InetAddress localAddress;
	/** Local stream. */
	private ByteArrayOutputStream byteArrayStream;
	/** Output stream for turning myPeerStub into a byte array. */
	private ReusableObjectOutputStream outputStream;
	/** Input stream for reconstructing peers from incoming packets. */
	private ReusableObjectInputStream inputStream;
	/** Thread group of the thread that runs this instance. */
	private ThreadGroup threadGroup = new ThreadGroup(
			"BroadcastDiscovery Threads" );
	/** Thread that runs this instance. */
	private Thread thread;
	/** Mutex to make sure only one thread accesses socket at a time. */
	private Object socketMutex = new Object();
	/**
	 * True if currently online, false otherwise.
	 */
	private volatile boolean online;
	/** Object byte for online peer. */
	private volatile byte[] myPeerOnlineBytes;
	/** Object byte for offline peer. */
	private volatile byte[] myPeerOfflineBytes;

	/**
	 * Creates a broadcast discovery using the default heartbeat
	 * timeout time.
	 * @param myPeer Peer for the local client.
	 */
	public BroadcastDiscovery ( Peer myPeer ) {
		this( myPeer, DEFAULT_HEARTBEAT_TIMEOUT );
	}

	/**
	 * Creates a broadcast discovery accepting a heartbeat timeout time.
	 * @param myPeer Peer for the local client.
	 * @param heartbeatTimeout Time to wait for a hearbeat packet from a peer.
	 */
	public BroadcastDiscovery ( Peer myPeer, long heartbeatTimeout ) {
		this.myPeer = myPeer;
		this.heartbeatTimeout = heartbeatTimeout;
		online = false;
		thread = null;
		// set up broadcast and local address
		try {
			broadcastAddress = InetAddress.getByName(
					System.getProperty( "dali.BroadcastAddress", "255.255.255.255" ) );
			localAddress = InetAddress.getLocalHost();
		} catch ( UnknownHostException e ) {
			e.printStackTrace();
		}
		// set up the streams
		byteArrayStream = new ByteArrayOutputStream();
		try {
			outputStream =
					ReusableObjectOutputStream.getStream( byteArrayStream );
			outputStream.writeObject( null );
			inputStream = ReusableObjectInputStream.getStream();
			// a packet may build no class but those of a peer stub
			inputStream.setClassLoader( new ClassLoader( PeerInterface.class.getClassLoader() ) {
				public Class loadClass( String name ) throws ClassNotFoundException {
					if ( ! STUB_CLASSES.contains( name ) ) {
						throw new ClassNotFoundException( name );
					}
					return super.loadClass( name );
				}
			} );
		} catch ( IOException e ) {
		}
		// set up the outbound packets
		setupBytes();
	}

	/**
	 * Runs the broadcast discovery thread.
	 */
	public void run() {
		Object currentObject;
		PeerInterface currentPeer;
		long lastBeatTime = System.currentTimeMillis();
		byte[] packetBytes = new byte[512];
		int timeout;
		boolean serverOutSocket = false;
		DatagramPacket incomingPacket = new DatagramPacket( packetBytes, 512 );
		// main thread loop
		while ( online ) {
			try {
				//open the socket
				openSocket();
			} catch ( SocketException e ) {
				// if socket is not available, assume the broadcast
				// thread has gone offline
				online = false;
				thread = null;
				return;
			}
			try {
				// determine if incoming packets have to be reflected
				if ( socket.getLocalPort() == DEFAULT_BROADCAST_PORT ) {
					serverOutSocket = true;
				}
				// new heartbeat check if time has elapsed
				if ( lastBeatTime + heartbeatTimeout < System.currentTimeMillis() ) {
					timeoutPeers();
					lastBeatTime = System.currentTimeMillis();
				}
				incomingPacket.setData( packetBytes, 0, 512 );
				// wait for an incoming packet until the next heartbeat check,
				// but at least 1000 ms
				timeout = (int) ( lastBeatTime + heartbeatTimeout - System.currentTimeMillis() );
				if ( timeout < 1000 ) {
					timeout = 1000;
				}
				socket.setSoTimeout( timeout );
				// try to receive an incoming packet
				socket.receive( incomingPacket );
				// reconstruct the incoming object
				inputStream.setByteArray( packetBytes );
				currentObject = inputStream.readObject();
				currentPeer = (PeerInterface) currentObject;
				if ( ! ( currentPeer.equals( myPeerStub ) ) ) {
					// is this peer online or offline?
					if ( inputStream.readBoolean() ) {
						// if incoming packet is local, add as local peer
						if ( incomingPacket.getAddress().equals( localAddress ) ) {
							addLocalPeer( currentPeer, incomingPacket.getPort() );
						} else {
							addPeer( currentPeer );
						}
						// send heartbeat packet if not broadcasting
						if ( incomingPacket.getPort() !=
								DEFAULT_BROADCAST_PORT ) {
							sendPacket( incomingPacket.getAddress(),
									incomingPacket.getPort() );
						}
					} else {
						removePeer( currentPeer );
					}
					// if listening on default socket, reflect packet
					if ( serverOutSocket ) {
						reflectPacket( packetBytes, incomingPacket.getLength() );
					}
				}
				//loop
			} catch ( IOException e ) {
				// if timeout occurs, loop and open timeout again
				// no change to socket
				// no change to thread state
			} catch ( Exception e ) {
				// something went wrong
				// no change to socket
				// no change for thread state
			}
		} // end of outer while loop
	}

	/**
	 * Will return a snapshot (unmodifiable) set containing all peers 
	 * considered to be online now.  Note that as a snapshot, this
	 * set is not updated if peers are added or removed in the future.
	 * @return An unmodifyable set containing PeerInterface objects.
	 */
	public Set getPeerSet() {
		// get rid of any timed out peers
		timeoutPeers();
		// make sure the other thread had a chance to finish
		Thread.yield();
		// return an unmodifiable snapshot to avoid ConcurrentModificationException
		synchronized ( peerMap ) {
			return Collections.unmodifiableSet( new HashSet( peerMap.keySet() ) );
		}
	}

	/**
	 * Will return a snapshot (unmodifiable) list containing all peers
	 * considered to be online now.  Note that as a snapshot, this list
	 * is not updates if peers are added or removed in the future.
	 * @return An umodifiable list containing PeerInterface objects.
	 */
	public List getPeerList() {
		// get rid of any timed-out peers
		timeoutPeers();
		// make sure the other thread finished
		// NOTE!!!! a race condition might exist here where the other
		// thread has not had a chance to start yet.
		Thread.yield();
		// return an unmodifiable snapshot to avoid ConcurrentModificationException
		return Collections.unmodifiableList( new ArrayList( peerMap.keySet() ) );
	}

	/**
	 * Sets the minimum length of time since the last heartbeat packet
	 * after which a peer will automatically be counted as offline.
	 * @param heartbeatTimeout Time to wait for a hearbeat packet from a peer.
	 */
	public void setHeartbeatTimeout( long heartbeatTimeout ) {
		this.heartbeatTimeout = heartbeatTimeout;
	}

	/**
	 * Starts up the broadcast thread. Does nothing if already active.
	 */
	public synchronized void start() {
		if ( thread == null ) {
			peerMap.clear();
			localPeerMap.clear();
			try {
				setupBytes();
				online = true;
				openSocket();
				sendPacket( broadcastAddress, DEFAULT_BROADCAST_PORT );
			} catch ( SocketException e ) {
				online = false;
				sendPacket( broadcastAddress, DEFAULT_BROADCAST_PORT );
				if ( socket != null ) {
					socket.close();
					socket = null;
				}
			}
			if ( online ) {
				thread = new Thread( threadGroup, this );
				thread.start();
			}
			Thread.yield();
		}
	}

	/**
	 * Shuts down the broadcast thread by interrupting it.
	 * Does nothing if not active.
	 */
	public synchronized void stop() {
		if ( thread == null ) {
			return;
		}
		online = false;
		// send an offline broadcast
		sendPacket( broadcastAddress, DEFAULT_BROADCAST_PORT );
		// also send to local host
		try {
			sendPacket( localAddress, socket.getLocalPort() );
		} catch ( NullPointerException e ) {
		};
		if ( myPeerOfflineBytes != NO_BYTES ) {
			reflectPacket( myPeerOfflineBytes, myPeerOfflineBytes.length );
		}
		// close the socket, which will interrupt the other thread
		synchronized ( socketMutex ) {
			if ( socket != null ) {
				socket.close();
				socket = null;
			}
		}
		// join the thread
		try {
			thread.interrupt();
			thread.join( 5000 );
		} catch ( InterruptedException e ) {
		}
		if ( thread.isAlive() ) {
			thread.interrupt();
			// stay in synch with the thread
			// stop, but assume the worst: it won't die
			Thread.yield();
		}
		thread = null;
	}

	/**
	 * Returns true if broadcast discovery is online, false otherwise.
	 * This does NOT mean a client is online.  Will return true every
	 * time after start is called until stop is called.
	 * @return True if broadcast discovery, false otherwise.
	 */
	public synchronized boolean isOnline() {
		return online;
	}

	/** 
	 * Will send out a message to signal presence.  Typically, a client
	 * would call this function every so often to guarantee that it
	 * remained on every other clients radar.
	 */
	public void broadcast() {
		if ( online ) {
			sendPacket( broadcastAddress, DEFAULT_BROADCAST_PORT );
		}
	}

	/**
	 * Opens the proper socket, either the default after it is available
	 * or a new random port one.
	 * @throws SocketException Neither default nor random port is available.
	 */
	private void openSocket() throws SocketException {
		synchronized ( socketMutex ) {
			// return if open on default port
			if ( socket != null &&
					socket.getLocalPort() == DEFAULT_BROADCAST_PORT ) {
				return;
			}
			// else try the default port
			DatagramSocket tempSocket = null;
			try {
				tempSocket = new DatagramSocket( DEFAULT_BROADCAST_PORT );
			} catch ( Exception e ) {
			}
			// if not available, exit if have a socket already
			if ( tempSocket == null ) {
				if ( socket != null ) {
					return;
				}
				// else open a random local one
				tempSocket = new DatagramSocket( 0, localAddress );
			}
			// if this point is reached, a socket was found
			// close the old socket and update to the new one
			if ( socket != null ) {
				socket.close();
			}
			socket = tempSocket;
		}
	}

	/**
	 * Reflects a packet to all similar applications running on the localhost.
	 */
	private void reflectPacket( byte[] data, int length ) {
		DatagramPacket tempPacket;
		Integer currentPort;
		synchronized ( localPeerMap ) {
			Iterator thoseLocalPorts = localPeerMap.values().iterator();
			while ( thoseLocalPorts.hasNext() ) {
				try {
					// get the next port
					currentPort = (Integer) thoseLocalPorts.next();
					// create the packet
					tempPacket = new DatagramPacket( data, length, localAddress,
							currentPort.intValue() );
					// send the packet
					synchronized ( socketMutex ) {
						socket.send( tempPacket );
					}
				} catch ( Exception e ) {
					// ignore failed sends
				}
			}
		}
	}

	/**
	 * Sends a packet out.  Packet is based on whether the broadcast
	 * thread is currently running or not.  Sends it to the given
	 * address using the current socket.
	 * @param address Address to send too.
	 * @param port Port to send to.
	 */
	private void sendPacket( InetAddress address, int port ) {
		byte[] packetBytes;
		if ( online ) {
			packetBytes = myPeerOnlineBytes;
		} else {
			packetBytes = myPeerOfflineBytes;
		}
		if ( packetBytes == NO_BYTES ) {
			return;
		}
		try {
			DatagramPacket outgoingPacket =
					new DatagramPacket( packetBytes, packetBytes.length, address,
					port );
			synchronized ( socketMutex ) {
				socket.send( outgoingPacket );
			}
		} catch ( Exception e ) {
			// bury exception, send nothing
		}
	}

	/**
	 * Adds a peer to the list of knows peers.
	 * @param peer New peer to be listed.
	 */
	private void addPeer( PeerInterface peer ) {
		peerMap.put( peer, new Long( System.currentTimeMillis() ) );
	}

	/**
	 * Adds a peer to the list of knows peers and updates the local peers map.
	 * @param peer New peer to be listed.
	 * @param port New local peer to be listed.
	 */
	private void addLocalPeer( PeerInterface peer, int port ) {
		peerMap.put( peer, new Long( System.currentTimeMillis() ) );
		localPeerMap.put( peer, new Integer( port ) );
	}

	/**
	 * Removes a peer from the list of peers.
	 * @param peer Peer to remove from list.
	 */
	private void removePeer( PeerInterface peer ) {
		peerMap.remove( peer );
		localPeerMap.remove( peer );
	}

	/**
	 * Will remove the peers that haven't been heard from recently.
	 */
	private void timeoutPeers() {
		synchronized ( peerMap ) {
			long currentTime = System.currentTimeMillis();
			long cutOffTime = currentTime - heartbeatTimeout;
			Iterator potentialTimeouts = peerMap.keySet().iterator();
			Object currentPeer;
			while ( potentialTimeouts.hasNext() ) {
				currentPeer = potentialTimeouts.next();
				if ( ( (Long) peerMap.get( currentPeer ) ).longValue() <
						cutOffTime ) {
					potentialTimeouts.remove();
					localPeerMap.remove( currentPeer );
				}
			}
		}
	}

	/**
	 * Sets up myPeerOnlineBytes and myPeerOfflineBytes to the latest serialisations
	 * of myPeerStub.
	 */
	private synchronized void setupBytes() {
		// assume a valid peer, NO_BYTES otherwise
		// get the remote reference
		try {
			myPeerStub = (PeerInterface) RemoteObject.toStub( myPeer );
		} catch ( NoSuchObjectException e ) {
			// cannot get remote reference for myPeer
			myPeerOnlineBytes = NO_BYTES;
			myPeerOfflineBytes = NO_BYTES;
			return;
		}
		try {
			// setup online bytes
			outputStream.reset();
			outputStream.writeObject( myPeerStub );
			outputStream.writeBoolean( true );
			outputStream.flush();
			myPeerOnlineBytes = new byte[ byteArrayStream.toByteArray().length ];
			System.arraycopy( byteArrayStream.toByteArray(), 0,
					myPeerOnlineBytes, 0,
					byteArrayStream.toByteArray().length );
			// setup offline bytes
			outputStream.reset();
			outputStream.writeObject( myPeerStub );
			outputStream.writeBoolean( false );
			outputStream.flush();
			myPeerOfflineBytes = new byte[ byteArrayStream.toByteArray().length ];
			System.arraycopy( byteArrayStream.toByteArray(), 0,
					myPeerOfflineBytes, 0,
					byteArrayStream.toByteArray().length );
		} catch ( IOException e ) {
			// on IO error, set bytes to NO_BYTES
			myPeerOnlineBytes = NO_BYTES;
			myPeerOfflineBytes = NO_BYTES;
		}
	}

	/**
	 * Executes this class.
	 */
	public static void main( String[] args ) {
		if ( args.length != 4 ) {
			System.out.println( "Usage: java dali.networking.BroadcastDiscovery\n" +
					"         <broadcastwait> <listingwait> <heartbeattimeout> " +
					"<timetorun>\n" );
			System.exit( 1 );
		}
		// get the sleep amount
		long broadcastWait = Long.parseLong( args[ 0 ] );
		long listWait = Long.parseLong( args[ 1 ] );
		long heartbeat = Long.parseLong( args[ 2 ] );
		long runningTime = Long.parseLong( args[ 3 ] );
		long startingTime = 0;
		List onlinePeerList;
		long timeToSleep;
		long lastBroadcast = 0;
		long lastList = 0;
		// instantiate the new BroadcastDiscovery
		try {
			Peer me = new Peer();
			BroadcastDiscovery postOffice = new BroadcastDiscovery( me );
			try {
				UnicastRemoteObject.exportObject( me, 0 );
			} catch ( Exception e ) {
			}
			;
			Random randomer = new Random();
			postOffice.setHeartbeatTimeout( heartbeat );
			startingTime = System.currentTimeMillis();
			// main thread loop
			System.out.println( new Date() + ": Going Online" );
			postOffice.start();
			lastBroadcast = System.currentTimeMillis();
			try {
				System.out.println( new Date() + ": Online (My Port = "
						+ postOffice.socket.getLocalPort() + ")" );
			} catch ( Exception e ) {
				System.out.println( new Date() + ": Online (No Port)" );
			}
			while ( startingTime + runningTime > System.currentTimeMillis() ) {
				// whether to go online or offline
				if ( !postOffice.isOnline() && randomer.nextInt( 10 ) < 3 ) {
					System.out.println( new Date() + ": Going Online" );
					postOffice.start();
					lastBroadcast = System.currentTimeMillis();
					try {
						System.out.println( new Date() + ": Online (My Port = "
								+ postOffice.socket.getLocalPort() + ")" );
					} catch ( Exception e ) {
						System.out.println( new Date() + ": Online (No Port)" );
					}
				} else if ( postOffice.isOnline() && randomer.nextInt( 10 ) < 1 ) {
					System.out.println( new Date() + ": Going Offline" );
					postOffice.stop();
					lastBroadcast = System.currentTimeMillis();
					lastList = System.currentTimeMillis();
					System.out.println( new Date() + ": Offline" );
				} else if ( postOffice.isOnline() ) {
					// whether to broadcast
					if ( lastBroadcast + broadcastWait <
							System.currentTimeMillis() ) {
						postOffice.broadcast();
						lastBroadcast = System.currentTimeMillis();
						try {
							System.out.println( new Date() +
									": Broadcast Sent (My Port = "
									+ postOffice.socket.getLocalPort() + ")" );
						} catch ( Exception e ) {
							System.out.println( new Date() +
									": Broadcast Sent (No Port)" );
						}
					}
					// whether to list the peers
					if ( lastList + listWait <
							System.currentTimeMillis() ) {
						onlinePeerList = postOffice.getPeerList();
						lastList = System.currentTimeMillis();
						if ( onlinePeerList.size() > 0 ) {
							System.out.println( new Date() + ": " +
									onlinePeerList.size() + " Online Peers:" );
						} else {
							System.out.println( new Date() +
									": No Online Peers" );
						}
						for ( int i = 0; i < onlinePeerList.size(); i++ ) {
							System.out.println( "\t" + onlinePeerList.get( i ) );
						}
					}
				}
				// determine how long to sleep until
				if ( lastBroadcast + broadcastWait <
						lastList + listWait ) {
					timeToSleep = lastBroadcast + broadcastWait -
							System.currentTimeMillis();
				} else {
					timeToSleep = lastList + listWait -
							System.currentTimeMillis();
				}
				if ( timeToSleep > 0 ) {
					try {
						Thread.sleep( timeToSleep + 10 );
					} catch ( InterruptedException e ) {
					}
				}
			} // end of outer while loop
			System.out.println( new Date() + ": Stopping the thread..." );
			postOffice.stop();
			System.out.println( new Date() +
					": Thread stopped. Execution complete." );
			UnicastRemoteObject.unexportObject( me, true );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return;
	}
}
