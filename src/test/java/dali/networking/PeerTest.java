/*
 * Exercises Peer against the account server that LocalServer runs in a child JVM: registering,
 * being listed while online and unlisted after going offline. Other tests start child JVMs with
 * LocalServer.java. The receiving peer is this class's own main, which the sender reaches through
 * the UID printed on the child's first output line. PeerExerciser and a second BroadcastDiscovery
 * are judged by their printed output. The last test sends a datagram holding an object that is not
 * a peer stub to a BroadcastDiscovery listener and checks that the object was never deserialized.
 */
package dali.networking;

import static org.junit.Assert.*;

import dali.io.ReusableObjectOutputStream;
import dali.prefs.PeerData;
import dali.server.LocalServer;
import dali.server.ServerInterface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import soba.alife.SobaEntity;

/** Peers online through the local account server, fish migration, PeerExerciser, BroadcastDiscovery. */
public class PeerTest {

	static Peer peer(String nickname) throws Exception {
		PeerData data = LocalServer.peerData();
		data.setMinHeartbeatDelay(200);
		data.getUserInfo().setNickname(nickname);
		data.getUserInfo().setPassword("pw");
		Peer peer = new Peer(data);
		// A failed registration fails the calling test here rather than later, at goOnline.
		assertTrue(peer.registerUser());
		return peer;
	}

	/**
	 * Asks the server directly, not through a Peer, whether this one UID is online; the set holds
	 * PeerAddress entries.
	 */
	static Set online(int uid) throws Exception {
		return LocalServer.server().getOnlineClients(new HashSet(Collections.singleton(new Integer(uid))),
			10, false, "test");
	}

	@Test
	public void goOnlineAndOffline() throws Exception {
		Peer peer = peer("online");
		int uid = peer.getPeerData().getUserInfo().getUID();
		assertTrue(peer.goOnline());
		Set listed = online(uid);
		assertEquals(1, listed.size());
		PeerAddress address = (PeerAddress) listed.iterator().next();
		// The listed address is looked up over RMI, and the remote peer behind it must report the
		// same UID, so the listing points at this very peer.
		assertEquals(uid, ((PeerInterface) Naming.lookup(address.getLookupString())).getUserInfo().getUID());
		peer.goOffline();
		assertTrue(online(uid).isEmpty());
	}

	/** Whether pe holds the fish with the given rendering data. */
	static boolean fish(PackagedEntity pe, String data) {
		return pe != null && pe.getEntity() instanceof SobaEntity
			&& data.equals(((SobaEntity) pe.getEntity()).getRenderingData());
	}

	/**
	 * The receiving peer of fishMigratesToAPeerInAnotherJvm: prints its UID, waits for the fish
	 * args[0] (other fish are let be), then prints its creator's UID and the sender its event names.
	 */
	public static void main(final String[] args) throws Exception {
		Peer peer = peer("receiver");
		// A one-element array lets the anonymous listener hand the sender's nickname to the main
		// thread.
		final String[] from = new String[1];
		peer.addPeerListener(new PeerListener() {
			public void entitySent(PeerEvent e) {}
			public void entityReceived(PeerEvent e) {
				if (fish(e.getPackagedEntity(), args[0]))
					from[0] = e.getUserInfo().getNickname();
			}
		});
		peer.goOnline();
		System.out.println("uid " + peer.getPeerData().getUserInfo().getUID());
		PackagedEntity pe = null;
		// Polls every 100 ms until the fish is in hand and the listener has named its sender, or
		// 30 seconds pass; once the fish is held no more entities are taken, and any other entity
		// received is dropped.
		for (long end = System.currentTimeMillis() + 30000; (!fish(pe, args[0]) || from[0] == null)
				&& System.currentTimeMillis() < end; Thread.sleep(100))
			if (!fish(pe, args[0]))
				pe = peer.receivePackagedEntity();
		// The line reads received, the creator's UID, from, and the nickname, or received null if
		// the wait ran out.
		System.out.println("received " + (fish(pe, args[0]) ? pe.getCreator().getUID() + " from " + from[0] : null));
		peer.goOffline();
		System.exit(0);
	}

	@Test(timeout = 60000)
	public void fishMigratesToAPeerInAnotherJvm() throws Exception {
		SobaEntity fish = new SobaEntity(0);
		// The nanoTime tag tells this fish apart from any other the receiver might get.
		fish.setRenderingData("fish " + System.nanoTime());
		LocalServer.port();
		Process receiver = LocalServer.java(PeerTest.class, (String) fish.getRenderingData()).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(receiver.getInputStream()));
			String line = out.readLine();
			assertTrue(line, line.startsWith("uid "));
			Peer sender = peer("sender");
			// The receiver's UID, parsed from its uid line, goes into the sender's UID set before
			// the sender goes online.
			sender.getPeerData().getUIDSet().add(Integer.valueOf(line.substring(4)));
			assertTrue(sender.goOnline());
			sender.sendEntity(fish);
			// The creator UID must be the sender's own, and the listener must have named the
			// sender by its nickname.
			assertEquals("received " + sender.getPeerData().getUserInfo().getUID() + " from sender", out.readLine());
			sender.goOffline();
		} finally {
			// Ends the child even when an assertion failed or it is still waiting.
			receiver.destroy();
		}
	}

	@Test(timeout = 60000)
	public void peerExerciserRunsWithItsExampleProperties() throws Exception {
		File props = File.createTempFile("exerciser", ".props");
		props.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("config/exerciser.props").toPath()));
		// Only the rmiPort and duration lines of the shipped example are replaced; (?m) makes ^
		// and $ match at each line, so the other lines stay as shipped.
		Files.write(props.toPath(), text.replaceAll("(?m)^rmiPort=.*$", "rmiPort=" + LocalServer.port())
			.replaceAll("(?m)^duration=.*$", "duration=3000").getBytes());
		Process p = LocalServer.java(PeerExerciser.class, props.getPath()).redirectErrorStream(true).start();
		// readAllBytes returns only when the merged output stream closes, so this waits for the
		// exerciser to finish, within the 60-second timeout.
		String log = new String(p.getInputStream().readAllBytes());
		assertTrue(log, log.contains("User Registered Successfully") && log.contains(": Online")
			&& log.contains("Run Complete"));
	}

	@Test(timeout = 60000)
	public void broadcastDiscoveryFindsAnotherOnLoopback() throws Exception {
		Process other = LocalServer.java(BroadcastDiscovery.class, "100", "200", "2000", "5000").start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			// Output is captured because the outcome is judged only by what main prints.
			System.setOut(new PrintStream(log, true));
			BroadcastDiscovery.main(new String[] { "100", "200", "2000", "3000" });
		} finally {
			System.setOut(stdout);
			other.destroy();
		}
		assertTrue(log.toString(), log.toString().contains("Online Peers:")
			&& log.toString().contains("Execution complete."));
	}

	/** Counts the times a broadcast listener builds one. */
	static class NotAPeer implements Serializable {
		/**
		 * volatile because readObject would run on the listener's thread while the test thread
		 * reads the count.
		 */
		static volatile int built;
		private void readObject(ObjectInputStream in) {
			built++;
		}
	}

	@Test(timeout = 60000)
	public void broadcastDiscoveryBuildsNothingButPeerStubs() throws Exception {
		Peer me = new Peer();
		UnicastRemoteObject.exportObject(me, 0);
		BroadcastDiscovery listener = new BroadcastDiscovery(me);
		listener.start();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ReusableObjectOutputStream out = ReusableObjectOutputStream.getStream(bytes);
		// The packet holds a NotAPeer and then a boolean; if the listener deserialized the object,
		// readObject would raise the count above zero.
		out.writeObject(new NotAPeer());
		out.writeBoolean(true);
		out.flush();
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), listener.localAddress,
				listener.socket.getLocalPort()));
		}
		// The one-second wait gives the listener thread time to receive and handle the packet
		// before it is stopped.
		Thread.sleep(1000);
		listener.stop();
		UnicastRemoteObject.unexportObject(me, true);
		assertEquals(0, NotAPeer.built);
	}
}
