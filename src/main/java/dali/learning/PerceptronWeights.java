package dali.learning;

import java.io.Serializable;

/**
 * <P>
 *   This class implements a mechanism for storing perceptron
 *   weights independently of other data fields.
 * </P>
 */
public class PerceptronWeights implements Serializable {
  /**
   * An array specifying the number of nodes in each layer.
   */
  protected int[] nodeCounts;

  /**
   * The layer-based weights. layerWeights[i] specifies the weights of
   * nodeCounts[i] dot-products, each with 1+nodeCounts[i-1] entries.
   */
  protected float[][] layerWeights;

  /**
   * Create the internal data structures, given the node counts
   *
   * @param nodeCounts the node counts of each layer in the network,
   *   where nodeCounts[0] is the number of input nodes
   * @param weights the weights from layerToLayer
   */
  public PerceptronWeights(int[] nodeCounts,float[][] weights)
  throws CloneNotSupportedException {
    // Take copies so this object does not change when the source network keeps training.
    this.nodeCounts = (int[])nodeCounts.clone();
    this.layerWeights = new float[weights.length][];

    for( int ii=0; ii<weights.length; ii++ ) {
      // Null layers, such as a network's layer 0, stay null here.
      if( weights[ii] != null ) {
        this.layerWeights[ii] = (float[])weights[ii].clone();
      }
    }
  }

  /**
   * How many nodes per layer.
   */
  public int[] getNodeCounts() {
    // This returns the internal array itself, so caller changes alter this object.
    return nodeCounts;
  }

  /**
   * What are the layer weights?
   */
  public float[][] getLayerWeights() {
    // This returns the internal arrays without copying them.
    return layerWeights;
  }
}
