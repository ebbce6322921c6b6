/*
 * Serves the two remote methods of a Peer. For each call it resolves the operation number, reads
 * the serialized arguments from the RemoteCall input stream, invokes getUserInfo or migrateEntity
 * on the Peer, and writes the result to the result stream.
 */
package dali.networking;

public final class Peer_Skel implements java.rmi.server.Skeleton
{
    /**
     * The array index is the operation number that dispatch switches on: 0 is getUserInfo and 1 is
     * migrateEntity.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("dali.prefs.UserInfo getUserInfo()"),
	new java.rmi.server.Operation("dali.networking.PackagedEntity migrateEntity(dali.prefs.UserInfo, dali.networking.PackagedEntity)")
    };
    
    private static final long interfaceHash = -7810279272881396288L;
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
        throws java.lang.Exception
    {
	// A negative opnum means the caller named the method by its hash, which is mapped here to
	// operation 0 or 1. A non-negative opnum is used as given, but only after the interface hash
	// matches.
	if (opnum < 0) {
	    if (hash == 5612906555868965773L) {
		opnum = 0;
	    } else if (hash == 8795835369699472811L) {
				opnum = 1;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	dali.networking.Peer server = (dali.networking.Peer) obj;
	switch (opnum) {
	case 0: 
	    {
		// getUserInfo takes no arguments, so the input stream is released before the call.
		call.releaseInputStream();
		dali.prefs.UserInfo $result = server.getUserInfo();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 1:
	    {
		dali.prefs.UserInfo $arg_1;
		dali.networking.PackagedEntity $arg_2;
		
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $arg_1 = (dali.prefs.UserInfo) in.readObject();
		    $arg_2 = (dali.networking.PackagedEntity) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The input stream is released whether or not unmarshalling succeeds, and this happens
		    // before migrateEntity runs.
		    call.releaseInputStream();
		}
		
		dali.networking.PackagedEntity $result = server.migrateEntity($arg_1, $arg_2);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations()
    {
	// Returns a clone, so callers cannot replace entries in the shared static array.
	return (java.rmi.server.Operation[]) operations.clone();
    }
}
