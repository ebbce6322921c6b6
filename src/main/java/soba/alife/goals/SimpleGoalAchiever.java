/*
 * Keeps a current goal, reselecting it only once per attention span, and asks that goal to pursue
 * on every update; selection picks the listed goal with the highest product of priority, relevance
 * and achievability.
 */
package soba.alife.goals;

import java.util.ArrayList;
import java.util.Iterator;

import soba.alife.SobaAgent;

public class SimpleGoalAchiever
    extends GoalAchiever {
    
    protected int maxAttentionSpan = 10000;
    
    protected long lastUpdateTime;
    public SimpleGoalAchiever(SobaAgent agent) {
	super(agent);
    }

    public void updateGoals(long updateTime) {
	if(updateTime - lastUpdateTime >= maxAttentionSpan) {
	    chooseGoal();
	    lastUpdateTime = updateTime;
	}
	pursueCurrentGoal();
    }
    
    public Goal chooseGoal() {
	Goal goal = null;
	float maxValue = 0.0f;
	// only if there are goals to fulfill
	if(goalList.size() > 0) {
	    Iterator iter = goalList.iterator();
	    while(iter.hasNext()) {
		Goal child = (Goal) iter.next();
		float value;
		// get value and see if it's the most attractive
		value = child.getPriority() *
		    child.getRelevance() *
		    child.getAchievability();
		// The null check lets the first goal win even when every product is zero, and the strict
		// comparison keeps the earlier listed goal on ties.
		if(goal == null || value > maxValue) {
		    goal = child;
		    maxValue = value;
		}
	    }
	    currentGoal = goal;
	} else {
	    currentGoal = null;
	}
	return currentGoal;
    }
}
