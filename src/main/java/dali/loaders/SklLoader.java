package dali.loaders;

import dali.GDebug;
import dali.physics.JointAndBone;
import dali.physics.JointAndBoneMap;
import dali.physics.Peabody;
import dali.physics.Prism;
import dali.physics.joint.BallAndSocketJoint;
import dali.physics.joint.BallAndSocketUniversalJoint;
import dali.physics.joint.DoubleHingeJoint;
import dali.physics.joint.DoubleHingeUniversalJoint;
import dali.physics.joint.FreeJoint;
import dali.physics.joint.HingeJoint;
import dali.physics.joint.RigidJoint;
import dali.vecmath.VectorMath;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
<i>SklLoader</i> parses the information in a skeleton file (.skl) into
a Peabody.
@see dali.physics.Peabody
*/
public class SklLoader {  

    /** A prospective joint type */
    protected static final int SINGLE_AXIS = 0;

    /** A prospective joint type */
    protected static final int DOUBLE_AXIS = 1;

    /**
     * Set only once the constructor completes; toString relies on it being set.
     */
    protected Peabody peabody = null;
    private static Vector3f translation;
    private Vector3f initialTranslation;

    /**
       Constructs a Peabody from the contents of <i>stream</i>.
       <i>globalDensity</i> is the factor used to set the strength of
       joints whose strength is unset.  The parse must be
       successful in order for the object to become valid.  In particular,
       a ParseException is thrown if any joint does not have a parent.
     */
    public SklLoader (InputStream stream, PzmLoader pzm, float globalDensity)
	throws ParseException {

	SklParser parser = new SklParser(stream);
	Vector joints = parser.CompilationUnit();
	// The copy is reordered and emptied below.
	Vector vec = (Vector) joints.clone();
	Hashtable tab = new Hashtable();
	translation = null;

	int i = 0;
	// Joints whose parent is not built yet go to the back of the queue. i counts consecutive
	// failures, and any success resets it.
	while (vec.size() > 0) {
	    // Prisms get the density parsed from the file; the constructor's globalDensity is used
	    // only for default strengths in ConstructPeabody.
	    if (ConstructJoint((JointSpec) vec.elementAt(0), pzm, tab, parser.globalDensity)) {
		vec.removeElementAt(0);
		i = 0;
		continue;
	    }
	    // Rotate.
	    Object temp = vec.elementAt(0);
	    vec.removeElementAt(0);
	    vec.addElement(temp);

	    // If we've rotated all the way around, then we couldn't
	    // place any remaining joint.
	    i++;
	    // When i reaches the remaining size, every remaining joint failed once in a row and no
	    // further progress is possible.
	    if (i == vec.size() && vec.size() != 0) {
		throw(new ParseException("Joint " +
			((JointSpec) vec.firstElement()).name +
				" does not have a parent."));
	    }
	}

	// If the translation vector wasn't set, then we never got a root joint.
	GDebug.Assert(translation != null);
	initialTranslation = translation;
	peabody = ConstructPeabody(tab, globalDensity);
    }

    public Peabody getPeabody() {
	return(peabody);
    }

    /** Copies the initial translation of the skeleton into v */
    public void getInitialTranslation (javax.vecmath.Vector3f v) {
	v.set(initialTranslation);
    }

    /**
     * Attempts to construct a Joint and Prism from <i>spec</i> and stuff
     * the result in <i>hash</i>.
     * @param spec is the JointSpec whose joint is to be constructed.
     * @param pzm is the file we pull prisms from.
     * @param hash is the table of joints we've constructed thus far.
     * @param globalDensity is the density passed on to the prism loader.
     * @return false iff the parent joint is not yet in the table.
     */
    protected static boolean ConstructJoint (JointSpec spec, PzmLoader pzm, Hashtable hash, float globalDensity) throws ParseException {

	// A duplicate is caught when its second copy is tried, which may be after other joints are
	// placed.
	if (hash.containsKey(spec.name)) {
	    throw(new ParseException("Duplicate name:" + spec.name));
	}

	// spec.type is read as a binary string, e.g. "1110" gives 14 and "1000" gives 8;
	// NumberFormatException propagates for any other text. Below, type & 1 picks the bounds rule:
	// even types are checked as SINGLE_AXIS, odd ones as DOUBLE_AXIS.
	int type = Integer.parseInt(spec.type, 2);

	// If we're not the root joint, construct the joint under our parent.
	// Otherwise, construct the root as a free joint.
	if (spec.parent != null) {
	    // Get our parent, and bail if we can't find him.
	    JointAndSpec parent = (JointAndSpec) hash.get(spec.parent);
	    if (parent == null) {
		return(false);
	    }

	    // Create a bone based on my parent joint
	    Vector3f x = new Vector3f();
	    Vector3f y = new Vector3f();
	    Vector3f bone = new Vector3f();
	    Vector3f min = new Vector3f();
	    Matrix3f specRotate = new Matrix3f();
	    float[] v = spec.limit;

	    // Calculate my orientation
	    CalculateOrientation(x, y, spec, parent);

	    // Calculate the bone vector
	    CalculateBone(bone, spec, parent);

	    // Calculate joint position
	    CalculatePosition(min, spec, parent);

	    // Calculate specification's rotation.
	    CalculateSpecRotation(specRotate, spec, parent);

	    // Verify plim bounds
	    CheckBounds(v, type & 1, spec);

	    // Load the prism
	    Prism prism = pzm.getPrism(spec.name, min, specRotate, globalDensity);

	    // A skipped joint never enters hash, so its children keep failing the parent lookup and
	    // the constructor throws "does not have a parent" for them.
	    if (prism == null) {
		// Return true here so the joint tree builder will continue.
		// Otherwise, it won't construct anything if one of the prisms
		// is missing from the pzm file.
		return(true);
	    }

	    JointAndBone jjj;

	    switch (type) {
		case 15:  /* Double Hinge Universal Joint */
		    if (v[0] == 0 && v[1] == 0) {
			System.out.println("WARNING:  " + spec.name +
			" has no range of motion in the X dimension.");
		    }
		    if (v[2] == 0 && v[3] == 0) {
			System.out.println("WARNING:  " + spec.name +
			" has no range of motion in the Y dimension.");
		    }
		    if (v[4] == 0 && v[5] == 0) {
			System.out.println("WARNING:  " + spec.name +
			" has no range of motion in the Z dimension.");
		    }
		    jjj = new DoubleHingeUniversalJoint(parent.joint, bone, x, y, prism, v[0], v[1], v[2], v[3], v[4], v[5], 0.0F); 
		    break;
		case 14:  /* Ball and socket universal joint */
		    if (v[0] == 0 && v[1] == 0) {
			System.out.println("WARNING:  " + spec.name +
			" has no range of motion in the X dimension.");
		    }
		    if (v[2] == 0 && v[3] == 0) {
			System.out.println("WARNING:  " + spec.name +
			" has no range of motion in the Y dimension.");
		    }
		    if (v[4] == 0 && v[5] == 0) {
			System.out.println("WARNING:  " + spec.name +
			" has no range of motion in the Z dimension.");
		    }
		    jjj = new BallAndSocketUniversalJoint(parent.joint, bone, x, y, prism, v[0], v[1], v[2], v[3], v[4], v[5], 0.0F); 
		    break;
		case 13:  /* Double Hinge Joint */
		    if (v[0] == 0 && v[1] == 0) {
			System.out.println("WARNING:  " + spec.name +
					    " has no range of motion in the X dimension.");
		    }
		    if (v[2] == 0 && v[3] == 0) {
			System.out.println("WARNING:  " + spec.name +
					    " has no range of motion in the Y dimension.");
		    }
		    jjj = new DoubleHingeJoint(parent.joint, bone, x, y, prism, v[0], v[1], v[2], v[3], 0.0F); 
		    break;
		case 12:  /* Ball and socket joint */
		    if (v[0] == 0 && v[1] == 0) {
			System.out.println("WARNING:  " + spec.name +
					    " has no range of motion in the X dimension.");
		    }
		    if (v[2] == 0 && v[3] == 0) {
			System.out.println("WARNING:  " + spec.name +
					    " has no range of motion in the Y dimension.");
		    }
		    jjj = new BallAndSocketJoint(parent.joint, bone, x, y, prism, v[0], v[1], v[2], v[3], 0.0F); 
		    break;
		case 9:
		case 8:  /* Single hinge joint around X */
		    if (v[0] == 0 && v[1] == 0) {
			System.out.println("WARNING:  " + spec.name +
					    " has no range of motion in the X dimension.");
		    }
		    jjj = new HingeJoint(parent.joint, bone, x, y, prism, v[0], v[1], 0.0F);
		    break;
		case 5:
		case 4:  /* Single hinge joint around Y */
		    {
			// Hinge around Y: the axes become (y, -x) and the prism is flipped.
			Vector3f negX = new Vector3f();
			negX.set(x);
			negX.negate();
			// A new Prism replaces the loaded one and is built with the same globalDensity.
			prism = FlipPrismXY(prism, globalDensity);
			if (v[2] == 0 && v[3] == 0) {
			    System.out.println("WARNING:  " + spec.name +
						" has no range of motion in the Y dimension.");
			}
			// The Y limits are passed as v[3], v[2], the reverse of the order other cases use for
			// their axis.
			jjj = new HingeJoint(parent.joint, bone, y, negX, prism, v[3], v[2], 0.0F);
			break;
		    }
		case 1:  /* Rigid joint */
		case 0:
		    jjj = new RigidJoint(parent.joint, bone, x, y, prism);
		    break;
		default:
		    throw(new ParseException("Invalid type for " + spec.name));
	    }

	    // Construct my jointRotate
	    Matrix3f jointRotate = new Matrix3f();
	    Matrix3f jointCOB = new Matrix3f();
	    jjj.getInitialCoordinateSystem(jointCOB);
	    // jointRotate accumulates from the root down as parent.jointRotate * jointCOB. Children
	    // read it to express their vectors in this joint's frame, so the product order matters.
	    jointRotate.set(parent.jointRotate);
	    jointRotate.mul(jointCOB);
	    jjj.setJointName(spec.name);
	    hash.put(spec.name, new JointAndSpec(jjj, spec, min, specRotate, jointRotate));
	} else {
	    // The root must be type 14 or 15 but is always built as a FreeJoint, and its limits never
	    // pass through CheckBounds.
	    if (type != 14 && type != 15) {
		throw(new ParseException("Root node is wrong type."));
	    }
	    // This field is static and only carries the value until the constructor copies it into
	    // the SklLoader being built.
	    translation = new Vector3f(spec.translation);
	    Vector3f x = new Vector3f();
	    Vector3f y = new Vector3f();
	    Vector3f z = new Vector3f();
	    CalculateOrientation(x, y, spec, null);
	    z.cross(x, y);

	    FreeJoint jjj = new FreeJoint();
	    Matrix3f specRotate = new Matrix3f();
	    specRotate.setColumn(0, x);
	    specRotate.setColumn(1, y);
	    specRotate.setColumn(2, z);
	    // The specRotate built above is only stored for the children's calculations; the
	    // FreeJoint's own rotation comes from these fixed axes.
	    jjj.setInitialRotation(new Vector3f(-1,0,0), new Vector3f(0,1,0));

	    Matrix3f jointRotate = new Matrix3f();
	    jjj.getCOBLocalToParent(jointRotate);
	    jjj.setJointName(spec.name);
	    hash.put(spec.name, new JointAndSpec(jjj, spec, spec.translation, specRotate, jointRotate));
	}
	return(true);
    }

    /**
     * <i>spec</i> is the root joint (the one with offset).  Rotate
     * <i>x, y, and bone</i> by <i>spec</i>'s rotation matrix.	This
     * effectively eliminates <i>spec's</i> rotation matrix.
     */
    protected static void AbsorbRootRotation (JointAndSpec spec,
			    Vector3f x, Vector3f y, Vector3f bone) {

	Matrix3f correct = new Matrix3f();
	correct.rotY((float)Math.PI);
	// correct = rotY(PI) * specRotate, so vectors are rotated by specRotate first and then turned
	// half round Y. With an identity specRotate, x = (1,0,0) becomes about (-1,0,0).
	correct.mul(spec.specRotate);
	correct.transform(x);
	correct.transform(y);
	correct.transform(bone);
    }

    /**
     * Verifies that the bounds specifications in <i>v</i> are sensible.
     * The values in <i>v</i> must be in the range [0, PI).  In addition,
     * the values must be consistent with the joint <i>type</i> described
     * in <i>spec</i>.
     * @param v is the joint bounds description.
     * @param type is the joint type.
     * @param spec is used only to generate a nice error message.
     * @throws ParseException if the bounds are not sensible.
     */
    protected static void CheckBounds (float[] v, int type, JointSpec spec) throws ParseException {

	// v must hold at least six entries even for joints that use fewer, and every entry must lie in
	// [0, PI).
	for (int i = 0; i < 6; i++) {
	    if (v[i] < 0) {
		throw (new ParseException (
			"Limit " + i + " is negative (" + v[i] + ") on joint '" +
			spec.name + "'."));
	    } else if (v[i] >= Math.PI) {
		throw (new ParseException (
			"Limit " + v[i] + " out of bounds on joint '" +
			spec.name + "'."));
	    }
	}

	switch (type) {
	    case DOUBLE_AXIS:
		// Rejects the joint if any of v[0..3] exceeds PI/2. Exactly PI/2 passes here, but the
		// SINGLE_AXIS test rejects it.
		if ((v[0] > (float) (Math.PI/2) || v[1] > (float) (Math.PI/2) ||
			v[2] > (float) (Math.PI/2) || v[3] > (float) (Math.PI/2)) &&
		    (v[0] > (float) (Math.PI/2) || v[1] > (float) (Math.PI/2) ||
			v[2] > (float) (Math.PI/2) || v[3] > (float) (Math.PI/2))) {
		    throw (new ParseException ("Illegal bounds for double axis '" +
			   spec.name + "'."));
		}
		break;
	    case SINGLE_AXIS:
		// Only the two auxiliary limits are bounded here; v[0] and v[1] may approach PI.
		if (v[2] >= Math.PI/2 || v[3] >= Math.PI/2) {
		    throw (new ParseException (
			    "Limit out of bounds for single axis auxiliary '" +
			    spec.name + "'."));
		}
		break;
	    default:
		// Not reachable from ConstructJoint, which passes type & 1.
		throw (new RuntimeException());
	}
    }

    /** 
     * Calculate the bone vector that describes the i'th plate and sockets, in
     * the current plate's coordinate system.
     */
    protected static void CalculateBone (Vector3f bone, JointSpec spec, JointAndSpec parent) {

        Vector3f v = new Vector3f();
	v.set(spec.translation);
	parent.specRotate.transform(v);
	VectorMath.OrthonormalInvertTransform(parent.jointRotate, v, bone);
    }

    /**
     * Calculate the orientation of the i'th plate.
     * Set up the rotation matrix that takes our local coordinate system
     * and transforms it into the parent coordinate system.
     * @param x is the place to put the new x axis of the child
     * @param y is the place to put the new y axis of the child
     * @param spec is my JointSpec
     * @param parent is my parent JointAndSpec
     */
    protected static void CalculateOrientation (Vector3f x, Vector3f y, JointSpec spec, JointAndSpec parent) {
	Matrix3f local = new Matrix3f();
	Matrix3f specRotate = new Matrix3f();
	CalculateSpecRotation(specRotate, spec, parent);
	local.setIdentity();
	if (parent != null) {
	    // local = inverse(parent.jointRotate) * specRotate; for the root it is just specRotate.
	    // Its first two columns are the child's x and y axes.
	    local.set(parent.jointRotate);
	    local.invert();
	}
	local.mul(specRotate);
	local.getColumn(0, x);
	local.getColumn(1, y);
    }

    /**
     * Calculate the (theoretical) position of the lower left corner of the i'th
     * prism.
     */
    protected static void CalculatePosition (Vector3f min, JointSpec spec, JointAndSpec parent) {
	min.set(spec.translation);
	parent.specRotate.transform(min);
	// Offsets chain down the tree: parent translate (1,0,0), identity parent.specRotate and
	// translation (0,2,0) give min (1,2,0).
	min.add(parent.translate);
    }

    /**
     * Set the rotation dictated by <i>spec</i> and <i>parent</i> into
     * <i>specRotate</i>.  If <i>parent</i> is null, start from the identity
     * matrix.
     * @param specRotate matrix to store rotation
     * @param spec this node's specification
     * @param parent this node's parent
     */
    protected static void CalculateSpecRotation (Matrix3f specRotate, JointSpec spec, JointAndSpec parent) {
	specRotate.setIdentity();
	if (parent != null) {
	    specRotate.set(parent.specRotate);
	}
	// specRotate = parent.specRotate * orientation * rotation. Matrix products do not commute, so
	// the order must stay.
	specRotate.mul(spec.orientation);
	specRotate.mul(spec.rotation);
    }

    /**
     * Constructs and initializes a Peabody from the JointAndSpecs in
     * <i>hash</i>.
     */
    protected static Peabody ConstructPeabody (Hashtable hash, float globalDensity) throws ParseException {

	FreeJoint root = null;
	Enumeration e = hash.elements();
	JointAndSpec j = null;
	JointAndBone jab;

	while (e.hasMoreElements()) {
	    j = (JointAndSpec) e.nextElement();
	    jab = j.joint;
	    if (jab instanceof FreeJoint) {
		// Only the root branch of ConstructJoint creates a FreeJoint, so a second one means two
		// parentless specs.
		if (root != null) {
		    throw (new ParseException("Too many root nodes"));
		}
		root = (FreeJoint) jab;
	    }
	}

	Vector3f temp;
	GDebug.Assert(j != null);
	temp = new Vector3f();
	j.getTranslation(temp);
	Peabody peabody = new Peabody(root, new Vector3f(0,0,0));
	// updateConstants runs on both sides of UpdateStrength, which reads moments of inertia and
	// writes strengths.
	peabody.updateConstants();
	UpdateStrength (peabody.getRoot(), globalDensity);
	peabody.updateConstants();
	return (peabody);
    }

    /**
     * Sets strengths for every joint in subtree <i>tree</i>.
     * @param tree is the JointAndBone subtree we'll descend.
     * @param defaultDensity is the factor applied to the moment of inertia
     *                       of joints whose strength is unset.
     */
    protected static void UpdateStrength (JointAndBone tree, float defaultDensity) {
	JointAndBone jab;
	Enumeration e;

	// Overwrite an unset (zero) strength with density * moment of inertia.
	if (tree.getStrength() == 0) {
	    // Example: density 2 and moment of inertia 0.5 give strength 1.0. A strength already set
	    // to anything non-zero is kept.
	    tree.setStrength(defaultDensity * tree.getMomentOfInertia());
	}
	e = tree.enumChildren();
	while (e.hasMoreElements()) {
	    jab = (JointAndBone) e.nextElement();
	    UpdateStrength(jab, defaultDensity);
	}
    }

    /**
     * Swaps the X and Y dimensions of the prism.
     */
    protected static Prism FlipPrismXY (Prism p, float globalDensity) {

	// X and Y tops and bottoms trade places while Z is kept.
	return(new Prism(p.getYTop(), p.getXTop(), p.getYBottom(), p.getXBottom()
		    , p.getZ(), globalDensity));
    }

    /**
     * Swap X and Y column vectors in rotation matrix, negating the old X.
     */
    protected static void FlipRotationXY (Matrix3f r) {
	Vector3f x = new Vector3f();
	Vector3f y = new Vector3f();

	r.getColumn(0, x);
	// New x = old y and new y = -old x. The identity becomes columns (0,1,0) and (-1,0,0), which
	// still has determinant 1.
	x.negate();
	r.getColumn(1, y);
	r.setColumn(0, y);
	r.setColumn(1, x);
    }

    public String toString () {
	final StringBuffer buffer = new StringBuffer();

	buffer.append("Peabody:\n");
	peabody.getRoot().mapTree(new Vector3f(),
		new Matrix3f(new float[] {1,0,0, 0,1,0, 0,0,1} ),
		new JointAndBoneMap() {
		    public Object map(JointAndBone jab,
			    javax.vecmath.Vector3f v, javax.vecmath.Matrix3f m,
			    Object ignore) {

			buffer.append(jab.getJointName() + ": position=" + v + "\n");
			buffer.append(m);
			// The root has no parent, so its prism is not printed.
			if (jab.getParent() != null) {
			    buffer.append(jab.getPrism() + "\n");
			}
			return(null);
		    }

		    public Object total(Object a, Object b) { return(null); }}, null);
	return (buffer.toString());
    }
}
