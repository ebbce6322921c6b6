package dali.learning;

import java.io.Serializable;
import java.util.Random;

/**
 * <P>
 *   This class implements a general-purpose multi-layer perceptron with a
 *   flexible topology and is trained using the backpropagation algorithm.
 * </P>
 *
 * <P>
 *   The perceptron network is made up of an object and a set of arrays.
 *   The arrays are as follows:
 * </P>
 *
 * <P>
 *   [0][] - are used to represent the inputs. It is length inputs + 1.
 * </P>
 *
 * <P>
 *   [1][] - are used to represent the first layer of hidden nodes.
 *           It is length (1 + inputs) * firstLayerCount.
 * </P>
 *
 * <P>
 *   [i][] - are used to represent the next layer of hidden nodes.
 *           It is length (1 + layerOutputs) * layerCount.
 * </P>
 *
 * <P>
 *   [last] - is used to represent the output layer.
 *            It is length (1 + previousLayerCount) * outputCount.
 * </P>
 */
public class Perceptron extends NeuralNetwork implements Serializable {

  /** Use a sigmoid function on the output layer. */
  public static final int CP_SIGMOID_OUTPUTS = 0;

  /** Use a straight-linear function on the output layer. */
  public static final int CP_LINEAR_OUTPUTS = 1;

  /** The network should be updated after each case. */
  public static final int CASEBYCASE_MODE = 0;

  /** The network should be updated by batch. */
  public static final int BATCH_MODE = 1;

  /**
   * configuration parameters for the network
   */
  protected int configParams = 0;

  /**
   * An array specifying the number of nodes in each layer.
   */
  protected int[] nodeCounts;

  /**
   * The layer-based weights.<br>
   * <p>layerWeights[i] specifies the weights of
   * <code>nodeCounts[i]</code> dot-products, each with
   * <code>1 + nodeCounts[i-1]</code> entries.</p>
   */
  protected float[][] layerWeights;

  /**
   * The layer-based outputs.<br>
   * <p>This is essentially the result of successively computing
   * layerWeights[i][j]*layerOutputs[i-1][j] for successive
   * values of j. Store the past input values because they are
   * needed to perform backpropagation.</p>
   */
  protected float[][] layerOutputs;

  /**
   * The learning rate for the model.
   */
  protected float learningRate = 0.01f;

  /**
   * The momentum for the model.
   */
  protected float momentum = 0.00f;

  /**
   * Any data needed to perform backpropagation.
   */
  protected BackpropData backpropData = null;

  /**
   * Create a multi-layered perceptron with the given node counts,
   * using the default constructor params.
   * @param nodeCounts the node counts of each layer in the network,
   * where nodeCounts[0] is the number of input nodes
   */
  public Perceptron(int[] nodeCounts) throws CloneNotSupportedException {
    this(nodeCounts, null, 0);
  }

  /**
   * Create a multi-layered perceptron with the given node counts,
   * using the default constructor params.
   * @param nodeCounts the node counts of each layer in the network,
   * where nodeCounts[0] is the number of input nodes
   * @param ran Random generator used to initialize weights.
   */
  public Perceptron(int[] nodeCounts, Random ran) throws CloneNotSupportedException {
    this(nodeCounts, ran, 0);
  }

  /**
   * Create a multi-layered perceptron, specifying the important
   * behavior parameters.
   * @param nodeCounts the node counts of each layer in the network,
   * where nodeCounts[0] is the number of input nodes
   * @param ran Random generator used to initialize weights.
   * @param configParams different configuration parameters to modify the training
   * default setup.
   */
  public Perceptron(int[] nodeCounts, Random ran, int configParams)
  throws CloneNotSupportedException {
    super();
    this.configParams = configParams;
    initNetDataStructures(nodeCounts);
    initRandomWeights(ran);
  }

  /**
   * Create a multi-layered perceptron using the node counts and weights
   * from the given instance, using the default constructor params.
   * @param weights Object specifying the node counts and weights to be
   * used by the new instance to be created.
   */
  public Perceptron(PerceptronWeights weights) throws CloneNotSupportedException {
    this(weights, 0);
  }

  /**
   * Create a multi-layered perceptron using the node counts and weights
   * from the given instance, specifying the important behavior parameters.
   * @param weights Object specifying the node counts and weights to be
   * used by the new instance to be created.
   * @param configParams different configuration parameters to modify the training
   * default setup.
   */
  public Perceptron(PerceptronWeights weights, int configParams) throws CloneNotSupportedException {
    super();
    this.configParams = configParams;
    initNetDataStructures(weights.getNodeCounts());
    setAllWeights(weights);
  }

  /**
   * Create the internal data structures, given the node counts
   * @param nodeCounts the node counts of each layer in the network,
   * where nodeCounts[0] is the number of input nodes
   */
  protected void initNetDataStructures(int[] nodeCounts)
  throws CloneNotSupportedException {
    // Take a private copy so later changes to the caller's array cannot alter this network's
    // shape.
    this.nodeCounts = (int[])nodeCounts.clone();

    // Slot 0 stays null because the inputs have no incoming weights. Every weight loop starts at
    // layer 1. Example: counts {2,3,1} give layer 1 with (1+2)*3 = 9 weights and layer 2 with
    // (1+3)*1 = 4.
    layerWeights = new float[this.nodeCounts.length][];
    for( int i=1; i<this.nodeCounts.length; i++ ) {
      layerWeights[i] =
        new float[ (1+this.nodeCounts[i-1]) * this.nodeCounts[i] ];
    }

    layerOutputs = new float[this.nodeCounts.length][];
    for( int i=0; i<this.nodeCounts.length; i++ ) {
      // Slot 0 of each layer holds the bias value -1, so node k lives at index k+1. For {2,3,1}
      // the lengths are 3, 4 and 2.
      layerOutputs[i] = new float[ 1 + this.nodeCounts[i] ];
    }
  }

  /**
   * Set network weights from a pseudo-array.
   */
  public void initWeights(float[][] weights) {
    // weights must have the same shape as layerWeights, or at least be as long in every layer.
    // weights[0] is never read.
    for( int i=1; i<layerWeights.length; i++ ) {
      for( int j=0; j<layerWeights[i].length; j++ ) {
        layerWeights[i][j] = weights[i][j];
      }
    }
  }

  /**
   * Set random network weights.
   * @param ran Random generator used to initialize weights.
   */
  public void initRandomWeights(Random ran) {
    initRandomWeights(ran, 0.5f);
  }

  /**
   * Set random network weights.
   * @param ran Random generator used to initialize weights.
   * @param range The range of the random seeded weights.
   */
  public void initRandomWeights(Random ran, float range) {
    // always create a randomizer, just in case the user passes in null
    if( ran == null ) {
      ran = new Random();
    }
    for( int i=1; i<layerWeights.length; i++ ) {
      for( int j=0; j<layerWeights[i].length; j++ ) {
        // weights lie between -range and range
        layerWeights[i][j] = 2.0f * range * (ran.nextFloat() - 0.5f);
      }
    }
  }

  /**
   * How many inputs does the perceptron take?
   */
  public int getInputCount() {
    return nodeCounts[0];
  }

  /**
   * What is the value of the input at the given zero-based index?
   * @param index zero-based index of the input to query
   */
  public float getInputValue( int index ) {
    // Index 0 is the bias slot, so zero-based input i is stored at i+1.
    return layerOutputs[0][index+1];
  }

  /**
   * Set the value of one of the perceptron inputs and recalculate the outputs.
   * @param index zero-based index of the input to set
   * @param value the new value for the input
   */
  public void setInputValue( int index, float value ) {
    layerOutputs[0][index+1] = value;
    // Each call reruns the whole forward pass. To change several inputs, setAllInputValues does a
    // single pass.
    calculateOutputs();
  }

  /**
   * Set all the values of the perceptron inputs and recalculate the outputs.
   * @param values the new values for all inputs
   */
  public void setAllInputValues( float[] values ) {
    // values must hold at least getInputCount() entries. Extra entries are ignored.
    for( int i=0; i<nodeCounts[0]; i++ ) {
      layerOutputs[0][i+1] = values[i];
    }
    calculateOutputs();
  }

  /**
   * How many outputs will the perceptron generate?
   */
  public int getOutputCount() {
    return nodeCounts[nodeCounts.length-1];
  }

  /**
   * What is the value of the output at the given zero-based index?
   * @param index zero-based index of the output to query
   */
  public float getOutputValue( int index ) {
    return layerOutputs[layerOutputs.length-1][index+1];
  }

  /**
   * What are the values of the outputs?
   */
  public float[] getAllOutputValues() {
    int outCount = getOutputCount();
    int outIndex = layerOutputs.length-1;

    float[] outValues = new float[outCount];
    for( int i=0; i<outCount; i++ ) {
      outValues[i] = layerOutputs[outIndex][i+1];
    }

    return outValues;
  }

  /**
   * Given a set of inputs in layerOutputs[0], update all of the hidden
   * nodes and the output nodes.
   */
  public void calculateOutputs() {
    // The bias input -1 is multiplied by weight 0 of every node in the next layer.
    layerOutputs[0][0] = -1;

    // for each layer
    for( int thisLayer=1; thisLayer<nodeCounts.length; thisLayer++ ) {
      int lastLayerCt = nodeCounts[thisLayer-1];
      int thisLayerCt = nodeCounts[thisLayer];

      // Weights are read in order, node by node with the bias weight first. This matches the index
      // that getLayerWeight computes.
      int weightIndex = 0;
      layerOutputs[thisLayer][0] = -1;

      // for each node in this layer
      for( int thisLayerNode=1; thisLayerNode<=thisLayerCt; thisLayerNode++ ) {
        // compute a dot-product ( accumulate from 0-lastLayerCt )
        float accum = 0;
        for( int lastLayerNode=0; lastLayerNode<=lastLayerCt; lastLayerNode++ ) {
          accum +=
            layerOutputs[thisLayer-1][lastLayerNode]
            * layerWeights[thisLayer][weightIndex];

          weightIndex++;
        }

        // Pre-activation sums are kept only once backprop data exists. Training creates it before
        // the forward pass so the derivative steps see this pass's sums.
        if( backpropData != null ) {
          backpropData.layerInputs[thisLayer][thisLayerNode] = accum;
        }

        layerOutputs[thisLayer][thisLayerNode] = activationFn(thisLayer,accum);
      }
    }
  }

  /**
   * Obtain the learning rate, the gain connecting the error to the actual
   * weight updates
   */
  public float getLearningRate() {
    return learningRate;
  }

  /**
   * Set the learning rate, the gain connecting the error to the actual weight
   * updates
   */
  public void setLearningRate( float learningRateIn ) {
    learningRate = learningRateIn;
  }

  /**
   * Obtain the momentum value. Momentum adds a percentage of past weight deltas to the
   * current weight deltas.
   */
  public float getMomentum() {
    return momentum;
  }

  /**
   * Set the momentum value. Momentum adds a percentage of past weight deltas to the
   * current weight deltas.
   */
  public void setMomentum( float momentumIn ) {
    momentum = momentumIn;
  }

  /**
   * Trains the perceptron on a single "case".
   * @param inputs The input data.
   * @param desiredOutputs What output data should have corresponded to the
   * given inputs.
   * @param mode CASEBYCASE_MODE to apply the weight deltas right away,
   * BATCH_MODE to only accumulate them until endBatch is called.
   * @return the squared error
   */
  public float trainNetwork(
    float[] inputs, float[] desiredOutputs, int mode
  ) {
    // This must precede setAllInputValues, otherwise the forward pass would not record
    // layerInputs.
    checkBackpropData();
    setAllInputValues(inputs);
    backpropData.incrementCaseCount();
    float error = calculateOutputNodeDeltas(desiredOutputs);
    // Hidden deltas depend on the output deltas, and weight updates depend on all deltas. Both
    // read the current weights, so any weight change has to come after them.
    calculateHiddenNodeDeltas();
    calculateLayerWeightUpdates();
    backpropData.addMomentumToDeltas(momentum);
    // Any mode other than BATCH_MODE applies the deltas at once.
    if( mode != BATCH_MODE ) {
      backpropData.applyLayerWeightDeltas(layerWeights);
    }
    return error;
  }

  /**
   * Trains the perceptron on a single "case". Use the output deltas form.
   * @param outputDeltas The output deltas.
   * @param mode CASEBYCASE_MODE to apply the weight deltas right away,
   * BATCH_MODE to only accumulate them until endBatch is called.
   * @return the squared error
   */
  public float trainNetwork(
    float[] outputDeltas, int mode
  ) {
    // No forward pass is run here. The deltas use the outputs and recorded layerInputs from the
    // last call that set the inputs.
    checkBackpropData();
    backpropData.incrementCaseCount();
    float error = setOutputNodeDeltas(outputDeltas);
    calculateHiddenNodeDeltas();
    calculateLayerWeightUpdates();
    backpropData.addMomentumToDeltas(momentum);
    if( mode != BATCH_MODE ) {
      backpropData.applyLayerWeightDeltas(layerWeights);
    }
    return error;
  }

  /**
   * Make sure that the backpropData object exists.
   */
  protected void checkBackpropData() {
    if( backpropData == null ) {
      backpropData = new BackpropData(nodeCounts);
    }
  }

  /**
   * Like calculate outputs, but instead return an array of deltas for the inputs,
   * given a set of desired outputs.
   * @param inputs the input data for these delta calculations.
   * @param desiredOutputs what we'd like the network outputs to be.
   */
  public float[] getInpDeltasFromOutputs(float[] inputs, float[] desiredOutputs) {
    checkBackpropData();
    setAllInputValues(inputs);
    calculateOutputNodeDeltas(desiredOutputs);
    calculateHiddenNodeDeltas();
    // Weights, weight deltas and the case count are left untouched. Only the gradient with respect
    // to the inputs is returned.
    return calculateInputNodeDeltas();
  }

  /**
   * From a set of outputDeltas, return a group of deltas at the input layers.
   */
  public float[] getInpDeltasFromOutDeltas(float[] inputs, float[] outputDeltas) {
    checkBackpropData();
    setAllInputValues(inputs);
    setOutputNodeDeltas(outputDeltas);
    calculateHiddenNodeDeltas();
    return calculateInputNodeDeltas();
  }

  /**
   * After a series of training iterations, update weights using accumulated
   * backpropagation deltas.<br>
   * <br>
   * This method should not be called if the training iterations were done
   * with mode CASEBYCASE_MODE, as the weights will be updated during those
   * calls instead.
   */
  public void endBatch() {
    // backpropData is created by the first training call, so at least one trainNetwork call must
    // come first.
    backpropData.applyLayerWeightDeltas(layerWeights);
  }

  /**
   * Take output deltas and set the backprop deltas.
   */
  protected float setOutputNodeDeltas(float[] outputDeltas) {
    int lastLayer = nodeCounts.length-1;
    float error = 0;
    for( int thisNode=0; thisNode<getOutputCount(); thisNode++ ) {
      // layerInputs is one-based (bias at 0), while backpropDeltas is zero-based per node.
      float input = backpropData.layerInputs[lastLayer][thisNode+1];
      float output= getOutputValue( thisNode );
      // No factor of 2 is applied here. Passing 2*(desired - output) reproduces what
      // calculateOutputNodeDeltas stores.
      backpropData.backpropDeltas[lastLayer][thisNode] =
        dActivationFn(lastLayer,input,output)
        * outputDeltas[thisNode];
      // The returned error is the sum of squares of the supplied deltas, not of output
      // differences.
      error += outputDeltas[thisNode] * outputDeltas[thisNode];
    }
    return error;
  }

    /**
     * Calculate the perceptron "deltas" for each output.
     * @param desiredOutputs Array of desired output values.
     * @return sum of the squared errors for each network output
     */
  protected float calculateOutputNodeDeltas(float[] desiredOutputs) {
    int lastLayer = nodeCounts.length-1;
    float error = 0;

    int lastLayerCt = nodeCounts[lastLayer];
    for( int lastLayerNode=1; lastLayerNode<=lastLayerCt; lastLayerNode++ ) {
      float input = backpropData.layerInputs[lastLayer][lastLayerNode];
      float output= layerOutputs[lastLayer][lastLayerNode];
      float diff  = desiredOutputs[lastLayerNode-1] - output;

      // 2*diff is the gradient of the squared error. Example with linear outputs: desired 1 and
      // output 0.5 give a delta of 1*2*0.5 = 1.0 and an error contribution of 0.25.
      backpropData.backpropDeltas[lastLayer][lastLayerNode-1] =
        dActivationFn(lastLayer,input,output)
        * 2*diff;

      error += diff * diff;
    }

    return error;
  }

  /**
   * Calculate the backpropagation deltas for all the hidden layer
   * nodes.
   */
  protected void calculateHiddenNodeDeltas() {
    // This walks backwards from the last hidden layer so the next layer's deltas are ready. With
    // only input and output layers the body never runs.
    for( int thisLayer=nodeCounts.length-2; thisLayer>=1; thisLayer-- ) {
      int nextLayerCt = nodeCounts[thisLayer+1];
      for( int thisNode=0; thisNode<nodeCounts[thisLayer]; thisNode++ ) {
        float accum = 0;
        for( int nextNode=0; nextNode<nextLayerCt; nextNode++ ) {
          accum +=
            backpropData.backpropDeltas[thisLayer+1][nextNode]
            * getLayerWeight(thisLayer+1,nextNode,thisNode+1);
        }

        float input = backpropData.layerInputs[thisLayer][1+thisNode];
        float output= layerOutputs[thisLayer][1+thisNode];

        backpropData.backpropDeltas[thisLayer][thisNode] =
          dActivationFn(thisLayer,input,output)
          * accum;
      }
    }
  }

  /**
   * Calculate the backpropagation deltas for all the input layer
   * nodes. The input layer nodes are not part of the backprop
   * deltas array, so we need a separate array just to hold these
   * calculations.
   */
  protected float[] calculateInputNodeDeltas() {
    int thisLayer = 0;
    float[] inputLayerDeltas = new float[nodeCounts[thisLayer]];
    // No derivative factor is used because inputs pass through no activation. At least two layers
    // are needed, since nodeCounts[1] is read.
    for( int thisNode=0; thisNode<nodeCounts[thisLayer]; thisNode++ ) {
      int nextLayerCt = nodeCounts[thisLayer+1];
      float accum = 0;
      for( int nextNode=0; nextNode<nextLayerCt; nextNode++ ) {
        accum +=
          backpropData.backpropDeltas[thisLayer+1][nextNode]
          * getLayerWeight(thisLayer+1,nextNode,thisNode+1);
      }
      inputLayerDeltas[thisNode] = accum;
    }
    return inputLayerDeltas;
  }

  /**
   * Calculate the layer weight deltas, if any
   */
  protected void calculateLayerWeightUpdates() {
    for( int thisLayer=1; thisLayer<nodeCounts.length; thisLayer++ ) {
      int lastLayerCt = nodeCounts[thisLayer-1];
      int thisLayerCt = nodeCounts[thisLayer];

      int weightIndex = 0;

      // for each node in this layer
      for( int thisLayerNode=1; thisLayerNode<=thisLayerCt; thisLayerNode++ ) {
        // compute a dot-product ( accumulate from 0-lastLayerCt )
        for( int lastLayerNode=0; lastLayerNode<=lastLayerCt; lastLayerNode++ ) {

          // Deltas are added with +=, so in BATCH_MODE successive cases sum until applied. For the
          // bias weight the input is -1, so it moves opposite to the node's delta.
          backpropData.layerWeightDeltas[thisLayer][weightIndex] +=
            learningRate
            * backpropData.backpropDeltas[thisLayer][thisLayerNode-1]
            * layerOutputs[thisLayer-1][lastLayerNode];

          weightIndex++;
        }
      }
    }
  }

  /**
   * Return the weight in layer in_layer for node in_node, applied to the
   * signal from node out_node (index 0 being the bias) of the previous layer
   */
  protected float getLayerWeight( int in_layer, int in_node, int out_node ) {
    try {
      // in_node is zero-based and out_node 0 is the bias. Example: with 3 nodes in the previous
      // layer, node 2 reading input 1 uses index 2*4+1 = 9.
      return layerWeights[in_layer]
        [in_node*(1+nodeCounts[in_layer-1]) + out_node];
    }
    catch( RuntimeException err ) {
      // The indices are printed before rethrowing so a bad lookup can be traced.
      System.out.println(in_layer+"\t"+in_node+"\t"+out_node);
      throw err;
    }
  }

  /**
   * Return an object representing the current perceptron weights
   */
  public PerceptronWeights getAllWeights() throws CloneNotSupportedException {
    // PerceptronWeights copies the arrays, so the result does not follow later training.
    return new PerceptronWeights(
      nodeCounts, layerWeights);
  }

  /**
   * Set the current perceptron weights (part of custom initialization)
   */
  public void setAllWeights(PerceptronWeights pw) {
    // Values are copied into the existing arrays. Node counts are not compared, so pw's layers
    // must be at least as long as this network's.
    float[][] pwa = pw.getLayerWeights();
    for( int i=1; i<layerWeights.length; i++ ) {
      for( int j=0; j<layerWeights[i].length; j++ ) {
        layerWeights[i][j] = pwa[i][j];
      }
    }
  }

  /**
   * Override the toString method
   */
  public String toString() {
    String compString = "";

    compString += "BEGIN_PERCEPTRON_DATA\n";

    // -- Print the weight values
    compString += "Network Weights:\n";
    for( int thisLayer=1; thisLayer<layerWeights.length; thisLayer++ ) {
      compString += "  Layer " + thisLayer + "\n";
      for( int ii=0; ii<layerWeights[thisLayer].length; ii++ ) {
        compString += ("\t"+layerWeights[thisLayer][ii]);
        // This breaks the line after the last weight of each node's block. With 3 previous nodes
        // that is after indices 3, 7 and 11.
        if( (ii%(1+nodeCounts[thisLayer-1])) == nodeCounts[thisLayer-1] ) {
          compString += "\n";
        }
      }
      compString += "\n";
    }

    compString += "Network Outputs:\n";
    for( int thisLayer=0; thisLayer<layerOutputs.length; thisLayer++ ) {
      compString += "  Layer " + thisLayer + "\n";
      for( int ii=0; ii<layerOutputs[thisLayer].length; ii++ ) {
        compString += ("\t"+layerOutputs[thisLayer][ii]);
      }
      compString += "\n";
    }

    compString += "\n";

    compString += "END_PERCEPTRON_DATA\n";

    // -- Attach any additional backprop data, if need be
    if( backpropData != null ) {
      compString += backpropData.toString();
    }

    return compString;
  }

  /**
   * Default activation function for one node of this layer.
   */
  protected float activationFn( int layer, float inValue ) {
    float outValue = 0;

    // -- The output neurons have their own activation function
    if( layer == nodeCounts.length-1 ) {
      // configParams is matched as a whole value. Any value other than the two constants leaves
      // every output node at 0.
      switch( configParams ) {
      case CP_SIGMOID_OUTPUTS:
        outValue = sigmoidFn(inValue);
        break;
      case CP_LINEAR_OUTPUTS:
        outValue = inValue;
        break;
      }
    }
    else {
      outValue = sigmoidFn(inValue);
    }

    return outValue;
  }

  /**
   * Derivative of the default activation function for one node of this layer.
   */
  protected float dActivationFn( int layer, float inValue, float outValue ) {
    float outValueP = 0;

    // -- The output neurons have their own activation function
    if( layer == nodeCounts.length-1 ) {
      switch( configParams ) {
      case CP_SIGMOID_OUTPUTS:
        outValueP = dSigmoidFn(inValue,outValue);
        break;
      case CP_LINEAR_OUTPUTS:
        // The identity output has a slope of 1 everywhere.
        outValueP = 1;
        break;
      }
    }
    else {
      outValueP = dSigmoidFn(inValue,outValue);
    }
    return outValueP;
  }

  /**
   * Default sigmoid activation function for one node of this layer.
   */
  protected float sigmoidFn( float inValue ) {
    float outValue = Float.NaN;

    // Beyond 20 the quotient already rounds to ±1 in float. Skipping exp also avoids
    // Infinity/Infinity, which gives NaN, for very large inputs.
    if( Math.abs(inValue) > 20 ) {
      if( inValue > 0 ) {
        outValue = 1;
      }
      else {
        outValue = -1;
      }
    }
    else {
      double powE = Math.exp(inValue);
      double powEI= Math.exp(-inValue);
      // (e^x - e^-x)/(e^x + e^-x) stays within -1 to 1, so hidden outputs are never limited to the
      // range 0 to 1.
      outValue = (float)((powE - powEI)/(powE + powEI));
    }

    return outValue;
  }

  /**
   * Derivative of default sigmoid activation function for one node of
   * this layer.
   */
  protected float dSigmoidFn( float inValue, float outValue ) {
    // The slope is computed from the output alone. For example, an output of 0.5 gives 1 - 0.25 =
    // 0.75.
    return 1 - outValue * outValue;
  }
}
