package soba.alife.morphology;

import dali.physics.JointAndBone;

/**
 * Sensor backed by one JointAndBone; its sense count and values are read from the joint on every
 * call.
 */
public class JointSensor extends Sensor
{

  protected JointAndBone joint;


  public JointSensor(JointAndBone joint)
  {
    this.joint = joint;
  }


  public JointAndBone getJoint()
  {
    return joint;
  }


  public int getSenseCount()
  {
    return joint.getSenseCount();
  }


  public float getSenseValue(int senseIndex)
  {
    return joint.getSenseValue(senseIndex);
  }


  public String toString()
  {
    String retStr = "";
    retStr += "JointSensor - " + getSenseCount() + " sensable values";
    return retStr;
  }


  /**
   * Returns a new <code>JointSensor</code> for the given joint, or null
   * if the joint has no sensable values.
   */
  public static JointSensor getJointSensor(JointAndBone j)
  {
    JointSensor ret_val = null;
    // A joint with no sensable values yields null rather than an empty sensor, so callers must
    // check for null.
    if (j.getSenseCount() > 0)
    {
      ret_val = new JointSensor(j);
    }
    return ret_val;
  }

}
