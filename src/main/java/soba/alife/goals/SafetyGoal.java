package soba.alife.goals;

import dali.alife.Agent;

public class SafetyGoal extends Goal {
    /** has the following values [0.0-1.0]:
     * priority, relevance, achievability */
    protected float priority;
    /* a threatening must get this distance away */
    protected float avoidDistance;
    /* distance from the fish that give them a threatening value */
    protected float threatDistance;
    
    public SafetyGoal(Agent agent, float priority, float avoidDistance, 
		      float threatDistance) {
    }

    public void initGoal() {
    }

    /**
     * priority is never assigned in this class, so it reads 0.0.
     */
    public float getPriority() { return priority;	}

    public float getRelevance() { return 1.0f; }
    
    public float getAchievability() { return 1.0f; }
    
    public boolean pursueGoal() {
	// No movement is set and false is always returned.
	return false;
    }    

    public void haltGoal() {
    }
}
