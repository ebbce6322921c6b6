package soba.alife.movement;

import java.io.Serializable;

/**
 * Task for training Peabody's to move using particular combinations of
 * speeds, yaw, pitch, and roll.
 *
 *
 * @see Peabody
 */
public class MovementTask implements Serializable {

//-------------------------------------------------- Variables
    
    // movement command indexing. use with move command float arrays.
    public static final int FWD_SPEED = 0;
    /**
     * Each constant indexes moveCmds, which holds exactly four entries; a new command needs both a
     * new index and a larger array.
     */
    public static final int YAW_SPEED = 1;
    public static final int ROLL_SPEED = 2;
    public static final int PITCH_SPEED = 3;


    // task name, for archival purposes
    protected String taskName = null;
    
    // time in milliseconds the task should take to perform
    protected int taskMillis = 10000;
    
    // forward speed, etc. to move at. -1.0 is full speed reverse,
    // 1.0 is full speed forward.
    protected float[] moveCmds;


    // fitness of performing this task, filled in during training
    // optimization. defaults to 0.0.
    protected float fitness = 0.0f;


//-------------------------------------------------- Constructors

    /**
     * Generates unnamed movement task with given command values. taskName
     * defaults to null and taskMillis defaults to 10,000 milliseconds
     * (10 seconds).
     */
    public MovementTask(float forwardSpeed, float yawSpeed, float rollSpeed,
			float pitchSpeed) {
	// Passes 10000 so this matches the field default; taskName stays null, which toString prints
	// as "null".
	this(null, 10000, forwardSpeed, yawSpeed, rollSpeed, pitchSpeed);
    }


    /**
     * Creates new movement task with given data.
     */
    public MovementTask(String taskName, int taskMillis,
			float forwardSpeed, float yawSpeed,
			float rollSpeed, float pitchSpeed) {
	// set task name & how long it should take to perform
	this.taskName = taskName;
	// Not checked, so zero or negative durations are stored as given.
	this.taskMillis = taskMillis;
	
	// set movement commands
	moveCmds = new float[4];
	// Commands are stored unscaled; the trainer reads them as signed weights, so -1.0 asks for
	// full reverse.
	moveCmds[FWD_SPEED] = forwardSpeed;
	moveCmds[YAW_SPEED] = yawSpeed;
	moveCmds[ROLL_SPEED] = rollSpeed;
	moveCmds[PITCH_SPEED] = pitchSpeed;
    }


//-------------------------------------------------- Accessor Methods

    /**
     * Returns name of this movement task, used for archival purposes.
     */
    public String getTaskName() {
	return taskName;
    }


    /**
     * Returns nominal amount of time this movement task should take to
     * perform.
     */
    public int getTaskMillis() {
	return taskMillis;
    }


    /**
     * Sets fitness of having performed this task. Used when analyzing
     * movement training panels.
     */
    public void setFitness(float fitness) {
	// Fitness is kept on the task and serialized with it, so a deserialized task carries its last
	// score.
	this.fitness = fitness;
    }
    

    /**
     * Returns fitness of having performed this task. Note that value will
     * not be meaningful until after a training set has been analyzed.
     */
    public float getFitness() {
	return fitness;
    }


    /**
     * Returns numeric movement command associated with one of the speeds
     * (index values should be FWD_SPEED, YAW_SPEED, etc.)
     */
    public float getMoveCommand(int index) {
	// Any index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	return moveCmds[index];
    }

    
    /**
     * Returns movement task information in human readable String form.
     */
    public String toString() {
	// Output starts with a newline so each task begins on its own line when several are
	// concatenated.
	StringBuffer buffer = new StringBuffer();

	// generate description
	buffer.append("\nTask Name = " + taskName +
		      ", Time Millis = " + taskMillis);

	// generate movement commands part of String
	buffer.append("\nFWD_SPEED = " + getMoveCommand(FWD_SPEED) +
		      ", YAW_SPEED = " + getMoveCommand(YAW_SPEED));
	buffer.append("\nROLL_SPEED = " + getMoveCommand(ROLL_SPEED) +
		      ", PITCH_SPEED = " + getMoveCommand(PITCH_SPEED));
	
	// return string value
	return buffer.toString();
    }
}
