package dali.physics;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 *	A prism with a rectangular base of xBottom by yBottom on the xy-plane
 *	and a rectangular top of xTop by yTop at height z, both centered on
 *	the z-axis.  The four side faces are interpolated linearly between
 *	the bottom and the top.
 */
public class Prism implements Serializable
{
	/** Smallest meaningful dimension. */
	public static final float	MIN_DIMENSION	= .001f;
	public static final float	MIN_MASS	= .001f;	// in Kg
	
	// defining dimensions
	protected final float xTop;
	protected final float yTop;
	protected final float xBottom;
	protected final float yBottom;
	protected final float z;

	protected float	mass;  // kg
	protected Vector3f normals[];		// outward unit normals for each side.
	protected Vector3f areaNormals[];	// outward normals for each side, scaled by its area.

	/**
	 *	Constructs a prism with the dimensions in meters and the
	 *	constant density of the prism, in kg/m^3
	 */
	public Prism
	(
		float xTop, float yTop, float xBottom, float yBottom, float z, float density
	)
	{
		this.xTop = xTop; this.yTop = yTop;
		this.xBottom = xBottom; this.yBottom = yBottom;
		this.z = z;

		// Both calculations read the dimension fields, so these must be assigned first.
		calculateMass (density);
		calculateNormals();
	}

	// Getters
	public float getXTop() { return xTop; }
	public float getYTop() { return yTop; }
	public float getXBottom() { return xBottom; }
	public float getYBottom() { return yBottom; }
	public float getZ() { return z; }
	public float getMass() { return mass; }

	public float approximateMomentOfInertia() {
		// treat the prism as a sphere of equal volume:
		// vol. = 4/3 pi r^3 --> r = cuberoot(3 vol/(4 pi))
		float radius = (float) Math.pow (3.0 * calculateVolume() / (4.0 * Math.PI), 1/3.0);
		// Example: volume .00075 m^3 gives r = cuberoot(3·.00075/(4π)) ≈ .0564 m. With mass 0.6
		// kg, I ≈ 0.4·0.6·.00318 ≈ .00076 kg·m^2.
		return 2.0f / 5.f * mass * radius * radius;	// sphere: I = 2/5 mr^2
	}

	/**
	 * Both getters return the prism's own arrays, so changing an element changes this prism.
	 */
	public Vector3f[] getNormals() {
		return normals;
	}
	public Vector3f[] getAreaNormals() {
		return areaNormals;
	}


	protected void calculateMass (float density)
	{
		mass = calculateVolume() * density;
	}

	// frustum volume: z/3 * (A1 + sqrt(A1*A2) + A2)
	protected float calculateVolume() {
		// When the top equals the bottom this reduces to a box: z/3·3A = zA.
		return (1.f/3.f * z * (xTop * yTop + (float) Math.sqrt(xTop * yTop
			* xBottom * yBottom)
			+ xBottom * yBottom));
	}

	protected void calculateNormals() {
		// the eight corners, named by the signs of their x and y
		Vector3f
			bottomPosPos = new Vector3f (xBottom/2, yBottom/2, 0),
			bottomPosNeg = new Vector3f (xBottom/2, -yBottom/2, 0),
			bottomNegPos = new Vector3f (-xBottom/2, yBottom/2, 0),
			bottomNegNeg = new Vector3f (-xBottom/2, -yBottom/2, 0),
			topPosPos = new Vector3f (xTop/2, yTop/2, z),
			topPosNeg = new Vector3f (xTop/2, -yTop/2, z),
			topNegPos = new Vector3f (-xTop/2, yTop/2, z),
			topNegNeg = new Vector3f (-xTop/2, -yTop/2, z);

		// the two diagonals of each side face; half their cross product
		// is the face's area normal
		Vector3f
			bottomEdge0 = new Vector3f(),
			bottomEdge1 = new Vector3f(),
			bottomEdge2 = new Vector3f(),
			bottomEdge3 = new Vector3f(),
			topEdge0 = new Vector3f(),
			topEdge1 = new Vector3f(),
			topEdge2 = new Vector3f(),
			topEdge3 = new Vector3f();

		// Each pair consists of the two diagonals of one side face, running from bottom corners to
		// the opposite top corners.
		bottomEdge0.set(topPosPos);
		bottomEdge0.sub(bottomNegPos);
		bottomEdge1.set(topNegPos);
		bottomEdge1.sub(bottomPosPos);
		bottomEdge2.set(topPosPos);
		bottomEdge2.sub(bottomPosNeg);
		bottomEdge3.set(topPosNeg);
		bottomEdge3.sub(bottomPosPos);
		topEdge0.set(topPosNeg);
		topEdge0.sub(bottomNegNeg);
		topEdge1.set(topNegNeg);
		topEdge1.sub(bottomPosNeg);
		topEdge2.set(topNegPos);
		topEdge2.sub(bottomNegNeg);
		topEdge3.set(topNegNeg);
		topEdge3.sub(bottomNegPos);

		normals = new Vector3f [4];
		areaNormals = new Vector3f [4];
		for (int i = 0; i < 4; i++) {
			normals[i] = new Vector3f(); areaNormals[i] = new Vector3f();
		}
		// Face order is +y, +x, -y, -x; only the four sides are covered. For a box, face 0 is (0,
		// xBottom·z, 0), for instance .1·.15 = .015 m^2.
		areaNormals[0].cross(bottomEdge1, bottomEdge0);
		areaNormals[1].cross(bottomEdge2, bottomEdge3);
		areaNormals[2].cross(topEdge0, topEdge1);
		areaNormals[3].cross(topEdge3, topEdge2);
		for (int i = 0; i < 4; i++) areaNormals[i].scale(0.5f);
		// With z = 0 every area normal is zero, so normalizing divides by zero.
		for (int i = 0; i < 4; i++) normals[i].normalize(areaNormals[i]);
	} //calculateNormals
	public String toString() {
		return "" + "(" + xBottom + "," + yBottom + ")" + "(" + xTop + "," + yTop + ")" + "(" + z + ")";
	}


}
