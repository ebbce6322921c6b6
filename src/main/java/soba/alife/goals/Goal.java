package soba.alife.goals;

import java.io.Serializable;

/**
 * A goal that a SobaAgent would like to satisfy
 * 
 */

public abstract class Goal 
    implements Serializable {
    /** unique goal ID */
    private int goalID = NO_ID;

    /** The GoalAchiever manager who holds this goal */
    private GoalAchiever goalAchiever = null;
    
    /** a no_id means the GoalAchiever is null */
    public static final int NO_ID = -1;

    /**
     * get goal's ID
     */
    public final int getID() { return goalID; }

    /** 
     * set goal's ID
     */
    public final void setID(int id) { goalID = id; }


    /** 
     * @return the GoalAchiever that this goal is part of 
     */
    public final GoalAchiever getGoalAchiever() {
	return goalAchiever;
    }

    /**
     * set ths Goal achiever
     */
    final void setGoalAchiever(GoalAchiever goalAchiever, int goalID) {
	// A null achiever always resets the ID to NO_ID, so a detached goal never keeps an old ID.
	this.goalAchiever = goalAchiever;
	if(goalAchiever == null) {
	    this.goalID = NO_ID;
	} else {
	    this.goalID = goalID;
	}
    }
    
    /**
     * clear GoalAchiever
     */
    public final void clearGoalAchiever() {
	// The ID is left as it is; callers that detach a goal also call clearID, as removeGoal does.
	goalAchiever = null;
    }

    /**
     * clear ID
     */
    public final void clearID() { goalID = NO_ID; }
    
    /** this is called by the goal-achiever when this goal is added
	to the goal list */
    public abstract void initGoal();
    
    /**
     * returns priority for this goal [0.0-1.0].
     */
    public abstract float getPriority();
    /**
     * returns relevance for this goal [0.0-1.0].
     */
    public abstract float getRelevance();
    /**
     * returns achievability for this goal [0.0-1.0].
     */
    public abstract float getAchievability();
    
    /**
     * methods call this when Goal Achiever decides to pursue this goal
     */
    public abstract boolean pursueGoal();

    /*
     * this is called when plans are all finished and control of
     * agent is relinquished
     */
    public abstract void haltGoal();
    
}
