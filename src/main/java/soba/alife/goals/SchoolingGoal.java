package soba.alife.goals;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import soba.alife.SobaAgent;
import soba.alife.SobaObservation;
import soba.alife.perception.Perception;
import soba.alife.perception.PerceptionSphere;

/**
 * This <code>Goal</code> implements a simple schooling behavior where
 * agents try to stay in groups.  The agent combines a collision-avoidance
 * vector, the averaged velocity of its neighbors and a centering vector
 * into a velocity vector that it then tries to match.
 * 
 */
public class SchoolingGoal extends Goal 
    implements Serializable {
    /** has the following values [0.0-1.0]:
     * priority, relevance, achievability */
    protected float priority;
    /* distance that triggers spacing response */
    protected float spacingDistance;
    /* ratio of space that we like to keep from the length of an agent */
    protected float spacingRatio;
    /* max distance that agent will school with others */
    protected float maxSchoolingDistance;
    /* value for one unit of length of the agent */
    protected float bodyUnit;

    /**
     * Set in initGoal, so it is null until the goal has been added to an achiever; the other
     * methods rely on it.
     */
    protected SobaAgent myAgent;
    
    public SchoolingGoal(float priority,
			 float spacingRatio,
			 float maxSchoolingDistance) {
	this.priority = priority;
	this.spacingRatio = spacingRatio;
	this.maxSchoolingDistance = maxSchoolingDistance;	
    }
    
    public void initGoal() {
	// getGoalAchiever must already be set, which addGoal does before calling initGoal.
	myAgent = (SobaAgent) getGoalAchiever().getAgent();
	BoundingBox bounds = dali.physics.collision.BoundingBox.
	    CalculateBoundingBox(myAgent.getMovementManager().getMorphology().
				 getPeabody());
	Point3d bounds_upper = new Point3d();
	Point3d bounds_lower = new Point3d();
	bounds.getUpper(bounds_upper);
	bounds.getLower(bounds_lower);
	// One body unit is the z extent of the Peabody. With bodyUnit 2.0 and spacingRatio 1.5,
	// spacingDistance is 3.0.
	bodyUnit = (float)(bounds_upper.z - bounds_lower.z);
	spacingDistance = spacingRatio * bodyUnit;
    }
    
    public float getPriority() { return priority;	}

    public float getRelevance() { return 1.0f; }
    
    public float getAchievability() {
	// The result is 1.0 as soon as any perception lies within maxSchoolingDistance, and 0.0
	// otherwise.
	float value = 0.0f;
	Iterator perceptions = 
	    myAgent.getPerceiver().getPerceptions().
	    withinDistance(maxSchoolingDistance);
	while(perceptions.hasNext()) {
	    Map.Entry entry = (Map.Entry) perceptions.next();
	    Perception perception = (Perception) entry.getValue();
	    // the species of the perceived agent is not taken into account yet
	    SobaAgent agent = (SobaAgent) perception.
			getObservation().getTheObserved();
	    if(agent.getSpeciesID() == myAgent.getSpeciesID() ) {
	    }
	    value = 1.0f;
	}
	return value;
    }
    
    public boolean pursueGoal() {
	// measure the agents maximum speeds
	float maxForwardSpeed = myAgent.getMovementManager().
	    getMaxForwardSpeed();

	// vectors that are combined into the final velocity
	Vector3f locationVector = new Vector3f();  
	Vector3f velocityVector = new Vector3f();
	// the vectors generated from the analysis of the perception
	SchoolingVector sLoc,sVel,sAtt;
	// temporary vectors used to make the matching decision 
	float lenLoc, lenVel, lenAtt, combinedLen, totalLen;
        /* perform analysis of those perceptions */
	PerceptionSphere pSphere = myAgent.getPerceiver().getPerceptions();

        // Each magnitude is clamped to at most 1.0. Collision and centering look within
        // spacingDistance, velocity within twice that.
        sLoc = analyseCollisions(pSphere);
        sVel = analyseVelocities(pSphere);
        sAtt = analyseCentering(pSphere);
	
        /* get the magnitude of each vector */
	lenLoc = sLoc.getMagnitude();
	lenVel = sVel.getMagnitude();
	lenAtt = sAtt.getMagnitude();
	// The collision vector is always kept. Neighbour velocity is used only if lenLoc + lenVel < 1,
	// and centering is added only if lenLoc + lenVel + lenAtt < 1. E.g. 0.4, 0.5 and 0.2 keep
	// velocity (0.9) but drop centering (1.1).
	combinedLen = lenLoc;
	// This is the SchoolingVector's own object, so the add below changes it in place.
	locationVector = sLoc.getVector();
	if(combinedLen + lenVel < 1.0f) {
	    velocityVector = sVel.getVector();
	}
	totalLen = combinedLen + lenVel;

	if(totalLen + lenAtt < 1.0f) {
	    locationVector.add(sAtt.getVector());
	}
	
	// Scale factors divide by maxForwardSpeed, so it must be nonzero. E.g. lenLoc 0.4, lenAtt 0.2
	// and speed 2.0 scale the location vector by 0.3.
	totalLen = combinedLen + lenAtt;
	/* scale the vectors to max speed */
	locationVector.scale(totalLen/maxForwardSpeed);
	// If velocity was skipped above, this vector is still zero and scaling leaves it zero.
	velocityVector.scale(lenVel/maxForwardSpeed);
	velocityVector.add(locationVector);
		
	// use the movement translator to set the body to these vectors
	myAgent.getMovementTranslator().matchVelocityVector(velocityVector); 
	/* this goal is still high priority, so return false */
	return false;
    }
    
    /** look into all the agents as a whole and tries to avoid collisions
     * @param pSphere the perceptions around the agent
     * @return a SchoolingVector that represents the collision-avoidance vector
     */
    private SchoolingVector analyseCollisions(PerceptionSphere pSphere) {
	Vector3f vector = new Vector3f();
	float magnitude = 0.0f;
	float maxMagnitude = 1.0f;
	/* only get the observations that are within the spacing distance */
	Iterator it = pSphere.withinDistance(spacingDistance);
	
	// The loop stops once the accumulated weight reaches 1.0, so iteration order decides which
	// neighbours count. A neighbour at distance 0.5 weighs 4.0 and stops it alone; one at 2.0
	// weighs 0.25. A distance of 0 gives an infinite weight.
	while(it.hasNext() && magnitude < maxMagnitude) {
	    Map.Entry entry = (Map.Entry) it.next();
	    Perception perception = (Perception) entry.getValue();
	    SobaObservation observation = (SobaObservation) 
		perception.getObservation();
	    Tuple3f collisionVector = new Vector3f(observation.getLocationVector());
	    float distance = observation.getDistance();
	    // Negating makes the sum oppose the observed location vectors, pushing away from close
	    // neighbours.
	    collisionVector.negate();
	    // penalize collisions that are closer than the ones that are further
	    float magnitudeDecrement = 1.0f/(distance * distance);
	    collisionVector.scale(magnitudeDecrement);    
	    vector.add(collisionVector);
	    magnitude += magnitudeDecrement;
	}
	if(magnitude > 1.0f) {
	    magnitude = 1.0f;
	}
	return new SchoolingVector(magnitude,vector);
    }

    /**
     * look at all of the agents as a whole and try and match their
     * velocity vector
     */
    private SchoolingVector analyseVelocities(PerceptionSphere pSphere) {
	Vector3f vector = new Vector3f();
	Vector3f agentVelVector = new Vector3f();
	float magnitude = 0.0f;
	float maxMagnitude = 1.0f;
	int numAgents = 0;
	// only get the observations that are close
	Iterator it = pSphere.withinDistance(spacingDistance * 2);
	while(it.hasNext() && magnitude < maxMagnitude) {
	    Map.Entry entry = (Map.Entry) it.next();
	    Perception perception = (Perception) entry.getValue();
	    SobaObservation observation = (SobaObservation) 
		perception.getObservation();
	    /* species check, not used yet */
	    if((((SobaAgent)observation.getTheObserved()).getSpeciesID() 
		== myAgent.getSpeciesID())) {
	    }
	    Tuple3f velocityVector = new Vector3f(observation.getVelocityVector());
	    float distance = observation.getDistance();
	    float magnitudeDecrement = 1.0f/(distance * distance);
	    velocityVector.scale(magnitudeDecrement);
	    vector.add(velocityVector);
	    magnitude += magnitudeDecrement;
	    numAgents++;
	}
	// average the summed velocity vector over the number of agents
	if(numAgents > 0) {
	    vector.scale(1.0f / numAgents);
	}
	// Only this vector is converted from global to agent coordinates before it is returned.
	myAgent.getMovementManager().getMorphology().
	    transformGlobalToAgent(vector,agentVelVector);
	if(magnitude > 1.0f) {
	    magnitude = 1.0f;
	}
	return new SchoolingVector(magnitude,agentVelVector);
    }

    /**
     * move towards desired spaceing distance from agent species
     */
    private SchoolingVector analyseCentering(PerceptionSphere pSphere) {
	Vector3f vector = new Vector3f();
	float magnitude = 0.0f;
	float maxMagnitude = 1.0f;
	// get all agents within spacing distance
	Iterator it = pSphere.withinDistance(spacingDistance);
	while(it.hasNext() && magnitude < maxMagnitude) {
	    Map.Entry entry = (Map.Entry) it.next();
	    Perception perception = (Perception) entry.getValue();
	    SobaObservation observation = (SobaObservation) 
		perception.getObservation();
	    /* species check, not used yet */
	    if(((SobaAgent)observation.getTheObserved()).getSpeciesID() 
		== myAgent.getSpeciesID()) {
	    }
	    /* get vector from perceived agent */
	    Tuple3f collisionVector = new Vector3f(observation.getLocationVector());
	    float distance = observation.getDistance();
	    float magnitudeDecrement = 1.0f/(distance * distance);
	    collisionVector.scale(magnitudeDecrement);
	    vector.add(collisionVector);
	    magnitude += magnitudeDecrement;
	}
	if(magnitude > 1.0f) {
	    magnitude = 1.0f;
	}
	return new SchoolingVector(magnitude,vector);
    }

    /*
     * this is called when plans are all finished and control of
     * agent is relinquished
     */
    public void haltGoal() {
    }
    
}
