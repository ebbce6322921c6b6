/*
 * Drives one peer through a timed, random workload whose settings come from a properties file.
 * User and network values fill an AuthenticatedUserInfo and a PeerData, a Peer is built from them,
 * the user is registered and the peer goes online. Until the configured duration runs out, each
 * pass draws a random action that may switch the online state, move a received entity into a local
 * stasis list, or send either a new SobaEntity or the oldest entity in stasis. Queue sizes and
 * send/receive counts are printed about every five seconds, and the peer goes offline when the
 * loop ends.
 */
package dali.networking;

import dali.GDebug;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.PeerData;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import soba.alife.SobaEntity;

/**
 * A simple skeleton illustrating the process of a peer running.
 * Peers use the Peer class to communicate with the rest of the network. Events are run serially,
 * and if the action should not take place we don't do it but we sleep for a fixed amount of time.
 */

public class PeerExerciser
{
    /**
     * Expects exactly one argument, the path of the properties file; any other argument count
     * prints the usage line and exits with status 1.
     */
    public static void main( String[] args )
	{
	    if( args.length != 1 )
		{
		    System.out.println( "Usage: java dali.networking.Peer <properties-filename>\n" );
		    System.exit( 1 );
		}

	    GDebug.getDebug().setLevel( 1 );
	    GDebug.getDebug().removeCategory( "MONITORS" );
	    GDebug.getDebug().removeCategory( "THREADS" );

	    // We want to read the properties file:
	    Properties props = new Properties();
	    System.out.println( "Reading properties file." );
	    // The try-with-resources statement closes the stream whether or not load succeeds. A read
	    // failure ends the process, because every later setting comes from these properties.
	    try( FileInputStream propsIn = new FileInputStream( args[0] ) )
		{
		    props.load
			( propsIn );
		} 
	    catch( IOException e )
		{
		    System.out.println( "Exception while loading properties file." );
		    e.printStackTrace();
		    System.exit( 1 );
		}

	    // Next, we load up our user properties.
	    AuthenticatedUserInfo userInfo = new AuthenticatedUserInfo();
	    // Integer.parseInt throws NumberFormatException when uid is absent or not numeric. The
	    // string fields may be absent and are then passed on as null.
	    userInfo.setUID( Integer.parseInt( props.getProperty("uid") ) );
	    userInfo.setPassword( props.getProperty("password") );
	    userInfo.setEmail( props.getProperty("email") );
	    userInfo.setNickname( props.getProperty("nickname") );
	    userInfo.setLastName( props.getProperty("lastname") );
	    userInfo.setFirstName( props.getProperty("firstname") );
	    userInfo.setCity( props.getProperty("city") );
	    userInfo.setState( props.getProperty("state") );
	    userInfo.setCountry( props.getProperty("country") );
	    userInfo.setURL( props.getProperty("url") );
	    userInfo.setPhone( props.getProperty("phone") );
	    userInfo.setAbout( props.getProperty("about") );
	    
	    // duration is in milliseconds because the loop adds it to the start time from
	    // System.currentTimeMillis(); for example, 60000 gives a run of about one minute.
	    int duration = Integer.parseInt( props.getProperty("duration") );

	    // Then the network and run parameters.
	    int historyElements;
	    int numberOfPeers;
	    String strNetworking;
	    boolean networkEnabled;
	    String strBroadcast;
	    boolean broadcastEnabled;
	    int rmiPort;
	    String rmiHost;
	    String rmiName;
	    long broadcastHeartbeatTimeout;
	    long minHeartbeatDelay;
	    long maxHeartbeatDelay;
	    long sleepTime;
	    int maxCreation;
	    
	    rmiPort = Integer.parseInt( props.getProperty("rmiPort") );
	    rmiHost = props.getProperty("rmiHost");
	    rmiName = props.getProperty("rmiName");
	    historyElements = Integer.parseInt( props.getProperty("historyElements") );
	    numberOfPeers = Integer.parseInt( props.getProperty("numberOfPeers") );
	    strBroadcast = props.getProperty("broadcastEnabled");
	    // Only the exact lowercase string "true" enables the setting, so values such as "TRUE" or
	    // "yes" leave it off; networkEnabled below is parsed the same way.
	    if( strBroadcast.equals("true") )
		broadcastEnabled = true;
	    else
		broadcastEnabled = false;
	    strNetworking = props.getProperty("networkEnabled");
	    if( strNetworking.equals("true") )
		networkEnabled = true;
	    else 
		networkEnabled = false;
	    // The broadcast timeout is stored under the key broadcastHBT. minHeartbeatDelay is also
	    // reused by the run loop to space out online and offline transitions.
	    broadcastHeartbeatTimeout = Long.parseLong( props.getProperty("broadcastHBT") );
	    minHeartbeatDelay = Long.parseLong( props.getProperty("minHeartbeatDelay") );
	    maxHeartbeatDelay = Long.parseLong( props.getProperty("maxHeartbeatDelay") );
	    sleepTime = Long.parseLong( props.getProperty("sleepTime") );
	    maxCreation = Integer.parseInt( props.getProperty("maxCreation") );

	    // PeerData carries both the network settings and the user info into the Peer constructor,
	    // and the loop later reads the queues through peer.getPeerData().
	    PeerData peerData = new PeerData();
	    peerData.setBroadcastEnabled( broadcastEnabled );
	    peerData.setBroadcastHeartbeatTimeout( broadcastHeartbeatTimeout );
	    peerData.setMinHeartbeatDelay( minHeartbeatDelay );
	    peerData.setMaxHeartbeatDelay( maxHeartbeatDelay );
	    peerData.setHistoryElements( historyElements );
	    peerData.setNetworkEnabled( networkEnabled );
	    peerData.setNumberOfPeers( numberOfPeers );
	    peerData.setServerRMIHost( rmiHost );
	    peerData.setServerRMIPort( rmiPort );
	    peerData.setServerRMIName( rmiName );
	    peerData.setUserInfo( userInfo );
	   
	    Peer peer = null;
	    System.out.println( (new Date()) + ": " + "Peer Starting Up" );
	    try
		{
		    // A construction failure ends the process, so peer is non-null for the rest of main.
		    peer = new Peer( peerData );
		} 
	    catch(Exception e)
		{
		    e.printStackTrace();
		    System.exit(1);
		}


	    Random rnd = new Random();
	    System.out.println( (new Date()) + ": " + "Networking/Broadcast " + networkEnabled + "/" + broadcastEnabled );

	    // Register the user with the server.
	    System.out.println( (new Date()) + ": " + "Registering User" );
	    try
		{
		    // A false result is only reported and the run goes on; only an exception exits.
		    boolean registered = peer.registerUser();
		    System.out.print( (new Date()) );
		    if( registered )
			System.out.println(": User Registered Successfully, UID " + 
					   peerData.getUserInfo().getUID() );
		    else
			System.out.println(": User Registration Unsuccessful");
		} 
	    catch( Exception e )
		{
		    System.out.println( (new Date()) + ": " + "Exception while registering user: " );
		    e.printStackTrace();
		    System.exit( 1 );
		}

	    System.out.println( (new Date()) + ": " + "Running as " + peerData.getUserInfo() );
	    // Adds the UIDs just below and just above this user's UID to the peer's UID set; with UID
	    // 10, the values 9 and 11 are added.
	    peerData.getUIDSet().add( new Integer( peerData.getUserInfo().getUID() - 1 ) );
	    peerData.getUIDSet().add( new Integer( peerData.getUserInfo().getUID() + 1 ) );
	    
	    // now the run begins.
	    System.err.println( (new Date()) + ": " + "Beginning Run" );
	    // startRun marks the start of the timed window that the while condition measures against.
	    long startRun = System.currentTimeMillis();

	    // First, we go online before entering the run loop.
	    System.err.println( (new Date()) + ": " + "Going online" );
	    // Unlike registration, a failure here is not fatal, because the loop can try to go online
	    // again later.
	    try
		{
		    boolean bsuccess = peer.goOnline();
		    System.err.print( (new Date()));
		    if( bsuccess )
			System.err.println( ": Online");
		    else
			System.err.println( ": Unable to go online");
		}
	    catch( Exception e )
		{
		    System.err.println( (new Date()) + ": " + "Exception while going online:" );
		    e.printStackTrace();
		}

	    // lastOnline records the time of the last online or offline attempt, and both transitions
	    // in the loop need a minimum gap since then.
	    long lastOnline = System.currentTimeMillis();
	    long lastReport = 0;
	    long sentEntities = 0;
	    long receivedEntities = 0;
	    int createdEntities = 0;

	    // stasis holds received PackagedEntity objects in arrival order until they are sent on. It
	    // is a raw List, which is why the removed entry is cast.
	    List stasis = new ArrayList();
	    while( (startRun + duration) > System.currentTimeMillis() )
		{
		    // First, pick a random action to take:
		    int action = rnd.nextInt(15);
		    // nextInt(15) yields 0 to 14. Actions 0 to 4 go online only when offline and more than
		    // 5*minHeartbeatDelay has passed, for example 5000 ms with a delay of 1000. If that
		    // guard fails, no later branch matches these actions, so the pass only reports and
		    // sleeps.
		    if( action < 5 &&			                            // we should be online
			!peer.isOnline() && ( 
					 (lastOnline + 5*minHeartbeatDelay) < 
					 System.currentTimeMillis() ) )
			{
			    System.err.println( (new Date()) + ": " + "Going online" );
			    try
				{
				    boolean bsuccess = peer.goOnline();
				    System.out.print( (new Date()) );
				    if( bsuccess )
					System.err.println( ": Online");
				    else
					System.err.println( ": Unable to go online");
				} 
			    catch( Exception e )
				{
				    System.err.println( (new Date()) + ": " + "Exception while going online: " );
				    e.printStackTrace();
				}
			    // Updated even when going online failed, so the next attempt again waits for the
			    // full gap.
			    lastOnline = System.currentTimeMillis();
			}
		    else if( ( ( action == 5 ) || ( action == 6 ) ) &&	            // we should be offline
			     !(!peer.isOnline()) &&	                            // make sure we're online
			     ( ( lastOnline + 20*minHeartbeatDelay ) < 
				System.currentTimeMillis() ) )	
			{
			    // Actions 5 and 6 reach this branch only while online and after more than
			    // 20*minHeartbeatDelay, for example 20000 ms with a delay of 1000.
			    System.err.println( (new Date()) + ": " + "Going offline" );
			    try
				{
				    peer.goOffline();
				    System.err.println( (new Date()) + ": " + "Offline");
				} 
			    catch( Exception e )
				{
				    System.out.println( (new Date()) + ": " + "Exception while going offline: " );
				    e.printStackTrace();
				}
			    lastOnline = System.currentTimeMillis();
			}
		    else if( ( ( action >= 7 ) && ( action < 12 ) ) &&	            // first, we should check our mail
			     (peer.getPeerData().getIncomingQueue().size() > 0) )	// if there's something sitting there
			{
			    // Actions 7 to 11 reach this branch only when the incoming queue is non-empty, so
			    // there is always something to receive. Each received entity is counted and kept
			    // in stasis.
			    PackagedEntity pe = peer.receivePackagedEntity();
			    System.out.println( (new Date()) + ": Received entity: \n" + pe );
			    receivedEntities++;
			    stasis.add( pe );
			}
		    else if( action >= 12 )						   
			{
			    // lets send entities!
			    if( stasis.isEmpty() && ( createdEntities < maxCreation ) )
				{
				    // Actions 12 to 14 create a new SobaEntity(0) only while stasis is empty and
				    // fewer than maxCreation entities exist; otherwise they forward a stored
				    // entity. With stasis empty and the cap reached, nothing is sent.
				    System.out.println( (new Date()) + ": " + "Creating and sending an entity" );
				    peer.sendEntity( new SobaEntity(0) );
				    createdEntities++;
				    sentEntities++;
				}
			    else if( !stasis.isEmpty() )
				{ 
				    System.out.println( (new Date()) + ": " + "Sending an existing entity" );
				    // remove(0) takes the oldest entry, so entities leave stasis first in, first
				    // out.
				    peer.sendPackagedEntity( (PackagedEntity) stasis.remove(0) );
				    sentEntities++;
				}
			}

		    // lastReport starts at 0, so the first pass reports at once and later passes report at
		    // most every 5000 ms. Because the check comes after the action, a report can lag by up
		    // to one sleepTime.
		    if( (lastReport+5000) < System.currentTimeMillis() )
			{
			    lastReport = System.currentTimeMillis();
			    System.err.println( (new Date()) + ": " + 
						peer.getPeerData().getOutgoingQueue().size() +
						"/" +
						peer.getPeerData().getIncomingQueue().size() +
						"/" +
						stasis.size() +
						" entities in outqueue/inqueue/stasis" );
			    System.err.println( (new Date()) + ": " + 
						sentEntities +
						"/" +
						receivedEntities +
						" entities sent/received" );
			}	    

		    // finally, we wait for the rest of the sleep time
		    long tooWait = sleepTime;
		    // Sleeps until sleepTime has passed since start, recomputing the remainder after each
		    // wake. An interrupt therefore shortens only one Thread.sleep call, not the whole
		    // pause, and a sleepTime of 0 or less skips the wait.
		    long start = System.currentTimeMillis();
		    while( tooWait > 0 )
			{
			    try
				{
				    Thread.sleep( tooWait );
				}
			    catch( InterruptedException e )
				{
				}
			    tooWait = (start+sleepTime) - System.currentTimeMillis();
			}
		}

	    // Runs once the duration has passed. An exception here is printed, and the final message
	    // still follows.
	    System.out.println( (new Date()) + ": " + "Going offline" );
	    try
		{
		    peer.goOffline();
		    System.out.println( (new Date()) + ": " + "Offline");
		} 
	    catch( Exception e )
		{
		    System.out.println( (new Date()) + ": " + "Exception while going offline: " );
		    e.printStackTrace();
		}
				    
				    
	    System.out.println( (new Date()) + ": " + "Run Complete\n" );
	}   
}
