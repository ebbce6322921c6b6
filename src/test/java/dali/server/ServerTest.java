/*
 * Checks account operations on the server that LocalServer starts: the registry binding,
 * registration, lookup and reimport by UID, password change, and search by email and name.
 * Accounts are made through Peer with PeerData from LocalServer, and all of them take the nickname
 * RUN, so a run's searches find only its own rows in the shared database.
 */
package dali.server;

import static org.junit.Assert.*;

import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.networking.Peer;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.PeerData;
import dali.prefs.UserInfo;

import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

/** The account server over RMI against MariaDB, reached through Peer as the program does. */
public class ServerTest {

	/** Unique to this run, so runs sharing the database don't see each other's accounts. */
	static final String RUN = "t" + System.nanoTime();

	/**
	 * Builds a Peer without registering it; callers passing empty fields use it only for queries,
	 * or set its UserInfo later.
	 */
	static Peer peer(String email, String first, String last, String password) throws Exception {
		PeerData data = LocalServer.peerData();
		AuthenticatedUserInfo info = data.getUserInfo();
		info.setEmail(email);
		info.setFirstName(first);
		info.setLastName(last);
		info.setNickname(RUN);
		info.setPassword(password);
		return new Peer(data);
	}

	static int register(String email, String first, String last, String password) throws Exception {
		Peer peer = peer(email, first, last, password);
		assertTrue(peer.registerUser());
		return peer.getPeerData().getUserInfo().getUID();
	}

	@Test
	public void startRegistersName() throws Exception {
		String[] names = LocateRegistry.getRegistry("127.0.0.1", LocalServer.port()).list();
		assertTrue(Arrays.asList(names).contains(LocalServer.NAME));
	}

	@Test
	public void registerGivesNewAccountsTheirOwnUid() throws Exception {
		int a = register(RUN + "@reg.test", "Ann", "Reg", "pw");
		// The same details twice still give two accounts, so registration does not merge on email.
		int b = register(RUN + "@reg.test", "Ann", "Reg", "pw");
		assertTrue(a > 0 && b > 0 && a != b);
		// The stored email is read back through the server itself.
		assertEquals(RUN + "@reg.test", LocalServer.server().queryDatabaseByUID(a).getEmail());
	}

	@Test
	public void importQueriesByUidThenRegistersWithPassword() throws Exception {
		int uid = register(RUN + "@imp.test", "Ian", "Imp", "secret");
		// A blank peer imports the account: it queries by UID, then registers with the found
		// details and the password, and must end with the same UID.
		Peer peer = peer("", "", "", "");
		UserInfo found = peer.queryDatabaseByUID(uid);
		peer.getPeerData().setUserInfo(new AuthenticatedUserInfo(found, "secret"));
		assertTrue(peer.registerUser());
		assertEquals(uid, peer.getPeerData().getUserInfo().getUID());

		try {
			// A UID never issued, the largest int, must be reported with InvalidUIDException.
			peer.queryDatabaseByUID(Integer.MAX_VALUE);
			fail("unknown uid found");
		} catch (InvalidUIDException e) {}
	}

	@Test
	public void changePasswordNeedsTheOldPassword() throws Exception {
		Peer peer = peer(RUN + "@pw.test", "Pat", "Pw", "old");
		peer.registerUser();
		int uid = peer.getPeerData().getUserInfo().getUID();
		try {
			// Called directly on the server, a wrong old password is refused, and the password
			// stays old.
			LocalServer.server().changePassword(uid, "wrong", "new");
			fail("changed with a wrong old password");
		} catch (InvalidPasswordException e) {}
		// Peer.changePassword supplies the old password itself; the server call after it succeeds
		// only if the change to new took effect.
		assertTrue(peer.changePassword("new"));
		LocalServer.server().changePassword(uid, "new", "newer");
	}

	@Test
	public void searchByEmailAndName() throws Exception {
		String email = RUN + "@search.test";
		int a = register(email, "Sam", "O'Neil", "pw");
		register(email, "Sue", "O'Neil", "pw");
		Peer peer = peer("", "", "", "");

		assertEquals(2, peer.queryDatabaseByEmail(email, 0).size());
		// With 0 both matching accounts come back, with 1 only one does.
		assertEquals(1, peer.queryDatabaseByEmail(email, 1).size());
		// S_m matches Sam but not Sue, so _ stands for one character; the apostrophe in O'Neil
		// must also pass through the query.
		Set named = peer.queryDatabaseByName("S_m", "O'Neil", RUN, 0);
		assertEquals(1, named.size());
		assertEquals(a, ((UserInfo) named.iterator().next()).getUID());
		// A null first name matches any, giving both accounts.
		assertEquals(2, peer.queryDatabaseByName(null, "O'Neil", RUN, 0).size());
		// An email with no accounts gives null, not an empty set.
		assertNull(peer.queryDatabaseByEmail("nobody." + email, 0));
	}
}
