package dali.server;

import dali.prefs.PeerData;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: one account server per test JVM, run as "java dali.server.Server" in a child
 * JVM from config/server.props with rmiPort set to a free port (MariaDB from config/setup-db).
 */
public class LocalServer {

	public static final String NAME = "DALiServer";

	private static int port;

	/** Starts the server on first use and returns its RMI registry port on 127.0.0.1. */
	public static synchronized int port() throws Exception {
		if (port == 0) {
			int free;
			try (ServerSocket s = new ServerSocket(0)) {
				free = s.getLocalPort();
			}
			File props = File.createTempFile("server", ".props");
			File log = File.createTempFile("server", ".log");
			props.deleteOnExit();
			log.deleteOnExit();
			String text = new String(Files.readAllBytes(new File("config/server.props").toPath()));
			Files.write(props.toPath(), text.replaceAll("(?m)^rmiPort=.*$", "rmiPort=" + free).getBytes());
			Process p = java(Server.class, props.getPath()).redirectErrorStream(true)
				.redirectOutput(log).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
				String out = new String(Files.readAllBytes(log.toPath()));
				if (out.contains("Server running"))
					break;
				if (!p.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("account server did not start:\n" + out);
			}
			port = free;
		}
		return port;
	}

	/** The running server, looked up as a client does. */
	public static ServerInterface server() throws Exception {
		return (ServerInterface) LocateRegistry.getRegistry("127.0.0.1", port()).lookup(NAME);
	}

	/** PeerData aimed at the running server; broadcast and random peer listing are off. */
	public static PeerData peerData() throws Exception {
		PeerData data = new PeerData();
		data.setServerRMIHost("127.0.0.1");
		data.setServerRMIPort(port());
		data.setBroadcastEnabled(false);
		data.setRandomPeerListingEnabled(false);
		return data;
	}

	/** A "java" command for the given main class, with this JVM's class path and loopback settings. */
	public static ProcessBuilder java(Class main, String... args) {
		List cmd = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"--add-exports", "java.desktop/sun.awt=ALL-UNNAMED",
			"--add-exports", "java.desktop/sun.awt.X11=ALL-UNNAMED",
			"-Ddali.BroadcastAddress=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1",
			"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectError(Redirect.INHERIT);
	}
}
