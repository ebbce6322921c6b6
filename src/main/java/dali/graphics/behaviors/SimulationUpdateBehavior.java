package dali.graphics.behaviors;

import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupOnElapsedFrames;

/**
 * This behavior announces elapsed frames that should cause the
 * simulation to be advanced (if the current simulation timestep
 * has elapsed).
 */
public class SimulationUpdateBehavior extends Behavior {

	protected Rendering		rendering = State.rendering;
	protected Monitoring	monitoring = State.monitoring;

	protected WakeupOnElapsedFrames	wakeup;

	/**
	 * The number of milliseconds between wakeups for updating the
	 * simulation.
	 */
	protected long					minimumSimInterval;

	/**
	 * The simulation timestep.
	 */
	protected long					simulationTimeStep;
	
	/**
	 * The time of the last simulation update.
	 */
	protected long					lastSimUpdateTime;

	/**
	 * Someone who can simulate the timesteps..
	 */
	SimulationCallback	simulation;

	/**
	 * What the current performance report interval started..
	 */
	protected long startPerfInterval;

	/**
	 * Number of updates pending for reporting to the user.
	 */
	protected int numUpdates = 0;
	
/*--------------------------------------*
 *          SimulationUpdateBehavior()    *
 * Purpose:  Construct the timer        *
 *           for updating the           *
 *           simulation.                *
 * Arguments:simulation timestep        *
 * Exceptions: none                     *
 *--------------------------------------*/

/**
 * Construct a new timer for updating the simulation.
 * 
 * @param timeStep the simulation timestep.
 */
public SimulationUpdateBehavior(long timeStep)
{
	// Disabled until startSimulationUpdate, so processStimulus never runs before a simulation
	// callback is set.
	simulationTimeStep = timeStep;
	minimumSimInterval = timeStep;
	setEnable(false);
}

/**
 * Initializes the Behavior.
 */

public void initialize() {
	wakeup = new WakeupOnElapsedFrames(0);
	wakeupOn(wakeup);
}

public void startSimulationUpdate(SimulationCallback caller) {
	// Back-dated by one interval, so the first frame after start passes the interval check.
	lastSimUpdateTime = System.currentTimeMillis() - minimumSimInterval;
	startPerfInterval = System.currentTimeMillis();
	numUpdates = 0;
	simulation = caller;
	setEnable(true);
}

public void stopSimulationUpdate() {
	setEnable(false);
}

/**
 * Process the wakeup frames.
 */

public void processStimulus(Enumeration criteria) {
	long currentTime;
	
	// When SHOW_FPS is on, FPS is logged every 20 frames. Example: 20 frames in 500 ms logs 40.
	if (rendering.switchState(Rendering.SHOW_FPS)) {
		numUpdates++;
		if (numUpdates >= 20) {
			currentTime = System.currentTimeMillis();
			float fps = (1000.0f * (float)numUpdates /
				(float)(currentTime - startPerfInterval));
			monitoring.output.println("LOG_FPS", "FPS = " + fps);
			startPerfInterval = currentTime;
			numUpdates = 0;
		}
	}
		
	if (System.currentTimeMillis() >= (lastSimUpdateTime + minimumSimInterval))
	{
		lastSimUpdateTime = System.currentTimeMillis();
		// A false return disables the behavior; only startSimulationUpdate turns it back on.
		if (simulation.simulateTimestep() == false) {
			stopSimulationUpdate();
		}
	}
	
	// Re-armed on every pass, including the pass that stopped the simulation.
	wakeupOn(wakeup);
}

}
