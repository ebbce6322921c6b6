package dali.networking;

import java.util.EventListener;

/**
 * This is the Listener interface anyone is allowed to implement to be notified
 * of Peer events
 */
public interface PeerListener extends EventListener
{
    public void entitySent( PeerEvent event );
    public void entityReceived( PeerEvent event );
}
