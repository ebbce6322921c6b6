package dali.learning;

/**
 * This class will contain the base abstractions for neural network
 * entities and all of their operations.  Thus far, the class contains
 * only those elements which will be required by the majority of extending
 * classes, which basically comes down to multilayered value access which
 * is shared across a layered neural net and so forth, et cetera.
 *
 */
public abstract class NeuralNetwork {
    /**
     * This fucntion will return the number of input values that this neural
     * network instance is expecting when its <pre>step</pre> method is called
     * for the next time.
     *
     * @return The number of inputs to enter for the next simulation step.
     */
    abstract public int getInputCount();
    /**
     * This function will place the given value into the specified input slot
     * so that it may be processed upon the next invocation of this neural
     * networks <pre>step</pre> method.
     *
     * @param index The input slot to place this value into.
     * @param value The value to place into that input slot for the next simulaiton step
     */
    abstract public void setInputValue(int index, float value);
    /**
     * This function places all input values at once, which is a bit more convenient.
     *
     * @param values The input value vector to enter.
     */
    abstract public void setAllInputValues(float[] values);

    /**
     * This value will return the total number of output values that this neural
     * network will propogate for every invocation of its <pre>step</pre> method.
     * In this way, datastructures for populating and retrieving values from a
     * network will be easier to work with and looping operations over these
     * values will be similarly convenient.
     *
     * @return The number of output values that this network provides per step.
     */
    abstract public int getOutputCount();
    /**
     * This function will return the particular network output value result from
     * the slot which it indicates as its argument.
     *
     * @param index The output value slot to retrieve from this network's outputs.
     * @return The output value at the given slot index.
     */
    abstract public float getOutputValue(int index);
    /**
     * This function will present the output values in a more conveinent
     * groups struction.
     *
     * @return A float[] array containing all of this networks most recent output values.
     */
    abstract public float[] getAllOutputValues();
}
