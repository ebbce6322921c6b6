/*
 * Server-side RMI skeleton for the method-less remote object: dispatch checks each incoming call,
 * then rejects it, because no operation numbers exist.
 */
package dali.server;

import java.rmi.Remote;

/**
 * Skeleton class for object: dali.server.PseudoClient
 */
public final class PseudoClient_Skel implements java.rmi.server.Skeleton
{
  /**
   * Constructor
   */
  public PseudoClient_Skel() {
  }

  private static final java.rmi.server.Operation[] operations = {
  };

  private static final long interfaceHash = 3103311997983563335L;
  
  public java.rmi.server.Operation[] getOperations() {
    try {
      // A copy is returned so callers cannot change the shared array.
      return (java.rmi.server.Operation[]) operations.clone();
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
  public void dispatch(Remote obj, java.rmi.server.RemoteCall call,
      int opnum, long hash)
  throws Exception {
    if (opnum < 0) {
      throw new java.rmi.UnmarshalException("invalid method hash");
    }
    
    // This value is the same as the stub's interfaceHash; a different hash means the caller was
    // built against another interface.
    if (hash != interfaceHash) {
      throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
    }
    
    dali.server.PseudoClient server = (dali.server.PseudoClient) obj;
    // With no cases, every call that passed both checks ends here as an invalid method number.
    switch(opnum){
      default:
        throw new java.rmi.UnmarshalException("invalid method number");
    }
  }
  
  /**
   * Rethrows the given throwable unchanged, without wrapping checked exceptions.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
}
