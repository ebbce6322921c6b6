package soba.alife.movement;

import dali.learning.GeneticData;

import java.util.ArrayList;

import soba.alife.morphology.Affector;

/**
 * Genome of periodic movement signals: one phase and amplitude per hinge, a shared cycle frequency
 * and yaw bias, plus a pectoral frequency with three pectoral phases.
 */
public class GeneticMovementControlData extends GeneticData
{
  /**
   * The frequency of the forward motive signals
   */
  protected float cycleFrequency;

  /**
   * The phase of the forward motive signals
   */
  protected float linearMotionPhases[];

  /**
   * The amplitude of the forward motive signals
   */
  protected float linearMotionAmplitudes[];


  /**
   * The overall maximum bias to apply when a fraction of the total difference in
   * angle of a centralized motive signal is applied.
   */
  protected float maximumYawBias;

  /**
   * The frequency of the pectoral fin signals
   */
  protected float pectFrequency;

  /**
   * The phase shift of the pectoral fins
   */
  protected float pectMotionPhases[];


  /**
   * Initializes a new GeneticMovementControlData buffer for the specified
   * number of linear joints.
   * @param linearJointCount The number of joints available for linear
   * locomotion maneuvers.
   */
  public GeneticMovementControlData(int linearJointCount)
  {
    // The array length fixes this genome's hinge count. updateMorphology indexes phases by hinge
    // position, so the hinge list passed there must be no longer than this.
    linearMotionPhases = new float[linearJointCount];
    linearMotionAmplitudes = new float[linearJointCount];
    // Always three pectoral phases; updateMorphology writes effect indices 0, 1 and 2 on every
    // pectoral affector.
    pectMotionPhases = new float[3];

    // randomly initialize the genetic data buffer
    initRandomValues();
  }


  /**
   * Initializes the data with random values
   */
  protected void initRandomValues()
  {
    // Initialize the singular generic parameters
    cycleFrequency = (float) (3 * Math.random());

    // Initial ranges: cycle and pectoral frequency in [0, 3), yaw bias in [0, 2), phases in [0,
    // 2π), amplitudes in [0, 1).
    maximumYawBias = (float) (2 * Math.random());

    // Initialize the linear locomotion signals
    for(int i = 0; i < linearMotionPhases.length; i++)
    {
      linearMotionPhases[i] = (float) (Math.PI * 2 * (Math.random()));
    }
    for(int i = 0; i < linearMotionAmplitudes.length; i++)
    {
      linearMotionAmplitudes[i] = (float) Math.random();
    }

    // Initialize the trigonometric pectoral fin parameters
    pectFrequency = (float) (3 * Math.random());
    for(int i = 0; i < pectMotionPhases.length; i++)
    {
      pectMotionPhases[i] = (float) (Math.PI * 2 * (Math.random()));
    }
  }


  /**
   * Adds a random degree of variance to all parameters based on a given vulnerability coefficient
   * (<code>mutateCoeff</code>).
   * @param mutateCoeff The probability of mutating any factor, 0-1
   */
  public void mutate(double mutateCoeff)
  {
    // Cycle frequency mutation
    if(Math.random() < mutateCoeff)
    {
      // Scalar mutations shift by a uniform amount in [-0.1, 0.1), and phases by [-0.2π, 0.2π).
      // Nothing is clamped, so values can leave their initial ranges, even going below zero.
      cycleFrequency += (float) (0.2 * (Math.random() - .5));
    }

    // Max bias mutation
    if(Math.random() < mutateCoeff)
    {
      maximumYawBias += (float) (0.2 * (Math.random() - .5));
    }

    // Linear motion phases
    for(int i = 0; i < linearMotionPhases.length; i++)
    {
      if(Math.random() < mutateCoeff)
      {
        linearMotionPhases[i] += (float) (Math.PI * 0.4 * (Math.random() - .5));
      }
    }

    // Linear motion amplitudes
    for(int i = 0; i < linearMotionAmplitudes.length; i++)
    {
      if(Math.random() < mutateCoeff)
      {
        linearMotionAmplitudes[i] += (float) (0.2 * (Math.random() - .5));
      }
    }

    // Pectoral fin frequency
    if(Math.random() < mutateCoeff)
    {
      pectFrequency += (float) (0.2 * (Math.random() - .5));
    }

    // Pectoral fin motion phases
    for(int i = 0; i < pectMotionPhases.length; i++)
    {
      if(Math.random() < mutateCoeff)
      {
        pectMotionPhases[i] += (float) (Math.PI * 0.4 * (Math.random() - .5));
      }
    }
  }


  /**
   * Crosslinks this data with another <code>GeneticMovementControlData</code> buffer.
   * @param linkedData The linked data (expected to be a <code>GeneticMovementControlData</code>)
   * @param crossCoeff The probability of switching the source of the following values between
   * this data and the linked data.
   * @return The resulting GeneticData
   * @see #mutate
   */
  public GeneticData crossLink(GeneticData linkedData, double crossCoeff)
  {
    // This flag carries over between fields, so each flip switches the source for every later
    // field until the next flip. The child therefore gets runs of genes from one parent, and a
    // crossCoeff of 0 copies this object entirely.
    boolean usingLinked = false;

    // Any other GeneticData subtype makes this cast throw ClassCastException.
    GeneticMovementControlData father = (GeneticMovementControlData) linkedData;
    // Sized from this object's hinge count, so the father needs at least as many entries. Every
    // random value set by the constructor is overwritten below.
    GeneticMovementControlData child = new GeneticMovementControlData(linearMotionPhases.length);

    // Cycle frequency cross-over
    if(Math.random() < crossCoeff)
    {
      usingLinked = !usingLinked;
    }
    child.cycleFrequency = (usingLinked ? father.cycleFrequency : cycleFrequency);

    // Max bias crossover
    if(Math.random() < crossCoeff)
    {
      usingLinked = !usingLinked;
    }
    child.maximumYawBias = (usingLinked ? father.maximumYawBias : maximumYawBias);

    // Linear motion phases
    for(int i = 0; i < linearMotionPhases.length; i++)
    {
      if(Math.random() < crossCoeff)
      {
        usingLinked = !usingLinked;
      }
      child.linearMotionPhases[i] = (usingLinked ? father.linearMotionPhases[i] : linearMotionPhases[i]);
    }

    // Linear motion amplitudes
    for(int i = 0; i < linearMotionAmplitudes.length; i++)
    {
      if(Math.random() < crossCoeff)
      {
        usingLinked = !usingLinked;
      }
      child.linearMotionAmplitudes[i] = (usingLinked ? father.linearMotionAmplitudes[i] : linearMotionAmplitudes[i]);
    }

    // Pectoral fin frequency
    if(Math.random() < crossCoeff)
    {
      usingLinked = !usingLinked;
    }
    child.pectFrequency = (usingLinked ? father.pectFrequency : pectFrequency);

    // Pectoral fin motion phases
    for(int i = 0; i < pectMotionPhases.length; i++)
    {
      if(Math.random() < crossCoeff)
      {
        usingLinked = !usingLinked;
      }
      child.pectMotionPhases[i] = (usingLinked ? father.pectMotionPhases[i] : pectMotionPhases[i]);
    }

    return child;
  }


  /**
   * Updates the morphology using the genetic control data periodic control signals.
   * 
   * This method should happen at a higher frequency than the sensori_cortical update,
   * and can be called as often as you would like to call it between sensori_cortical
   * iterations.
   * @param forward The forward control value
   * @param yaw The yaw control value
   * @param roll The roll control value
   * @param pitch The pitch control value
   * @param simTime The simulation time in milliseconds.
   * @param hinges List of hinges
   * @param pects List of pectorals
   */
  public void updateMorphology(float forward, float yaw, float roll, float pitch, long simTime,
                         ArrayList hinges, ArrayList pects)
  {
    // Milliseconds to seconds; for example, simTime 1500 gives s = 1.5.
    double s = (simTime / 1000.0);

    // Hinges move only while forward is non-zero; its sign and size gate the signal but never
    // scale it.
    if(forward != 0.0f)
    {
      for(int i = 0; i < hinges.size(); i++)
      {
        Affector aff = (Affector) hinges.get(i);

        // Get the normalized sinusoidal periodic signal for this frequency, phase, and total time
        float a = (float) Math.sin((s * Math.PI * 2 - linearMotionPhases[i]) * cycleFrequency);
        // The phase is multiplied by the frequency too. For example, s = 0.25, phase 0 and
        // frequency 1 give sin(π/2) = 1; yaw 0.5 with bias 1.2 then adds 0.6 before the clamp.
        if(yaw != 0.0f)
        {
          // Add a fraction of the overall centralized signal
          a += yaw * maximumYawBias;
        }

        // clamp the amplitude coef
        if(a < -1.0f)
        {
          a = -1.0f;
        }
        else if(a > 1.0f)
        {
          a = 1.0f;
        }

        // set the motor-braking parameter
        aff.setEffectValue(0, a);
      }
    }

    // Pectoral fins move when either pitch or roll is non-zero; neither value scales the signal.
    if((pitch != 0.0f) || (roll != 0.0f))
    {
      for(int i = 0; i < pectMotionPhases.length; i++)
      {
        float a = (float) Math.sin((s * Math.PI * 2 - pectMotionPhases[i]) * pectFrequency);

        // the motivator for the pitch or roll directives is unimportant at this level
        // as the output values conform to the same parameters for either set
        for(int j = 0; j < pects.size(); j++)
        {
          ((Affector) pects.get(j)).setEffectValue(i, a);

          // invert the angle of every other fin
          if(i > 0)
          {
            // Only for effect indices 1 and 2: the first fin gets a, the second -a, the third a
            // again. Effect 0 is identical on every fin.
            a *= -1.0f;
          }
        }
      }
    }
  }


  /**
   * Returns a String representation of the gemetic data.
   * @return The String representation of the gemetic data.
   */
  public String toString()
  {
    String reportStr = "GeneticMovementControlData:\n";
    reportStr += "  Cycle freq = " + cycleFrequency + "\n";
    reportStr += "  Max yaw bias = " + maximumYawBias + "\n";

    reportStr += "  Linear motion phases = ";
    for(int i = 0; i < linearMotionPhases.length; i++)
    {
      if(i > 0)
      {
        // Pads every entry after the first so the values line up under the label.
        reportStr += "                         ";
      }
      reportStr += linearMotionPhases[i] + "\n";
    }

    reportStr += "  Linear motion amplitudes = ";
    for(int i = 0; i < linearMotionAmplitudes.length; i++)
    {
      if(i > 0)
      {
        reportStr += "                         ";
      }
      reportStr += linearMotionAmplitudes[i] + "\n";
    }

  return reportStr;
  }

}
