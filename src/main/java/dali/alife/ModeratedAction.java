package dali.alife;

/**
An Action moderated by the simulated entity.
*/
public class ModeratedAction extends Action {

    /**
     * Adds nothing to Action; the receiver is still kept only for AGENT_RECEIVER.
     */
    public ModeratedAction(int receiverType, Agent actor,
                  Agent receiver) {
      super(receiverType, actor, receiver);

    }

}
