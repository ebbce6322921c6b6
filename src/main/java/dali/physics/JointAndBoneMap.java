/*
 * JointAndBone.mapTree calls map once per joint with its position and orientation, then folds each
 * child's result in with total.
 */
package dali.physics;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

public interface JointAndBoneMap
{
    Object map(JointAndBone aJointAndBone, Vector3f aPosition,
               Matrix3f anOrientation, Object anArgument);
    Object total(Object sum, Object increment);
}
