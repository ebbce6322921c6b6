/*
 * Client-side RMI stub for the method-less remote object; it only holds the remote reference that
 * the second constructor passes up to RemoteStub.
 */
package dali.server;

import java.rmi.Remote;

/**
 * Stub class for object: dali.server.PseudoClient
 */
public final class PseudoClient_Stub extends java.rmi.server.RemoteStub implements Remote
{
  /**
   * Constructor
   */
  public PseudoClient_Stub() {
  }

  private static final long serialVersionUID = 2L;
  
  private static final java.rmi.server.Operation[] operations = {
  };
  
  private static final long interfaceHash = 3103311997983563335L;
  
  public PseudoClient_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }

}
