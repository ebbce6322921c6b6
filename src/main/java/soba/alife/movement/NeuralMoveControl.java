package soba.alife.movement;

import dali.learning.Perceptron;
import dali.learning.PerceptronWeights;

import java.io.Serializable;
import java.util.Vector;

import soba.alife.morphology.Affector;
import soba.alife.morphology.Sensor;

/**
 * A cyclical feedback controller for the movement of an animate which
 * uses a neural network to determine its output actions. Movement net
 * uses 4 inputs for local speeds followed by the sensor values, has
 * (sensorValueCount + 4) * 3 hidden layer nodes and actionCount number
 * of output nodes.
 *
 *
 * @see MoveControl
 */
public class NeuralMoveControl extends MoveControl
                               implements Serializable {

//-------------------------------------------------- Variables
    
    // perceptron to be used for cyclical feedback movement controls
    protected Perceptron moveNetwork;


//------------------------------------------------- Constructors

    /**
     * Creates new NeuralMoveControl associated with given sensors and
     * affectors (not necessarily all the sensors and affectors
     * belonging to the animate). No movement network is built.
     */
    public NeuralMoveControl(Vector sensors, Vector affectors) {
	// build non-control aspects of move controller
	super(sensors, affectors);
    }


    /**
     * Creates new NeuralMoveControl associated with given sensors and
     * affectors, using given PerceptronWeights object as neural net
     * weights for net to be used by this move controller.
     *
     * @param sensors        Vector of movement sensors attached to
     *                       peabody.
     *
     * @param affectors      Vector of movement affectors to be
     *                       commanded by the network outputs.
     *
     * @param moveNetWts     Weights of the movement network.
     */
    public NeuralMoveControl(Vector sensors, Vector affectors,
			     PerceptronWeights moveNetWts)
	throws CloneNotSupportedException {
	// build non-control aspects of move controller
	super(sensors, affectors);

	// build move network with given weights
	moveNetwork = new Perceptron(moveNetWts);
    }



//-------------------------------------------------- Movement Control

    /**
     * Supplies the value to the input control corresponding to the given
     * index. For the NeuralMoveControl, this means the value is set as
     * an input to the move network.
     */
    public void setControlInput(int index, float value) {
        // The superclass records the value first; the network then receives it at the same index,
        // where indices 0 to 3 line up with the four local-speed inputs.
        super.setControlInput(index, value);
	// Requires the network from the weights constructor; with the other constructor moveNetwork is
	// null and this throws NullPointerException.
	moveNetwork.setInputValue(index, value);
    }


    /**
     * Updates control of associated animate, feeding sensor values to
     * the movement network and applying its outputs to the affectors.
     */
    public void updateControl(long deltaTime) {
	
	// update sensory inputs of movement network
	updateNetSensorInputs();

	// apply movement effector commands from movement network
	applyNetAffectorOutputs();
    }


    /**
     * Updates network's sensor inputs according to movement sensors
     * supplied in constructor.
     */
    protected void updateNetSensorInputs() {
	// differentiate by sensor
	int index = 0;
	for (int sensorIndex = 0; 
	     sensorIndex < sensors.size(); sensorIndex++) {
	    Sensor currSensor = (Sensor) sensors.elementAt(sensorIndex);

	    // differentiate by sense
	    for (int senseIndex = 0; 
		 senseIndex < currSensor.getSenseCount();
		 senseIndex++) {
		// set corresponding input value
		moveNetwork.setInputValue(4 + index,
                                          currSensor.getSenseValue(senseIndex));
		// Sensor values start at input 4, after the local speeds, in the same sensor-then-sense
		// order as MovementTrainer.getState, so trained weights line up with live inputs.
		index++;
	    }
	}
    }


    /**
     * Applies net affector output values to effectors according to
     * movement network and effectors.
     */
    protected void applyNetAffectorOutputs() {
	// differentiate by affector
	int index = 0;
	for (int affectorIndex = 0; 
	     affectorIndex < affectors.size(); affectorIndex++) {
	    Affector currAffector = (Affector) affectors.elementAt(affectorIndex);
	    
	    // differentiate by action effected
	    for (int effectIndex = 0;
		 effectIndex < currAffector.getEffectCount(); effectIndex++) {
		// set corresponding action effect
		currAffector.setEffectValue(effectIndex, 
					    moveNetwork.getOutputValue(index));
		// Outputs are consumed in affector-then-effect order; the total effect count must equal
		// the network's output count.
		index++;
	    }
	}
    }


//-------------------------------------------------- Neural Network Construction

    /**
     * Returns node counts by layer for type of neural network requierd
     * by move controller, given number of sensor values and effectors.
     */
    public static int[] getNodeCounts(int sensorInputCount, 
				      int controlOutputCount) {
	// initialize
	int[] counts = new int[3];
	
	// build counts
	counts[0] = sensorInputCount + 4;
	// The hidden layer is three times the input layer: 6 sensor values and 2 outputs give {10, 30,
	// 2}.
	counts[1] = counts[0] * 3;
	counts[2] = controlOutputCount;
	
	// return
	return counts;
    }
    
    /**
     * Returns current array of all control outputs command values
     * implied by move controller current inputs.
     */
    public float[] getAllControlOutputs() {
	// Like setControlInput, this needs moveNetwork to have been built.
	return moveNetwork.getAllOutputValues();
    }
}
