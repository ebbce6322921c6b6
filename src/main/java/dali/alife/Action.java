package dali.alife;

import dali.GDebug;

/**
An action is always defined in terms of a performer Agent
and a receiver (a generic object that is transformed or manipulated
in some way by the performer as a result of the performer's action).
*/
public abstract class Action {
  /**
  Indicates which object is the Action's receiver.
  NO_RECEIVER means that the Action affects the performer without a
  receiver object.
  */

  public static int NO_RECEIVER = 0;
  public static int HABITAT_RECEIVER = 1;
  public static int AGENT_RECEIVER = 2;

  /**
  Must be last in the list.
  */
  public static int MAX_RECEIVER = 3;

  protected int recType = NO_RECEIVER;

 /*
  The Agent that is the performer of this action.
  */
  protected Agent performer;

 /*
  The Object receiver that is acted upon by this action.
  */
  protected Object receiver;

  /**
  The receiver is only kept when the receiver type is
  AGENT_RECEIVER.
  */

  public Action(int receiverType,
                Agent actor,
                Agent receiver) {
    // For NO_RECEIVER and HABITAT_RECEIVER the receiver argument is dropped and getReceiver
    // returns null.
    recType = receiverType;
    performer = actor;
    if (recType == AGENT_RECEIVER)
      this.receiver = receiver;
  }


  public int getType() {
    return recType;
  }


  public Agent getPerformer() {
    return performer;
  }


  /**
   * Typed as Object, though the constructor only ever stores an Agent here.
   */
  public Object getReceiver() {
    return receiver;
  }


  public boolean classInvariant() {
    boolean inv = false;
    GDebug.Assert(false);
    // Accepts recType from NO_RECEIVER through MAX_RECEIVER inclusive and requires a performer.
    if ((performer != null) &&
        ((recType >= NO_RECEIVER) && (recType <= MAX_RECEIVER))
        )
      inv = true;
    return inv;
  }

}
