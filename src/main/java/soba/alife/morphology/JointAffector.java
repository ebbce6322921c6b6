package soba.alife.morphology;

import dali.physics.JointAndBone;

/**
 * An affector that is mechanically attached to a <code>JointAndBone</code>.
 */
public class JointAffector extends Affector
{

  /**
   * The <code>JointAndBone</code> effected by this <code>Affector</code>.
   */
  protected JointAndBone joint;


  /**
   * Constructs a <code>JointAffector</code> off of the specified <code>JointAndBone</code>.
   *
   * @param joint The <code>JointAndBone</code>.
   */
  public JointAffector(JointAndBone joint)
  {
    // The joint is held by reference, and every count and value below is read from it on each call
    // rather than cached.
    this.joint = joint;
  }


  /**
   * Returns the <code>JointAndBone</code> of this <code>JointAffector</code>.
   *
   * @return The <code>JointAndBone</code>.
   */
  public JointAndBone getJoint()
  {
    return joint;
  }


  /**
   * Returns the number of affectable values of this <code>JointAffector</code>.
   *
   * @return The number of affectable values.
   */
  public int getEffectCount()
  {
    return joint.getEffectCount();
  }

  /**
   * Applies the specified value to the specified component of this <code>JointAffector</code>.
   *
   * @param effectIndex The index of the component.
   * @param value The value to apply.
   */
  public void setEffectValue(int effectIndex, float value)
  {
    // effectIndex is passed to the joint unchecked; any range checking is left to the joint.
    joint.setEffectValue(effectIndex, value);
  }

  public String toString()
  {
    String retStr = "";
    retStr += "JointAffector - " + getEffectCount() + " affectable values";
    return retStr;
  }


  /**
   * Returns a new <code>JointAffector</code> for the given joint, or null
   * if the joint has no affectable values.
   */
  public static JointAffector getJointAffector(JointAndBone j)
  {
    JointAffector ret_val = null;
    // A joint with no affectable values yields null rather than an empty affector, so callers must
    // check for null before storing the result.
    if (j.getEffectCount() > 0)
    {
      ret_val = new JointAffector(j);
    }
    return ret_val;
  }

}
