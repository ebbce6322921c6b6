package soba.alife.goals;

import java.util.Random;

import soba.alife.movement.MovementTask;

/**
 * A Goal that generates random behaviors for the agent
 * 
 */

public class RandomBehaviorGoal extends Goal {
    /* static class members */
    protected static Random random = new Random();
    
    /* class members */
    /** has the following values [0.0-1.0]:
     * priority, relevance, achievability */
    protected float priority;
    /** Controls the likihood that the fish will move forward */
    float moveProbability = 0.7f;
    /** controls the probability that the fish will turn */
    float yawProbability = 0.30f;
    /** The last time than the behavior changed */
    protected long lastChangeTime;
    /** the next time than the behavior needs to change */
    protected long nextChangeTime;
    /** the maximum time between behavior changes */
    protected long maxChangeTime;
    
    /** 
     * Constructor is told the priority, and speed of this goal
     * @param maxChangeTime: maximum amout of time allowable between
     * changing behaviors
     */ 
    public RandomBehaviorGoal(float priority, long maxChangeTime) {
	this.priority = priority;
	this.maxChangeTime = maxChangeTime;
    }
    
    public void initGoal() {
	lastChangeTime = System.currentTimeMillis();
	// Because the next change time equals the current time, the first pursueGoal picks a behavior
	// at once.
	nextChangeTime = lastChangeTime;
    }

    public float getPriority() { return priority; }
    
    public float getRelevance() { return 1.0f; }
    
    public float getAchievability() { return 1.0f; }
    
    public boolean pursueGoal() {
	if(System.currentTimeMillis() >= nextChangeTime ) {
	    MovementTask nextTask = getNextBehavior();
	    getGoalAchiever().getAgent().getMovementManager().setMovementTask(nextTask);
	}
	// Returns true whether or not a new task was set.
	return true;
    }

    public void haltGoal() {
    }
    
    /**
     * gererate the next random behavior for an agent
     * @return a random MovementTask task
     */
    protected MovementTask getNextBehavior() {
	float moveState = 0.0f ;
	float yawState = 0.0f;
	lastChangeTime = System.currentTimeMillis();
	// The delay is uniform in [0, maxChangeTime); e.g. 0.25 * 4000 ms gives 1000 ms.
	nextChangeTime = lastChangeTime + 
	    (long) (getRandomValue() * maxChangeTime);
	// The agent moves with probability 0.7. Turning is only drawn while moving, so a task without
	// movement always has zero yaw.
	if(getRandomValue() < moveProbability) {
	    moveState = 1.0f;
	}
	if(moveState != 0.0f) {
	    yawState = getRandomTurnValue(yawProbability);
	}
	return new MovementTask(moveState, yawState,0.0f,0.0f);
    }
    
    /**
     * Get a true turn value for the specified probability
     * @param probability -- specifies the likelihood of turning
     * @result either -1.0,0.0,1.0 
     */
    protected float getRandomTurnValue(float probability) {
	float value = 0.0f;
	float chance = getRandomValue();
	// With 0.30, a chance below 0.15 turns by -1, from 0.15 up to 0.30 by +1, and above that gives
	// no turn, so each direction gets half the probability.
	if(chance < probability/2.0f ) {
	    value = -1.0f;
	} else if (chance < probability) {
	    value = 1.0f;
	}
	return value;
    }
    
    /**
     * get a random float value, synchronized on the shared
     * <b>Random</b> instance
     */
    protected static float getRandomValue() {
	// A single Random is shared by every instance, so calls lock on it.
	synchronized (random) {
	    return random.nextFloat();
	}
    }    
}
