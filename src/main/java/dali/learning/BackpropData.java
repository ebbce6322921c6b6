package dali.learning;

import java.io.Serializable;

/**
 * This class is intended to be the storage format for all of the data
 * that is involved in backpropagation training of a neural network with
 * a single sample.  Technically, there is one instance of this data per
 * node in the neural network, but because of memory allocation issues
 * everything is stored in arrays which are indexed by layer number.  (The
 * layer weight deltas are, accordingly, stored in the form of 2-dimensional
 * arrays.)
 * <P>
 * During training of a neural network, this data is recorded and manipulated
 * according to the backpropagation learning algorithm.  Note that because the
 * weight deltas numbers are aggregated across several test cases during the
 * course of backpropagation, we also must keep track of how many test cases
 * were aggregated.  To this end, a counter is made available such that deltas
 * may be averaged appropriately when the actual changes are applied to the
 * neural network's internal weights.
 *
 */
public class BackpropData implements Serializable {
    /**
     * This array contains the initial inputs for each node in the network.  By
     * storing this data in an array, we can easily bypass the computation of
     * inputs and outputs for the input layer during training only.  Similarly,
     * the array will also contain the output values for the output layer nodes.
     * During the backpropagation step of the learning phase, these output values
     * are compared against the test case's expected values.
     */
    public float[][] layerInputs;
    /**
     * This array stores accumulated backpropagation learning deltas.  Note
     * that input layer has no backprop data since this layer doesn't apply the
     * backprop transfer function at all.
     */
    public float[][] backpropDeltas;
    /**
     * This array stores the weight deltas which must be applied to layer
     * weights at the end of the backpropagation learing phase.  It is indexed
     * by layer number; each layer's [receiving_node][sending_node] deltas are
     * flattened into a single row.
     */
    public float[][] layerWeightDeltas;
    /**
     * This counter is used to keep track of the number of test cases processed
     * since the layerWeightDeltas array was last applied.  Such an approach is
     * used to allow for neural networks to be trained without updating their
     * weights for every case in a very simple manner.
     */
    protected float caseCount = 0;
    /**
     * This contains the number of nodes in each layer of the network.  It is
     * stored in this format so as to make the delta/layerWeightDeltas allocation
     * easier.
     */
    protected int[] nodeCounts;
    /**
     * This array is used for keeping track of the weight deltas that were most
     * recently applied to the layer weights.  This factors in to the momentum/
     * decay calculation which is used during the application of the weight
     * deltas to the neural network's actual weights.
     */
    protected float[][] oldLayerWeightDeltas;
    
    /**
     * This function will create a new BackpropData instance with memory
     * allocated for a network with the given node counts.  The node counts
     * are assumed to be serialized out into an array of int's with the same
     * conventions.
     *
     * @param nodeCounts Node counts for each network layer (from input to output layer).
     */
    public BackpropData(int[] nodeCounts) {
        // Store the node counts for use in other functions
        
        this.nodeCounts = nodeCounts;

        // Each layer gets one more slot than it has nodes. This matches the nodeCounts[i - 1] + 1
        // width of each weight row in the following layer, so a 3-node layer gets 4 floats.
        layerInputs = new float[nodeCounts.length][];
        for (int i = 0; i < nodeCounts.length; i++) {
            layerInputs[i] = new float[nodeCounts[i] + 1];
        }

        // Allocate all the required memory for this entity
        // (Note that the input layer must be left empty
        //  since the propogation functions do not / should not
        //  operate on this layer.)
        
        backpropDeltas = new float[nodeCounts.length][];

		// Index 0 stays null. Every loop over backpropDeltas, layerWeightDeltas or
		// oldLayerWeightDeltas must therefore start at layer 1.
		for (int i = 1; i < nodeCounts.length; i++)
			backpropDeltas[i] = new float[nodeCounts[i]];
        
		layerWeightDeltas = new float[nodeCounts.length][];
		
		for (int i = 1; i < nodeCounts.length; i++) {
			// There is one row of nodeCounts[i - 1] + 1 weights per receiving node. For 3 sending
			// and 2 receiving nodes that is (3 + 1) * 2 = 8 entries.
			layerWeightDeltas[i] = new float[((nodeCounts[i - 1] + 1) * nodeCounts[i])];
		}
		
		oldLayerWeightDeltas = new float[nodeCounts.length][];
		
		for (int i = 1; i < nodeCounts.length; i++) {
			// This must have exactly the shape of layerWeightDeltas, since applyLayerWeightDeltas
			// copies between them index for index.
			oldLayerWeightDeltas[i] = new float[((nodeCounts[i - 1] + 1) * nodeCounts[i])];
		}
    }
    
    /**
     * This function will increment the number of test cases which were computed
     * since the last application of these data to the neural network.
     */
    public void incrementCaseCount() {
        // caseCount is a float, so the later division averages without integer truncation.
        caseCount++;
    }
    
    /**
     * This function will apply the accumulated neural network layer weight
     * deltas to the given layer weights set.  (This is where that case counter
     * comes into play.)  The layer weighst are afterwards updated, and the
     * layerWeightDeltas set is zeroized.
     *
     * @param weights		The layerWeights[][] set to apply these deltas to.
     */
    public void applyLayerWeightDeltas(float[][] weights) {
		// First, check to make sure that we need to average these changes

		if (caseCount > 1) {
			// With 0 or 1 cases the sums are applied unchanged. For example, deltas summed over 3
			// cases to 0.6 become 0.2.
			for (int i = 1; i < layerWeightDeltas.length; i++) {
				for (int j = 0; j < layerWeightDeltas[i].length; j++) {
					layerWeightDeltas[i][j] = layerWeightDeltas[i][j] / caseCount;
				}
			}
		}

		// Now we can apply the deltas to the given weights set.

		for (int i = 1; i < weights.length; i++) {
			// The loop bounds come from weights, so each weights[i] must be no longer than
			// layerWeightDeltas[i], and index 0 of weights is never touched. The old delta must be
			// saved before the current one is zeroed, or addMomentumToDeltas would only ever see
			// zeros.
			for (int j = 0; j < weights[i].length; j++) {
				weights[i][j] = weights[i][j] + layerWeightDeltas[i][j];
				
				// Store the most recently applied delta in the momentum term

				oldLayerWeightDeltas[i][j] = layerWeightDeltas[i][j];
				
				// Clear the current delta value for subsequent iterations

				layerWeightDeltas[i][j] = 0;
			}
		}

		// All of the changes have been applied, so we can clear the case counter
		// for the next batch of runs.

		caseCount = 0;
    }

	/**
	 * This function will add a momentum term for the last applied change in
	 * weights to the current set of weight deltas.  The momentum term
	 * is specified as per the most recently applied deltas in
	 * <pre>oldLayerWeightDeltas</pre>
	 * So as to avoid errors, note that the value of the momentum term which
	 * is input here should already have been multiplied by the weight of the
	 * decay function.
	 *
	 * @param momentum			The momentum term, mutiplied by -(1 - decayRate)
	 */
	public void addMomentumToDeltas(float momentum) {
		// This adds momentum times the averaged deltas of the last apply. Before any apply those
		// are all zero, so the call has no effect. Skipping the loop for a zero momentum gives the
		// same result as adding zero.
		if (momentum != 0.0) {
			for (int i = 1; i < layerWeightDeltas.length; i++)
				for (int j = 0; j < layerWeightDeltas[i].length; j++)
					layerWeightDeltas[i][j] = layerWeightDeltas[i][j] + (momentum * oldLayerWeightDeltas[i][j]);
		}
	}
    
    /**
     * Generate a human-readable description of this entity.
     */
    @Override
    public String toString() {
        String s = "";
        s = s + "BEGIN_BACKPROP_DATA\n";
        
        // Dump out the layerInputs data
        
        s = s + "Network Inputs:\n";
        for (int i = 0; i < layerInputs.length; i++) {
            s = s + "  Layer " + i + "\n";
            
            for (int j = 0; j < layerInputs[i].length; j++) {
                s = s + "\t" + layerInputs[i][j];
            }
            
            s = s + "\n";
        }
        
        s = s + "\n";
        
        // Dump out the backprop delta array
        
        s = s + "Backprop Deltas:\n";
        // This starts at 1 because backpropDeltas[0] is null.
        for (int i = 1; i < backpropDeltas.length; i++) {
            s = s + "  Layer " + i + ":\t";
            
            for (int j = 0; j < backpropDeltas[i].length; j++) {
                s = s + " " + backpropDeltas[i][j];
            }
            
            s = s + "\n";
        }
        
        // Dump out the weight delta array
        
        s = s + "Network Weight Updates:\n";
        for (int i = 1; i < layerWeightDeltas.length; i++) {
            s = s + "  Layer " + i + "\n";
            
            // Row width is nodeCounts[i - 1] + 1, so a line break follows each index where j %
            // width == width - 1. With width 4 that is after j = 3, 7, and so on.
            for (int j = 0; j < layerWeightDeltas[i].length; j++) {
                s = s + "\t" + layerWeightDeltas[i][j];
                // If we just completed a row, add a carriage return
                
                if ((j % (nodeCounts[i - 1] + 1)) == nodeCounts[i - 1])
                    s = s + "\n";
            }
            
            s = s + "\n";
        }
        
        // Done.
        
        s = s + "END_BACKPROP_DATA\n";
        return s;
    }
}
