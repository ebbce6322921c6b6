package dali.graphics.tools;

import dali.physics.JointAndBone;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Computes transforms between the frames of joints in one Peabody.
 */
public class JointAndBoneHelper {
  private Matrix3f rotation = new Matrix3f();
  private Vector3f bone = new Vector3f();
  private Matrix4f step = new Matrix4f();

  public JointAndBoneHelper() {
  }

  /**
   * Sets out to the transform from the frame of bound, after its own
   * rotation, to the frame of its ancestor.  Each joint on the way maps
   * into its parent by its local-to-parent change of basis and then its
   * bone; the bound joint contributes only its initial coordinate system,
   * since DeformableVertex applies its rotation first.  A direct child of
   * the ancestor thus gives a transform that never changes.
   */
  public synchronized void computeLocalToAncestor(JointAndBone bound,
                                                  JointAndBone ancestor,
                                                  Matrix4f out) {
    out.setIdentity();
    for (JointAndBone j = bound; j != null && j != ancestor; j = j.getParent()) {
      if (j == bound)
        j.getInitialCoordinateSystem(rotation);
      else
        j.getCOBLocalToParent(rotation);
      j.getBone(bone);
      step.set(rotation, bone, 1.0f);
      out.mul(step, out);
    }
  }
}
