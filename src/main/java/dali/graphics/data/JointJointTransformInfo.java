/*
 * Holds a matrix that relates a bound joint to a primary joint, computed by one shared helper. The
 * matrix is computed at construction and recomputed on each updateTransform call. hashCode uses
 * the same name-derived key that getTransformKey returns, so callers can build that key without an
 * instance.
 */
package dali.graphics.data;

import dali.graphics.tools.JointAndBoneHelper;
import dali.physics.JointAndBone;

import javax.vecmath.Matrix4f;

public class JointJointTransformInfo {
  protected static JointAndBoneHelper jabHelper = new JointAndBoneHelper();
  protected JointAndBone primaryJoint;
  protected JointAndBone boundJoint;
  protected Integer hashKey;
  protected Matrix4f jointSpaceTransform;

  public JointJointTransformInfo(JointAndBone primary, JointAndBone bound) {
    primaryJoint = primary;
    boundJoint = bound;
    jointSpaceTransform = new Matrix4f();
    updateTransform();
    hashKey = getTransformKey(primaryJoint.getJointName(), boundJoint.getJointName());
  }

  public int hashCode() {
    return hashKey.hashCode();
  }

  public Integer getKey() {
    return hashKey;
  }

  public void updateTransform() {
    jabHelper.computeLocalToAncestor(boundJoint, primaryJoint, jointSpaceTransform);
  }

  public boolean isDynamicTransform() {
    // False only when the bound joint's parent is the primary joint itself.
    return boundJoint.getParent() != primaryJoint;
  }

  public Matrix4f getTransform() {
    return jointSpaceTransform;
  }

  public JointAndBone getBoundJoint() {
    return boundJoint;
  }

  public JointAndBone getPrimaryJoint() {
    return primaryJoint;
  }

  public static Integer getTransformKey(String primaryName, String boundName) {
    // The key is the hash code of the two names joined by '/', such as "hip/knee".
    return new Integer((primaryName + '/' + boundName).hashCode());
  }
}
