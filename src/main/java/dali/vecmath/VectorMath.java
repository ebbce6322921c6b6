package dali.vecmath;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * This static class contains a small set of functions that bridge the
 * <code>Vector3f</code> class and other core classes.  While the vecmath
 * classes implement most standard transforms, this class functions as a
 * place to put specialized math operations that are needed by this
 * project with different goals than standard vecmath operations
 * sought after.  In particular, these functions provide a higher level of
 * accuracy on certain operations.
 */

public class VectorMath {

  private static final float EPSILON = 0.0005f;

  /**
   * True when v lies in the angle of under 180 degrees between nonzero w1 and w2, edges included.
   * Example: w1=(1,0) and w2=(0,1) give d=(1,1) and d2=1. Then v=(1,1) gives d1≈1.41 and is
   * inside, while v=(1,-0.1) gives d1≈0.90 and is outside.
   */
  public static boolean Inside(Vector2f v, Vector2f w1, Vector2f w2) {
    // unit vectors expected
    Vector2f wn1 = new Vector2f(w1);
    wn1.normalize();

    Vector2f wn2 = new Vector2f(w2);
    wn2.normalize();

    // get wn1 + wn2 which should vary by less than 180 degrees
    Vector2f d = new Vector2f();
    d.set(wn1);
    d.add(wn2);
    float d2 = wn1.dot(d);
    // if d is 0 the algorithm below fails
    if (CloseEnough(d,ORIGIN2f)) {
      return true;
    } else {

      // d2 is the smallest acceptable dot product
      // a positively oriented d2 is in,
      // a negatively oriented d2 is out

      // set v to unit if it isn't already
      Vector2f unitV = new Vector2f(v);
      unitV.normalize();
      // dot unitV and d to deterimine if thats im by the above rule
      float d1 = unitV.dot(d);
      return d1 >= d2;
    }
  }

  /**
   * Quick operation to return 1 or -1 depending if the vectors are
   * facing the same way or not.
   */
  public static float Direction(Vector3f base, Vector3f direction) {
    float result = base.dot(direction);
    // A dot product of zero, from perpendicular vectors, counts as the same direction.
    if (result >= 0f)
      result = 1f;
    else
      result = -1f;
    return result;
  }


  /**
   * Returns the scalar value needed in terms of the <code>ortho</code>
   * vector to generate the projection of
   * the given <code>in</code>
   * vector onto <code>ortho</code> if that project was to as a
   * length.  Only
   * the sign will change if vector <code>in</code> is on the opposite
   * side of <code>ortho</code>.
   */
  public static float ProjectedCoordinate(Vector3f in, Vector3f ortho) {
    // Example: in=(3,4,0) and ortho=(2,0,0) give 6/2=3. A zero ortho divides by zero.
    return in.dot(ortho) / ortho.length();
  }

  /**
   * Returns the scalar value needed in terms of the <code>ortho</code>
   * vector to generate the projection of
   * the given <code>in</code>
   * vector onto <code>ortho</code> if that project was to as a
   * length.  Only
   * the sign will change if vector <code>in</code> is on the opposite
   * side of <code>ortho</code>.
   */
  public static float ProjectedCoordinate(Vector2f in, Vector2f ortho) {
    return in.dot(ortho) / ortho.length();
  }

  /**
   * Creates a vector that is the magnitude parallel projection
   * onto the ortho vector.
   * @param result     where the projected ortho vector will be stored.
   * @param in         vector containing some directional component.
   * @param ortho      vector in terms of which we want a projection.
   */
  public static void Projection(Vector3f result,
                                Vector3f in,
                                Vector3f ortho) {

    // result must not be the same object as in, since in would be overwritten with ortho before
    // the dot product is taken.
    result.set(ortho);
    // scale ortho by (ortho . in) / |ortho|^2, which gives the projection
    // in multiples of the ortho vector without taking a square root
    result.scale(ortho.dot(in) / ortho.lengthSquared());
  }


  /**
   * Stores in minus its projection, the part at right angles to ortho: in=(3,4,0) and
   * ortho=(1,0,0) give (0,4,0). result must not be in.
   */
  public static void Component(Vector3f result,
                               Vector3f in,
                               Vector3f ortho) {
    Projection(result, in, ortho);
    result.sub(in);
    result.negate();
  }


  /**
   * Multiplies by the transpose, which is the inverse only for an orthonormal basis. result must
   * not be in, since result.x is written before in.x is read again.
   */
  public static void OrthonormalInvertTransform(Matrix3f basis,
                                                Vector3f in,
                                                Vector3f result) {

    result.x = basis.m00*in.x + basis.m10*in.y + basis.m20*in.z;
    result.y = basis.m01*in.x + basis.m11*in.y + basis.m21*in.z;
    result.z = basis.m02*in.x + basis.m12*in.y + basis.m22*in.z;

  }


  public static void CanonicalRotation(Matrix3f basis,
                                       Vector3f axis,
                                       float radians,
                                       Matrix3f result) {

    Vector3f localAxis = new Vector3f();
    OrthonormalInvertTransform(basis, axis, localAxis);

    Matrix3f localR3 = new Matrix3f();
    CanonicalRotation(localAxis, radians, localR3);

    // put back in terms of original coordinate system
    result.set(basis);
    result.mul(localR3);

    COBNormalize(result);
  }


  /**
   * @param axis assumed to be normalized
   */
  public static void CanonicalRotation(Vector3f axis, Matrix3f result) {

    // 0.9995 is the cosine of about 1.8 degrees. Nearer to +Z, axis crossed with Z would be almost
    // zero, so the tilt is skipped.
    float zProjection = axis.dot(ZAXIS3f);
    // very close, just return the axis
    if (zProjection > 0.9995f) {
      // don't do anything but normalize
      result.setIdentity();
      result.setColumn(2, axis);
      COBNormalize(result);
      return;
    }
    // near -Z, turn half way about the x axis
    if (zProjection < -0.9995f) {
      result.setIdentity();
      result.m11 = -1f;
      result.setColumn(2, axis);
      COBNormalize(result);
      return;
    }

    Matrix3f CoordinateSystem = new  Matrix3f();
    Matrix3f InverseCoordinateSystem = new  Matrix3f();

    // create a coordinate system based on the axis
    CoordinateSystem.setIdentity();
    // COBNormalize keeps Z in column 2 and replaces column 1 with the unit part of axis at right
    // angles to Z.
    CoordinateSystem.setColumn(1, axis);

    // normalize column vectors
    COBNormalize(CoordinateSystem);

    // rotation about the x axis, rows:
    // 1    0     0
    // 0   cosa  sina
    // 0  -sina  cosa
    float cosa = zProjection;
    float sina = (float)Math.sqrt(1-cosa*cosa);
    Matrix3f YRotations = new Matrix3f(1f,  0f,   0f,
                                       0f,  cosa, sina,
                                       0f, -sina, cosa);
    // The transpose serves as the inverse because the matrix is now orthonormal.
    InverseCoordinateSystem.transpose(CoordinateSystem);

    // orient yRotations
    // R = CRC^-1
    result.set(CoordinateSystem);
    result.mul(YRotations);
    result.mul(InverseCoordinateSystem);
  }



  public static void CanonicalRotation(Vector3f axis,
                                       float radians,
                                       Matrix3f result) {

    Matrix3f ZRotation = new Matrix3f();
    ZRotation.rotZ(radians);

    CanonicalRotation(axis, result);
    // ZRotation is rightmost, so a vector turns by radians about Z first and is then tilted.
    result.mul(ZRotation);
  }



  /**
   * Rebuilds the matrix as an orthonormal basis: column 2
   * (<code>m02, m12, m22</code>) is normalized, column 0 is recomputed
   * from columns 1 and 2 and normalized, and column 1 is recomputed
   * from columns 2 and 0.
   */
  static void COBNormalize(Matrix3f m) {

    // Column 2 must be nonzero and not parallel to column 1, or a zero length yields Infinity or
    // NaN. The result is right-handed.
    float i = 1.0f / (float)Math.sqrt(m.m02 * m.m02 +
                                      m.m12 * m.m12 +
                                      m.m22 * m.m22);
    // normalize
    m.m02 = m.m02*i;
    m.m12 = m.m12*i;
    m.m22 = m.m22*i;

    // vec0 = vec1 x vec2
    m.m00 = m.m11*m.m22 - m.m21*m.m12;
    m.m10 = m.m21*m.m02 - m.m01*m.m22;
    m.m20 = m.m01*m.m12 - m.m11*m.m02;

    // normalize
    i = 1.0f / (float)Math.sqrt(m.m00 * m.m00 +
                                m.m10 * m.m10 +
                                m.m20 * m.m20);
    m.m00 = m.m00*i;
    m.m10 = m.m10*i;
    m.m20 = m.m20*i;

    // vec1 = vec2 x vec0
    m.m01 = m.m12*m.m20 - m.m22*m.m10;
    m.m11 = m.m22*m.m00 - m.m02*m.m20;
    m.m21 = m.m02*m.m10 - m.m12*m.m00;
  }


  public static final Vector2f ORIGIN2f = new Vector2f(0f,0f);
  private static boolean CloseEnough(Vector2f a, Vector2f b) {
    return a.epsilonEquals(b, EPSILON);
  }

  public static final Vector3f ORIGIN3f = new Vector3f(0f,0f,0f);
  public static final Vector3f XAXIS3f  = new Vector3f(1f,0f,0f);
  public static final Vector3f YAXIS3f  = new Vector3f(0f,1f,0f);
  public static final Vector3f ZAXIS3f  = new Vector3f(0f,0f,1f);
  private static boolean CloseEnough(Vector3f a, Vector3f b) {
    return a.epsilonEquals(b, EPSILON);
  }

  /**
   * The shared constants are mutable objects; this returns false once any caller has changed one.
   */
  public static boolean classInvariant() {
    boolean result = true;

    result = result && ORIGIN2f.x == 0f && ORIGIN2f.y == 0f;
    result = result && ORIGIN3f.x == 0f && ORIGIN3f.y == 0f && ORIGIN3f.z == 0f;
    result = result && XAXIS3f.x  == 1f && XAXIS3f.y  == 0f && XAXIS3f.z  == 0f;
    result = result && YAXIS3f.x  == 0f && YAXIS3f.y  == 1f && YAXIS3f.z  == 0f;
    result = result && ZAXIS3f.x  == 0f && ZAXIS3f.y  == 0f && ZAXIS3f.z  == 1f;

    return result;
  }
}
