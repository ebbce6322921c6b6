package soba.alife;

import dali.alife.Agent;
import dali.alife.Entity;
import dali.alife.Observation;

import javax.vecmath.Vector3f;

/**
 * The class instances of which will be used by SobaAgents as an
 * abstraction for their perceived environment.
 *
 */
public class SobaObservation extends Observation {

	/**
	 * The Entity that was observed.
	 */
	protected Entity theObserved;

	/**
	 * The distance to theObserved.
	 */
	protected float distance;

	/**
	 * The location of theObserved relative to the observer.
	 */
	protected Vector3f locationVector;

	/**
	 * The velocity of theObserved in world coordinates.
	 */
	protected Vector3f velocityVector;


	/**
	 * Creates an observation.
	 *
	 * @param observer The Agent for which this observation was made.
	 * @param theObserved The Entity that was observed.
	 * @param distance The distance to theObserved.
	 * @param locationVector The location of theObserved relative to the observer.
	 * @param velocityVector The velocity of theObserved in world coordinates.
	 */
	public SobaObservation(Agent observer, Entity theObserved, float distance, Vector3f locationVector, Vector3f velocityVector) {
		super(observer);
		this.theObserved = theObserved;
		this.distance = distance;
		this.locationVector = locationVector;
		// Both vectors are kept as the given references, not copied. Later changes by the caller
		// show through here and through the getters, which also return these same instances.
		this.velocityVector = velocityVector;
	}

	/**
	 * Returns the Entity that was observed.
	 *
	 * @return the Entity that was observed.
	 */
	public Entity getTheObserved() {
		return theObserved;
	}

	/**
	 * Returns the distance to theObserved.
	 *
	 * @return the distance to theObserved.
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * Returns the location of theObserved relative to the observer.
	 *
	 * @return the location of theObserved relative to the observer.
	 */
	public Vector3f getLocationVector() {
		return locationVector;
	}

	/**
	 * Returns the velocity of theObserved in world coordinates.
	 *
	 * @return the velocity of theObserved in world coordinates.
	 */
	public Vector3f getVelocityVector() {
		return velocityVector;
	}


	/**
	 * Invariants that always apply to instances of 'SobaObservation'.
	 *
	 * @return 'true' if all is well.
	 */
	private boolean classInvariant() {
		// Compares habitats by reference, so observer and observed must share the same habitat
		// instance. A null observed entity makes this throw rather than return false.
		return (getObserver().getHabitat() == theObserved.getHabitat());
	}
}
