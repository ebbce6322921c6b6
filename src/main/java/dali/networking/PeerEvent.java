package dali.networking;

import dali.prefs.UserInfo;

import java.util.EventObject;

/** PeerEvent provides details about a PackagedEntity which was sent from
*	this Peer or received by this Peer from another.
*
*	@see PeerListener
*/

public class PeerEvent extends EventObject
{
	/** PackagedEntity was sent by this Peer to another. */
	public static final byte PE_ENTITY_SENT = 1;

	/** PackagedEntity was received by this Peer from another. */
	public static final byte PE_ENTITY_RECEIVED = 2;

	/** Type of this event.  @see #PE_ENTITY_SENT, #PE_ENTITY_RECEIVED */
	protected byte eventType;

	/** PackagedEntity associated with this event. */
	protected PackagedEntity packagedEntity;

	/** UserInfo indiciating either the source of received PackagedEntity,
	or the destination of sent PackagedEntity, depending on the type of this event. */
	protected UserInfo userInfo;

	/** Creates a PeerEvent with the given parameters. */
	public PeerEvent (Peer peer, byte eventType, PackagedEntity packagedEntity, UserInfo userInfo)
	{
		super(peer);

		this.eventType = eventType;
		this.packagedEntity = packagedEntity;
		this.userInfo = userInfo;
	}

	public byte getEventType ()
	{
		return eventType;
	}

	public PackagedEntity getPackagedEntity ()
	{
		return packagedEntity;
	}

	public UserInfo getUserInfo ()
	{
		return userInfo;
	}
}
