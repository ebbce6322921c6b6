/*
 * Turns the agent's observations into a distance-ordered PerceptionSphere, rebuilt at most once
 * per memoryTime interval. updatePerceptions drives the path: getObservations asks the agent for
 * its observations, classifyObservations wraps each one as an unclassified Perception stamped with
 * the update time, and the resulting list fills a new sphere centred on the agent's position.
 * Subclasses can override the two protected steps, and callers read the result through
 * getPerceptions.
 */
package soba.alife.perception;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

import soba.alife.SobaAgent;
import soba.alife.SobaObservation;

public class Perceiver implements Serializable
{
	// ---------------------------------------------------------------------------
	// DATA MEMBERS
	// ---------------------------------------------------------------------------
	protected SobaAgent agent;
	protected long      memoryTime     = 1000;
	protected long      lastUpdateTime;
	protected int       targetPerceptionCount = 20;

	/**
	 * Transient, so a deserialized Perceiver holds null here until its next rebuild.
	 */
	protected transient PerceptionSphere perceptions;
	protected ObservationClassifier classifier;

	protected float currDistance;
	protected float maxDistance;

	/*===========================================================================
    The constructor.  The perceiver object acts as a transducer for sensory
    information coming to the agent.  It is responsible for collecting
    the available sensory information from an agent's environment, and
    transforming it into information useful for decision making.
		==========================================================================*/
	public Perceiver( SobaAgent a, long lMem, int iPercCount )
	{
		agent = a;
		memoryTime = lMem;
		targetPerceptionCount = iPercCount;
	}


	/*===========================================================================
    interface methods
		===========================================================================*/
	public float getCurrDistance()
	{
		return currDistance;
	}

	protected void adjustCurrDistance()
	{}

	public void updatePerceptions( long iTime )
	{
		// lastUpdateTime starts at 0, so with memoryTime 1000 a call at 500 does nothing, a call
		// at 1000 rebuilds, and the next rebuild waits for 2000 or later.
		if ( iTime - lastUpdateTime >= memoryTime )
		{
			ArrayList myObservations;
			AbstractList perceptionList;

			myObservations = getObservations();
			perceptionList = classifyObservations( myObservations, iTime);

			// A fresh sphere replaces the old one rather than merging into it, so perceptions
			// missing from this round are dropped.
			perceptions = new PerceptionSphere( agent.getPositionVector(),
					perceptionList.iterator());

			lastUpdateTime = iTime;

		}
	}

	protected ArrayList getObservations()
	{
		return agent.getMyObservations( null );
	}

	protected ArrayList classifyObservations( ArrayList observations, long iTime )
	{
		Iterator i = observations.iterator();
		ArrayList perceptions = new ArrayList();

		while ( i.hasNext() )
		{
			SobaObservation obs = (SobaObservation) i.next();
			Perception p = new Perception( obs, iTime );

			perceptions.add( p );
		}

		return perceptions;
	}

	/**
	 * Returns null until the first rebuild has run.
	 */
	public PerceptionSphere getPerceptions()
	{
		return perceptions;
	}

	public void updateClassifier( ArrayList perceptions )
	{}


	private boolean classInvariant()
	{
		boolean rtn = false;


		if ( currDistance <= maxDistance )
			rtn = true;

		return rtn;
	} 

}
