package dali.graphics.behaviors;

/*-------------------------------------------------------------------------*
 *                           SimulationCallback interface                  *
 *-------------------------------------------------------------------------*
 * A Callback object should be registered with a SimulationUpdateBehavior
 * so it can be sent a request to step the simulation forward.
 */

public interface SimulationCallback {

	/**
	 * Advance the simulation.
	 */
	public boolean simulateTimestep();

} // End SimulationCallback interface
