package soba.alife.goals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import soba.alife.SobaAgent;

/**
 * A GoalAchiever holds a number of Goals that the
 * agent is trying to satisfy.
 * <p>
 * Goals should derive from the <code>Goal</code> class.
 * Methods that select between competing goals should derive from the
 * <code>GoalAchiever</code> class.
 * 
 */
public abstract class GoalAchiever
    implements Serializable {
    
    /** the SobaAgent who has this GoalAchiever */
    protected SobaAgent myAgent;
    
    /** all the agent's goals */
    protected ArrayList goalList = new ArrayList();
    
    /** The goal currently being pursued */
    protected Goal currentGoal = null;
    
    /**
     * New GoalAchiever told who he belongs to 
     */
    public GoalAchiever(SobaAgent agent) {
	this.myAgent = agent;
    }
    
    /**
     * @return the SobaAgent who owns this goal achiever
     */
    public SobaAgent getAgent() { return myAgent; }
    
    /**
     * add new goal to the goal list. Called by Agent when decides to
     * add a new goal 
     */
    public final void addGoal(Goal goal) {
	// The ID is one above the highest ID held by a listed goal, e.g. the first goal gets ID 0. It is attached
	// before initGoal runs, so initGoal can reach getGoalAchiever.
	int newID = 0;
	Iterator iter = goalList.iterator();
	while(iter.hasNext()) {
	    int listedID = ((Goal) iter.next()).getID();
	    if(listedID >= newID) {
		newID = listedID + 1;
	    }
	}
	goal.setGoalAchiever(this,newID);
	goalList.add(goal);
	goal.initGoal();
    }
    /** 
     * remove goal from the goal list. Called by the agent when this
     * goal is rescinded 
     */
    public final void removeGoal(int goalID) {
	// The ID must belong to a listed goal; otherwise goal is null and haltGoal below throws
	// NullPointerException.
	Goal goal = getGoal(goalID);
	int goalIndex = goalList.indexOf(goal);
	if(goal == currentGoal) {
	    // Only priorities strictly above 0.0 qualify, so if every remaining goal scores 0.0 or
	    // none remain, currentGoal becomes null. Ties keep the earlier goal.
	    float maxValue = 0.0f;
	    Goal maxGoal = null;
	    Iterator iter = goalList.iterator();
	    while(iter.hasNext()) {
		Goal searchGoal = (Goal) iter.next();
		float value;
		// pick the remaining goal with the highest priority
		if(searchGoal != goal && (value = searchGoal.getPriority()) > maxValue) {
		    maxValue = value;
		    maxGoal = searchGoal;
		}
	    }
	    currentGoal = maxGoal;
	}
	// Halting before detaching lets haltGoal still reach the achiever and the agent.
	goal.haltGoal();
	goal.clearGoalAchiever();
	goal.clearID();
	goalList.remove(goalIndex);
    }
    
    /** @return the goal given it's ID */
    public final Goal getGoal(int goalID) {	
	Goal goal = null;
	Iterator iter = goalList.iterator();
	while(iter.hasNext()) {
	    Goal searchGoal = (Goal) iter.next();
	    // The first goal with a matching ID wins; null is returned when none matches.
	    if(searchGoal.getID() == goalID) {
		goal = searchGoal;
		break;
	    }
	}
	return goal;
    }
    
    /* return number of goals held in goal list */
    public final int getGoalCount() {
	return goalList.size();
    }
    
    /**
     * handles the updating of goals. May select a new goal to pursue. 
     */
    public abstract void updateGoals(long updateTime);
    
    /**
     * chooses a single goal to pursue from the goal list, based upon
     * various factors that can differ depending upon which sub-class
     * that you're creating. 
     */
    public abstract Goal chooseGoal();
    
    /* returns the current goal being pursued, null if no goals exist. */
    public Goal getCurrentGoal() { return currentGoal; }

    /* tells the current goal to start to pursue itself. */
    public boolean pursueCurrentGoal() {
	// With no current goal this reports true.
	return (currentGoal == null) ? true : currentGoal.pursueGoal();
    }
}
