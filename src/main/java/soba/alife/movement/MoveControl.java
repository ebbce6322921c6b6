package soba.alife.movement;

import java.io.Serializable;
import java.util.Vector;

/**
 * Abstract class representing the basic structure of movement on an animat.
 */
public abstract class MoveControl implements Serializable
{

  /**
   * Directs the animat to move forward.
   */
  public final static int CTL_FORWARD = 0;

  /**
   * Directs the animat to rotate about its yaw axis.
   */
  public final static int CTL_YAW = 1;

  /**
   * Directs the animat to roll about its vertical axis.
   */
  public final static int CTL_ROLL = 2;

  /**
   * Directs the animat to pitch about its horizontal axis.
   */
  public final static int CTL_PITCH = 3;

  /**
   * Number of control inputs.
   */
  public final static int CTL_INPUTS = 4;

  /**
   * <code>Vector</code> of <code>Sensor</code>s available
   * to use for deciding on movement.
   */
  protected Vector sensors = null;

  /**
   * <code>Vector</code> of <code>Affector</code>s available
   * to direct the movement of the animat.
   */
  protected Vector affectors = null;

  /**
   * The control inputs of this movement control, indexed by the
   * <code>CTL_</code> constants.
   */
  protected float[] controlInputs = new float[CTL_INPUTS];


  /**
   * Constructs a new <code>MoveControl</code>.  The creation of the
   * <code>Controller</code> is left to subclasses so that different
   * <code>MoveControl</code>s can use different types of
   * <code>Controller</code>s without needing extra arguments to be
   * passed.
   *
   * @param sensors The sensors available to this <code>MoveControl</code>.
   * @param affectors The affectors of this <code>MoveControl</code>.
   */
  public MoveControl(Vector sensors, Vector affectors)
  {
    this.sensors = sensors;
    // The vectors are shared, not copied. GeneticMoveControl scans the affectors inside its
    // constructor, so they must already be filled.
    this.affectors = affectors;
  }


  /**
   * Applies a control parameter.
   * 
   * @param controlInputIndex Indexes the effect to be applied
   * @param controlInputValue The effect to be applied
   */
  public void setControlInput(int controlInputIndex, float controlInputValue)
  {
    // The index must be one of the CTL_ constants, 0 to CTL_INPUTS - 1; any other value throws
    // ArrayIndexOutOfBoundsException. Every input starts at 0 and keeps its value until
    // overwritten.
    controlInputs[controlInputIndex] = controlInputValue;
  }


  public float getControlInput(int controlInputIndex)
  {
    return controlInputs[controlInputIndex];
  }


  /**
   * Method to update the movement control (usually called right before updating
   * the affectors.)
   * @param simTime The simulation timer
   */
  public abstract void updateControl(long simTime);

  /**
   * Method to query the current control outputs in a linear format.
   * @return The current control outputs
   */
  public abstract float[] getAllControlOutputs();

}
