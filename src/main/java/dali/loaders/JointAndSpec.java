package dali.loaders;

import dali.physics.JointAndBone;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * A joint built by SklLoader from its JointSpec, with the position and frames its children
 * are built from.
 */
public class JointAndSpec {
    public JointAndBone joint;
    /** Position of the joint in the skeleton's frame. */
    public Vector3f translate;
    /** Specification frame: parent's specRotate * orientation * rotation. */
    public Matrix3f specRotate;
    /** The joint's own frame, from the root down. */
    public Matrix3f jointRotate;

    public JointAndSpec(JointAndBone joint, JointSpec spec, Vector3f translate,
			Matrix3f specRotate, Matrix3f jointRotate) {
	this.joint = joint;
	this.translate = translate;
	this.specRotate = specRotate;
	this.jointRotate = jointRotate;
    }

    /** Copies the joint's position into v. */
    public void getTranslation(Vector3f v) {
	v.set(translate);
    }
}
