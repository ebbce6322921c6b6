package soba.alife.movement;

import dali.learning.PerceptronWeights;

import java.io.Serializable;
import java.util.Vector;

import soba.alife.morphology.Affector;
import soba.alife.morphology.Morphology;
import soba.alife.morphology.Sensor;

/**
 * Coordinates all movement-related activity of a specific animat.  Provides
 * methods to work with sensori-motor regions of the animat to move it.
 *
 */
public class MovementManager implements Serializable
{

  /**
   * Control value used to select a neural network control that is
   * capable of precise control and fine manipulator articulation.
   */
  public static final int HIGH_DETAIL = 3;

  /**
   * Control value used to select a neural network control that is
   * capable of regular control and tool handling.
   */
  public static final int MED_DETAIL = 2;

  /**
   * Control value used to select a neural network control that is
   * capable of general control.
   */
  public static final int LOW_DETAIL = 1;

  /**
   * The maximum forward speed of the animat.  Sign is ignored.
   */
  protected float maxForwardSpeed = 1.5f;

  /**
   * The maximum reverse speed of the animat.  Sign is ignored.
   */
  protected float maxReverseSpeed = 0.5f;

  /**
   * The maximum roll speed of the animat.  Sign is ignored.
   */
  protected float maxRollSpeed = 0.3f;

  /**
   * The maximum turn speed of the animat.  Sign is ignored.
   */
  protected float maxYawSpeed = 0.5f;

  /**
   * The maximum pitch speed of the animat.  Sign is ignored.
   */
  protected float maxPitchSpeed = 0.3f;

  /**
   * The <code>Morphology</code> that this <code>MoveControl</code>
   * deals with.
   */
  protected Morphology morphology;

  /**
   * If true, a force is applied to all directions which causes the animat to
   * try and "stand up" all the time, regardless of what the NN controller tells
   * it to do. Defaults to true.
   */
  protected boolean stayUpright = true;

  /**
   * <code>Vector</code> of <code>Sensor</code>s available to the movement system.
   */
  protected Vector moveSensors;

  /**
   * Total number of sensor inputs.
   */
  protected int sensorInputCount;

  /**
   * <code>Vector</code> of <code>Affector</code> system
   * available for the movement system to employ.
   */
  protected Vector moveAffectors;

  /**
   * Total number of affector outputs.
   */
  protected int affectorOutputCount;

  /**
   * <code>MoveControl</code> for this <code>MovementManager</code>.
   * Handles the specifics of low-level movement for the animat.
   */
  protected MoveControl moveController;

  /**
   * The active level of detail for the attached creature.
   */
  protected int detailLevel;


  /**
   * Constructs a <code>MovementManager</code> with a null
   * <code>MoveControl</code>.
   *
   * @param m The <code>Morphology</code> controlled by this
   * <code>MovementManager</code>.
   */
  public MovementManager(Morphology m)
  {
    this.morphology = m;
    // This constructor leaves moveController null, so the setRel* methods and updateBody throw
    // NullPointerException until a controller is set.
    scanMorphology();
  }


  /**
   * Constructs a <code>MovementManager</code> with a new
   * <code>NeuralMoveControl</code>.
   *
   * @param m The <code>Morphology</code> controlled by this
   * <code>MovementManager</code>.
   * @param weights The weights for the neural movement network.
   */
  public MovementManager(Morphology m, PerceptronWeights weights)
          throws CloneNotSupportedException
  {
    this(m);
    // this(m) has already scanned the sensors and affectors the network is built from.
    initMoveNetwork(weights);
  }

  /**
   * Constructs a <code>MovementManager</code> with a new
   * <code>GeneticMoveControl</code>.
   *
   * @param m The <code>Morphology</code> controlled by this
   * <code>MovementManager</code>.
   * @param data The genetic data for the genetic movement controller.
   */
  public MovementManager(Morphology m, GeneticMovementControlData data)
  {
    this(m);
    GeneticMoveControl controller =
            new GeneticMoveControl(getMoveSensors(), getMoveAffectors());
    setMovementController(controller);
    controller.setGeneticControlData(data);
  }


  /**
   * Scans the morphology, building its sensor and affector vectors.
   */
  protected void scanMorphology()
  {
    // New vectors, but the Sensor and Affector objects are shared with the morphology.
    moveSensors = new Vector();

    sensorInputCount = 0;
    for(int i = 0; i < morphology.getSensorCount(); i++)
    {
      Sensor s = morphology.getSensor(i);
      moveSensors.addElement(s);
      // Counts sum per-sensor values; for example, sensors with 2 and 3 senses give 5.
      sensorInputCount += s.getSenseCount();
    }

    moveAffectors = new Vector();
    affectorOutputCount = 0;
    for(int i = 0; i < morphology.getAffectorCount(); i++)
    {
      Affector a = morphology.getAffector(i);
      moveAffectors.addElement(a);
      // Summed the same way as the sensor count, from each affector's getEffectCount.
      affectorOutputCount += a.getEffectCount();
    }
  }


  /**
   * Creates a new neural network for movement, using an initial weight set
   * and no context set.
   */
  protected void createNewMoveNetwork()
  {
    moveController = new NeuralMoveControl(moveSensors, moveAffectors);
  }


  /**
   * Creates a new neural network for movement, using provided initial
   * weights and context.
   *
   * @param weights The weights for the movement network.
   */
  protected void initMoveNetwork(PerceptronWeights weights)
          throws CloneNotSupportedException
  {
    // Replaces any existing controller.
    moveController = new NeuralMoveControl(moveSensors, moveAffectors, weights);
  }


  /**
   * Intended to set the active level of control detail between values
   * 1 and 3, 1 being low and 3 being high.  Currently does nothing.
   * @param detailLevel The detail level to set between 1 and 3.
   */
  public void setDetailLevel(int detailLevel)
  {
  }

  /**
   * Returns the active level of control detail.
   * @return The active level of control detail.
   */
  public int getDetailLevel()
  {
    return detailLevel;
  }

  /**
   * Sets the relative speed of the animat.  Magnitude of this value
   * will only be directly translated into motor force in the
   * <code>updateBody</code> method.  Magnitude taken untranslated
   * would mean the effects of 1-second forces.
   * <p/>
   * <b>IMPORTANT NOTE:</b> passing in a continuously varying relSpeed
   * is a Bad Idea.  Pass in one value, get exactly one forward motor-stroke, if
   * that.  Essentially, acceleratory forces on an organism need to be
   * cast along a sensible window of cycles (suggested increment: entire
   * oscillatory cycle).  By setting an 'organic motor period' or leaving the
   * current value for a series of cycles, you ensure that the effector has
   * performed a 'whole action', one each (say) two-way stroke, or one complete
   * orbit, instead of an odd per cycle boost or an otherwise arbitrary quantity
   * of movement.
   *
   * @param relSpeed Speed and direction in units of m-s^(-1) in the body space of the animat.
   * @see #setRelYawSpeed
   * @see #setRelRollSpeed
   * @see #setRelPitchSpeed
   */
  public void setRelSpeed(float relSpeed)
  {
    // With MoveControl's own setControlInput this only stores the value; the body changes when
    // updateBody next runs the controller.
    moveController.setControlInput(MoveControl.CTL_FORWARD, relSpeed);
  }

  /**
   * Sets the relative yaw speed of the animat.  Counterparts to this method
   * are: <code>setRelSpeed</code>, <code>setRelRollSpeed</code>, and
   * <code>setRelPitchSpeed</code>.
   *
   * @param relYawSpeed The speed of movement in radians per second.
   * @see #setRelSpeed
   * @see #setRelRollSpeed
   * @see #setRelPitchSpeed
   */
  public void setRelYawSpeed(float relYawSpeed)
  {
    moveController.setControlInput(MoveControl.CTL_YAW, relYawSpeed);
  }

  /**
   * Sets the relative roll speed of the animat.  Counterparts to this method
   * are: <code>setRelSpeed</code>, <code>setRelYawSpeed</code>,
   * and <code>setRelPitchSpeed</code>.
   *
   * @param relRollSpeed The speed of movement in radians per second.
   * @see #setRelSpeed
   * @see #setRelYawSpeed
   * @see #setRelPitchSpeed
   */
  public void setRelRollSpeed(float relRollSpeed)
  {
    moveController.setControlInput(MoveControl.CTL_ROLL, relRollSpeed);
  }

  /**
   * Sets the relative pitch speed of the animat.  Counterparts to this method
   * are: <code>setRelSpeed</code>, <code>setRelYawSpeed</code>, and
   * <code>setRelRollSpeed</code>.
   *
   * @param relPitchSpeed The speed of movement in radians per second.
   * @see #setRelSpeed
   * @see #setRelYawSpeed
   * @see #setRelRollSpeed
   */
  public void setRelPitchSpeed(float relPitchSpeed)
  {
    moveController.setControlInput(MoveControl.CTL_PITCH, relPitchSpeed);
  }


  /**
   * Sets the movement task for this <code>MovementManager</code>.
   * Generally, this will set the values for the forward, yaw, roll,
   * and pitch speeds and directions.
   *
   * @param task The <code>MovementTask</code> to be used.
   */
  public void setMovementTask(MovementTask task)
  {
    // command indices: 0 forward, 1 yaw, 2 roll, 3 pitch
    setRelSpeed(task.getMoveCommand(MovementTask.FWD_SPEED));
    // Indices 1 to 3 equal CTL_YAW, CTL_ROLL and CTL_PITCH, so each command lands in the matching
    // control input.
    setRelYawSpeed(task.getMoveCommand(MovementTask.YAW_SPEED));
    setRelRollSpeed(task.getMoveCommand(MovementTask.ROLL_SPEED));
    setRelPitchSpeed(task.getMoveCommand(MovementTask.PITCH_SPEED));
  }


  /**
   * Sets the maximum forward movement speed allowed for this creature.
   *
   * @param maxForwardSpeed The maximum forward movement speed.
   */
  public void setMaxForwardSpeed(float maxForwardSpeed)
  {
    // Read back through getMaxForwardSpeed; setRelSpeed passes its value on without checking it
    // against this limit.
    this.maxForwardSpeed = maxForwardSpeed;
  }


  /**
   * Returns the <code>Morphology</code> that this <code>MoveControl</code>
   * is handling the motions of.
   *
   * @return The <code>Morphology</code>.
   */
  public Morphology getMorphology()
  {
    return morphology;
  }


  /**
   * Updates the movement controller and, if enabled, applies the
   * uprighting forces to the morphology.
   *
   * @param totalTime The current simulation time in milliseconds.
   */
  public void updateBody(long totalTime)
  {
    // The controller updates before the uprighting forces are applied, in the same step. Both
    // moveController and morphology must be non-null.
    moveController.updateControl(totalTime);

    // considerably a hack if fed the proper values; keeps the animats
    // oriented "upright"
    if(stayUpright)
    {
      // Applied on every call while stayUpright is true, whatever the control inputs say.
      morphology.applyUprightingForces();
    }
  }


  /**
   * Returns the creature's motor control interface between the morphological
   * body and the sensori-cortical Neural Network brain
   * @return The current motor control interface instance.
   */
  public MoveControl getMovementController()
  {
    return moveController;
  }


  /**
   * Sets the creature's motor control interface between the morphological
   * body and the sensori-cortical Neural Network brain
   * @param moveController The motor control interface instance.
   */
  public void setMovementController(MoveControl moveController)
  {
    // Control inputs are not carried over; the new controller starts from its own values.
    this.moveController = moveController;
  }


  /**
   * Returns the number of sensori-input parameters to this
   * movement system.
   *
   * @return The total number of sensor input.
   */
  public int getSensorInputCount()
  {
    // Only scanMorphology sets this count, so it reflects the morphology as scanned at
    // construction.
    return sensorInputCount;
  }

  /**
   * Returns the number of effector affected outputs parameters to this
   * movement system.
   *
   * @return The total number of affector outputs.
   */
  public int getAffectorOutputCount()
  {
    return affectorOutputCount;
  }


  /**
   * Returns the maximum speed at which this animat can move forward.
   *
   * @return the maximum forward speed.
   */
  public float getMaxForwardSpeed()
  {
    return maxForwardSpeed;
  }

  /**
   * Returns the maximum speed at which this animat can move reverse.
   *
   * @return the maximum reverse speed.
   */
  public float getMaxReverseSpeed()
  {
    return maxReverseSpeed;
  }


  /**
   * Returns the maximum speed at which this animat can turn.
   *
   * @return the maximum turn speed.
   */
  public float getMaxYawSpeed()
  {
    return maxYawSpeed;
  }

  /**
   * Returns the maximum speed at which this animat can roll.
   *
   * @return The maximum roll speed.
   */
  public float getMaxRollSpeed()
  {
    return maxRollSpeed;
  }

  /**
   * Returns the maximum speed at which this animat can pitch.
   *
   * @return The maximum pitch speed.
   */
  public float getMaxPitchSpeed()
  {
    return maxPitchSpeed;
  }

  /**
   * Returns the sensors of the movement controller
   * @return The sensors of the movement controller
   */
  public Vector getMoveSensors()
  {
    // Returns the live vector, not a copy; a controller built from it shares the same vector.
    return moveSensors;
  }

  /**
   * Returns the affectors of the movement controller
   * @return The affectors of the movement controller
   */
  public Vector getMoveAffectors()
  {
    return moveAffectors;
  }

  /**
   * Sets whether this controller will try to keep the creature right-side up or not.
   * @param stayUpright If true (default) a force is applied to all directions which causes the animat to
   * try and "stand up" all the time, regardless of what the NN controller tells
   * it to do.
   */
  public void setUpright(boolean stayUpright)
  {
    // Takes effect from the next updateBody call.
    this.stayUpright = stayUpright;
  }
}
