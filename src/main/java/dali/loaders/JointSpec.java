package dali.loaders;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * One joint of a skeleton file (.skl), as SklParser reads it.
 */
public class JointSpec {
    public String name;
    /** The joint type as a binary string, such as "1110"; see SklLoader.ConstructJoint. */
    public String type;
    /** Name of the parent joint; null for the root. */
    public String parent;
    /** Six joint limits in radians: the two bounds about x, then about y, then about z. */
    public float[] limit = new float[6];
    /** Offset from the parent joint, in the parent's specification frame. */
    public Vector3f translation;
    public Matrix3f orientation;
    public Matrix3f rotation;
}
