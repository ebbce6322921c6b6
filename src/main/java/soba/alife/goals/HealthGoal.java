/*
 * A Goal with no setup or teardown work; its three scores come straight from protected fields, and
 * pursuing it always reports false without acting.
 */
package soba.alife.goals;

public class HealthGoal extends Goal {
    // currently these parameters are not set
    protected float priority, relevance, achievability;

    public void initGoal() {
    }

    public float getPriority() {
	return priority;
    }

    public float getRelevance() {
	return relevance;
    }

    public float getAchievability() {
	return achievability;
    }
    
    public boolean pursueGoal() {
	return false;
    }

    public void haltGoal() {
    }
}
