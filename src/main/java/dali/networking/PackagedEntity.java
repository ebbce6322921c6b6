package dali.networking;

import dali.alife.Entity;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.UserInfo;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Packages an entity together with information about its creator and a
 * history of its hosts.
 */
public class PackagedEntity implements Serializable {
	/** Default maximum number of entries to store in a history list. */
	public static final int DEFAULT_HISTORY_SIZE = 5;
	/** Entity for the object. */
	private Entity entity;
	/** Information about the creator of the object. */
	private UserInfo creator;
	/** List of the history entries for this object. */
	private List historyList;
	/** Number of history entries kept at a given time. */
	private int historySize;

	/**
	 * Creates a new PackagedEntity with an empty history.
	 * @param entity Entity in the PackagedEntity.
	 * @param creator Information about the creator of the PackagedEntity.
	 */
	public PackagedEntity( Entity entity, UserInfo creator ) {
		this( entity, creator, DEFAULT_HISTORY_SIZE );
	}

	/**
	 * Creates a new PackagedEntity with an empty history.
	 * @param entity Entity in the PackagedEntity.
	 * @param creator Information about the creator of the PackagedEntity.
	 * @param historySize Number of entries to keep in the history.
	 */
	public PackagedEntity( Entity entity, UserInfo creator, int historySize ) {
		this.entity = entity;
		this.creator = new UserInfo( creator );
		this.historySize = historySize;
		historyList = Collections.synchronizedList( new ArrayList() );
	}

	/**
	 * Returns a string containing all information.
	 * @return String of information.
	 */
	public synchronized String toString() {
		StringBuffer returnVal = new StringBuffer();
		// stringing the creator
		returnVal.append( "PackagedEntity: Creator UID " +
				creator.getUID() );
		// stringing the entity
		returnVal.append( ", Entity = " + entity + "\n" );
		// stringing the history
		returnVal.append( "\tHistory = (" );
		for ( int historyIndex = historyList.size() - 1; historyIndex > 0;
				historyIndex-- ) {
			returnVal.append( ( (UserInfo) historyList.get( historyIndex ) ).
					getUID() + ", " );
		}
		if ( historyList.size() > 0 ) {
			returnVal.append( ( (UserInfo) historyList.get( 0 ) ).getUID() );
		}
		returnVal.append( ")" );
		return returnVal.toString();
	}

	/**
	 * Elements of the historyList that are AuthenticatedUserInfo must be
	 * converted to their superclass, UserInfo.
	 */
	private synchronized void writeObject( ObjectOutputStream oos ) throws
			IOException {
		ListIterator searchList = historyList.listIterator();
		Object markedObject;
		UserInfo anonymousUser;
		while ( searchList.hasNext() ) {
			markedObject = searchList.next();
			if ( markedObject instanceof AuthenticatedUserInfo ) {
				anonymousUser = new UserInfo( (AuthenticatedUserInfo) markedObject );
				searchList.set( anonymousUser );
			}
		}
		oos.defaultWriteObject();
	}

	/**
	 * Returns the entity stored in this list.
	 * @return Entity stored.
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * Returns a copy of the creator's information.
	 * @return Information about the creator.
	 */
	public UserInfo getCreator() {
		// create barebones object, anonymous
		return new UserInfo( creator );
	}

	/**
	 * Returns this entities history of hosts.  Last user info is most
	 * recent host.  The returned list is an unmodifiable view.
	 */
	public List getHistoryList() {
		return Collections.unmodifiableList( historyList );
	}

	/**
	 * Returns this entities last host information.
	 */
	public UserInfo getLastHostEntry() {
		UserInfo entry;
		if ( historyList.size() > 0 ) {
			entry = (UserInfo) historyList.get( historyList.size() - 1 );
		} else {
			entry = null;
		}
		return entry;
	}

	/**
	 * Appends the passed entry to the history unless it equals the last
	 * entry, dropping the oldest entry when the history is full.
	 * @param entry The owner to add to the history.
	 */
	public synchronized void addHistoryEntry( UserInfo entry ) {
		// if the last entry equals the one proposed, skip
		if ( historyList.size() > 0 &&
				( (UserInfo) historyList.get( historyList.size() - 1 ) ).equals( entry ) ) {
			return;
		}
		// otherwise, add it to the list
		if ( historyList.size() == historySize ) {
			historyList.remove( 0 );
		}
		historyList.add( entry );
	}

}
