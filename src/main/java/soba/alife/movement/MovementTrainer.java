package soba.alife.movement;

import dali.GDebug;
import dali.physics.PhysicsEngine;
import dali.physics.ViscousFluid;
import dali.physics.collision.PhysicsCollider;
import dali.spatial.SpatialAwareness;

import javax.vecmath.Vector3f;

import soba.alife.morphology.Morphology;
import soba.alife.morphology.Sensor;

/**
 * A movement manager used for training movement by genetic
 * optimization. During training, the movement controller is
 * responsible for establishing movement speeds and effectors based on
 * the given MovementTask.
 *
 *
 * @see MovementManager
 */
public class MovementTrainer extends MovementManager {

//-------------------------------------------------- Variables

    // fitness types
    public static final int FTYPE_MAXSPEED = 1;
    public static final int FTYPE_MATCHSPEED = 2;


    // physics engine for use during training
    protected PhysicsEngine physicsEngine = null;


//-------------------------------------------------- Constructor

    /**
     * Creates new MovementTrainer for given morphology, with its own
     * physics engine handling the morphology's peabody.
     */
    public MovementTrainer(Morphology morphology) {
	super(morphology);
	
	// create relavent spatial structures necessary for physics engine
	SpatialAwareness spatialAwareness = new SpatialAwareness();
	PhysicsCollider collider = new PhysicsCollider();
	spatialAwareness.registerQuery(collider);
	ViscousFluid fluid = new ViscousFluid(ViscousFluid.WATER);
	
	// build physics engine (it will only handle the one body)
	physicsEngine = new PhysicsEngine(collider, fluid);
	physicsEngine.addPeabody(morphology.getPeabody(), 0);
    }


//-------------------------------------------------- Property Accessors

    // Property: Emitter Detail Level

    /**
     * Detail level setting; has no effect for a MovementTrainer.
     */
    public void setDetailLevel(int detailLevel) {
    }



//-------------------------------------------------- Simulation

    /**
     * Runs motion simulation for specified time, making calls to the
     * MoveController and animating the motion of the peabody. Resulting
     * values are recorded into a new MoveActionSequence (one action
     * for each time step).
     */
    public MoveActionSequence simulate(MovementTask task, int fitnessType,
				       int timeMillis, int stepMillis) {
	// build new move action sequence to store output in
	MoveActionSequence moveActions =
	    new MoveActionSequence(timeMillis / stepMillis);

	// loop until timeMillis is up
	setMovementTask(task);
	// The capacity above is timeMillis / stepMillis, e.g. 10000 / 50 gives 200 actions; a
	// stepMillis of 0 throws ArithmeticException there, before the loop.
	for (int timeMillisTaken = 0; timeMillisTaken < timeMillis;
	     timeMillisTaken += stepMillis) {
	    
	    // update the state of the peabody
	    updateBody(timeMillisTaken);

	    // get inputs and outputs, package as MoveAction, store
	    float[] stateInputs = getState();
	    // State and controller outputs are captured before the physics step, so each stored action
	    // pairs its inputs with the outputs that were then applied.
	    float[] actionOutputs = moveController.getAllControlOutputs();
	    // Fitness below is computed after this step, so it scores the motion that the recorded
	    // outputs produced.
	    physicsEngine.updateState(stepMillis);


	    // calculate fitness of current action
	    float fitness = 0.0f;
	    switch (fitnessType) {
	    case FTYPE_MAXSPEED: {
		fitness = calcTask1Fitness(task);
		break;
	    }
	    case FTYPE_MATCHSPEED: {
		fitness = calcTask2Fitness(task);
		break;
	    }
	    default: {
		GDebug.Assert(false, "Fitness type must be either " +
		       "FTYPE_MAXSPEED or FTYPE_MATCHSPEED.");
	    }
	    }

	    // One action per step, stamped with the time at the start of that step.
	    moveActions.appendAction(new MoveAction(timeMillisTaken,
						    stateInputs,
						    actionOutputs,
						    fitness));
	}
	
	// return sequence of actions taken while performing task
	return moveActions;
    }


//-------------------------------------------------- Input/Output Assembly

    /**
     * Returns sensors inputs to movement controller. Override to augment
     * with other sense information.
     */
    protected float[] getSensorInputs() {
	// build state array
	float[] inputs = new float[sensorInputCount];

	// differentiate by sensor
	int index = 0;
	for (int sensorIndex = 0;
	     sensorIndex < moveSensors.size(); sensorIndex++) {
	    Sensor currSensor = (Sensor) moveSensors.elementAt(sensorIndex);

	    // differentiate by sense
	    for (int senseIndex = 0;
		 senseIndex < currSensor.getSenseCount(); senseIndex++) {
		// calculate index into position array
		inputs[index] = currSensor.getSenseValue(senseIndex);
		// index runs across every sense of every sensor in order, so sensorInputCount must equal
		// the total sense count or this write overruns the array.
		index++;
	    }
	}

	return inputs;
    }


    /**
     * Returns input state array which should be supplied to associated
     * MoveController.
     */
    protected float[] getState() {
	// build state array
	float[] state = new float[4 + sensorInputCount];
	// Slots 0 to 3 are left at zero for the four local speeds; sensor values start at slot 4, the
	// same layout NeuralMoveControl feeds its network.
	for (int j = 0; j < 4; j++)
	    state[j] = 0.0f;

	// differentiate by sensor
	int index = 0;
	for (int sensorIndex = 0;
	     sensorIndex < moveSensors.size(); sensorIndex++) {
	    Sensor currSensor = (Sensor) moveSensors.elementAt(sensorIndex);

	    // differentiate by sense
	    for (int senseIndex = 0;
		 senseIndex < currSensor.getSenseCount(); senseIndex++) {
		// calculate index into position array
		state[4 + index] = currSensor.getSenseValue(senseIndex);
		// Same flattened sensor-then-sense order as getSensorInputs, shifted by 4.
		index++;
	    }
	}

	return state;
    }


//-------------------------------------------------- Task Fitnesses

    /**
     * Calculates fitness of controller current state (including performed
     * action) with respect to task needing to be performed.
     */
    protected float calcTask1Fitness(MovementTask task) {
	float movementFitness = calcVelocityMaximizeFitness(task) + 0.0f;
	return movementFitness;
    }


    /**
     * Calculates fitness of controller current state (including performed
     * action) with respect to task needing to be performed. Uses different
     * formula than calcTask1Fitness (uses both velocity matching and
     * efficiency).
     */
    protected float calcTask2Fitness(MovementTask task) {
	// Equal-weight average, e.g. matching -0.25 and efficiency -3.0 give -1.625.
	return (calcVelocityMatchingFitness(task) + calcEfficiencyFitness()) /
	    2.0f;
    }


    /**
     * Fitness function which rewards peabody's ability to move in
     * direction. Faster the better!
     */
    protected float calcVelocityMaximizeFitness(MovementTask task) {
	float fitness = 0.0f; // initialize at zero for each step

	// NOTE: negative movement task values are allowed
	// NOTE: no deltas required - instantaneous
	// NOTE: speeds retrieved in local space


	// ** Z - Forward Speed **
	Vector3f localVel = new Vector3f();
	morphology.getLocalVelocity(localVel);
	// Signed product, so a negative command rewards negative velocity: command -1.0 with z -2.0
	// adds +2.0, while z +2.0 adds -2.0.
	fitness +=
	    task.getMoveCommand(MovementTask.FWD_SPEED) * localVel.z;

	// These running extremes persist across steps and tasks; calcVelocityMatchingFitness scales
	// its targets by them, so its targets depend on earlier runs of this method.
	if (localVel.z > maxForwardSpeed)
	    maxForwardSpeed = localVel.z;
	if (localVel.z < maxReverseSpeed)
	    maxReverseSpeed = localVel.z;

	// ** X - Yaw Speed **
	Vector3f localRotSpeed = new Vector3f();
	morphology.getLocalRotation(localRotSpeed);
	fitness +=
	    task.getMoveCommand(MovementTask.YAW_SPEED) * localRotSpeed.x;

	// Rotation maxima keep magnitudes, while forward and reverse keep signed extremes.
	if (Math.abs(localRotSpeed.x) > maxYawSpeed)
	    maxYawSpeed = Math.abs(localRotSpeed.x);


	// ** Z - Roll Speed **
	fitness +=
	    task.getMoveCommand(MovementTask.ROLL_SPEED) * localRotSpeed.z;

	if (Math.abs(localRotSpeed.z) > maxRollSpeed)
	    maxRollSpeed = Math.abs(localRotSpeed.z);

	// ** Y - Pitch Speed **
	fitness +=
	    task.getMoveCommand(MovementTask.PITCH_SPEED) * localRotSpeed.y;

	if (Math.abs(localRotSpeed.y) > maxPitchSpeed)
	    maxPitchSpeed = Math.abs(localRotSpeed.y);

	return fitness;
    }


    /**
     * Fitness function which rewards peabody's ability to generate
     * movement speeds which match its task values (and minimizes
     * lateral velocity).
     */
    protected float calcVelocityMatchingFitness(MovementTask task) {
	// initialize at zero for each step
	float fitness = 0.0f;

	// ** Z - Forward Speed **

	// get speed we're attempting to meet
	float speedTarget = task.getMoveCommand(MovementTask.FWD_SPEED);
	
	// convert task value to speed value
	if (speedTarget > 0.0f)
	    speedTarget = speedTarget * maxForwardSpeed;
	else
	    speedTarget = speedTarget * Math.abs(maxReverseSpeed);

	// get speed we're currently at
	Vector3f localVel = new Vector3f();
	// Each axis is penalized by squared error: command 0.5 with maxForwardSpeed 4.0 targets 2.0,
	// and z 1.5 subtracts 0.25.
	morphology.getLocalVelocity(localVel);

	// create fitness contribution
	fitness -= (localVel.z - speedTarget) *
            (localVel.z - speedTarget);


	// ** X - Yaw Speed **

	Vector3f localRotSpeed = new Vector3f();
	morphology.getLocalRotation(localRotSpeed);

	// create fitness contribution
	fitness -= (localRotSpeed.x
		    - (task.getMoveCommand(MovementTask.YAW_SPEED) *
                       maxYawSpeed)) *
	    (localRotSpeed.x
	     - (task.getMoveCommand(MovementTask.YAW_SPEED) *
                maxYawSpeed));
	
	// ** Z - Roll Speed **
	// create fitness contribution
	fitness -= (localRotSpeed.z
		    - (task.getMoveCommand(MovementTask.ROLL_SPEED) *
                       maxRollSpeed)) *
	    (localRotSpeed.z
	     - (task.getMoveCommand(MovementTask.ROLL_SPEED) *
                maxRollSpeed));

	// ** Y - Pitch Speed **
	// create fitness contribution
	fitness -= (localRotSpeed.y
		    - (task.getMoveCommand(MovementTask.PITCH_SPEED) *
                       maxPitchSpeed)) *
	    (localRotSpeed.y
	     - (task.getMoveCommand(MovementTask.PITCH_SPEED) *
                maxPitchSpeed));

	
	// ** Lateral Velocity Adustment **
	
	// force student to reduce lateral velocity
	fitness -= (localVel.x * localVel.x + localVel.y * localVel.y);

        // The result is never positive; 0.0 means an exact match with no lateral drift.
        return fitness;
    }


    /**
     * Fitness component which rewards peabody's efficiency (how little power
     * it uses to perform its movements).
     */
    protected float calcEfficiencyFitness() {
	// minimize power usage..
	float fitness = 0.0f; // initialize at zero for each step
	// Power is subtracted, so higher power gives a lower score.
	fitness -= morphology.getTotalPower();
	return fitness;
    }


//-------------------------------------------------- Support Methods


    public String toString() {
	// initialize
	String str = "";

	// build string
	str = str + "MovementTrainer:\n";
	str = str + "Fwd = " + maxForwardSpeed + "\n";
	str = str + "Rev = " + maxReverseSpeed + "\n";
	str = str + "Yaw = " + maxYawSpeed + "\n";
	str = str + "Rol = " + maxRollSpeed + "\n";
	str = str + "Pit = " + maxPitchSpeed + "\n";

	// return
	return str;
    }
}
