package soba.alife.movement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import dali.physics.JointAndBone;

import soba.alife.morphology.Affector;
import soba.alife.morphology.JointAffector;

/**
 * Drives joints with periodic signals from GeneticMovementControlData. Hinge affectors get the
 * forward and yaw signal, and all other joint affectors get the pectoral signals.
 */
public class GeneticMoveControl extends MoveControl implements Serializable
{

  /**
   * An list of all the hinge joint affectors on the animat.
   */
  protected ArrayList hingeAffectors = null;

  /**
   * An list of the pectoral fin affectors on the animat.
   */
  protected ArrayList pectAffectors = null;

  /**
   * The underlying genetic data buffer for this genetic movement control
   */
  protected GeneticMovementControlData geneticControlData;

  /**
   * The random offset in milliseconds added to the simulation time.  Used to randomly
   * offset the signals in each creature instance.
   */
  protected long baseOffset = 0;


  /**
   * Constructs a new genetic-based movement controller.
   * @param sensors The sensors
   * @param affectors The affectors
   */
  public GeneticMoveControl(Vector sensors, Vector affectors)
  {
    super(sensors, affectors);
    // Must run before the genetic data is built, because getLinearJointCount reads hingeAffectors,
    // which is null until this scan.
    scanAffectors();

    // Creates a new instance of the primary recurrent motive signal data
    setGeneticControlData(new GeneticMovementControlData(getLinearJointCount()));

    // The additional phase-shifted signals incorporate a random variance of up to one second
    // to offset signal cycles in each creature instance
    baseOffset = (long) (1000.0 * Math.random());
  }


  /**
  * This method is not currently implemented.
   * @return The value <code>null</code> is currently returned.
   */
  public float[] getAllControlOutputs()
  {
    return null;
  }


  /**
   * Scans the available affectors and sorts the joint affectors into
   * hinge joints and pectoral fins.
   */
  protected void scanAffectors()
  {
    hingeAffectors = new ArrayList();
    pectAffectors = new ArrayList();

    for(int i = 0; i < affectors.size(); i++)
    {
      Affector aff = (Affector) affectors.elementAt(i);

      if(aff instanceof JointAffector)
      {
        // Only joint type 1 is treated as a hinge. Every other type goes to the pectoral list, and
        // affectors that are not JointAffectors are dropped from both lists.
        switch(((JointAffector) aff).getJoint().getType())
        {
          // hinge joint type
          case JointAndBone.HINGE:
            hingeAffectors.add(aff);
            break;

          default:
            pectAffectors.add(aff);
            break;
        }
      }
    }
  }


  /**
   * Updates the morphology using the genetic control data periodic control signals.
   * 
   * This method should happen at a higher frequency than the sensori_cortical update,
   * and can be called as often as you would like to call it between sensori_cortical
   * iterations.
   * @param simTime The simulation time in milliseconds.
   */
  public void updateControl(long simTime)
  {
    // No signals are applied while the data is null, for example after
    // setGeneticControlData(null).
    if(geneticControlData != null)
    {
      // The baseOffset value offsets the signal by a random time value for this instance
      geneticControlData.updateMorphology(controlInputs[CTL_FORWARD],
                                     controlInputs[CTL_YAW],
                                     controlInputs[CTL_ROLL],
                                     controlInputs[CTL_PITCH],
                                     baseOffset + simTime,
                                     hingeAffectors, pectAffectors);
    }
  }


  /**
   * Returns the underlying genetic data buffer for this genetic movement control
   * @return The underlying genetic data buffer for this genetic movement control
   */
  public GeneticMovementControlData getGeneticControlData()
  {
    return geneticControlData;
  }

  /**
   * Sets the genetic control data for this creature
   * @param geneticControlData The new <code>GeneticMovementControlData</code> buffer
   */
  public void setGeneticControlData(GeneticMovementControlData geneticControlData)
  {
    this.geneticControlData = geneticControlData;
  }
  

  /**
   * Returns the number of hinge joints available for linear movement on the creature
   * @return The number of hinge joints available for linear movement on the creature
   */
  public int getLinearJointCount()
  {
    // Valid only after scanAffectors. It equals the number of type-1 joint affectors and sizes the
    // phase and amplitude arrays of the genetic data.
    return hingeAffectors.size();
  }

}
