package dali.vecmath;

import dali.GDebug;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Since the helper class always sets <code>DEBUG</code> to <code>false</code>
 * any code inside a line like
 * <p><code>if (Debug.DEBUG) {' ... '}</code> will be optimized out
 * by javac.
 * When we want to enable debugging for this package, just set
 * <code>DEBUG</code> to <code>true</code> and recompile.
 */

class PDebug extends GDebug {
  public static final boolean DEBUG = false;

  /**
   * Asserts whether two doubles are close is within a tolerance.
   * This tolerance covers precision lost in calculations.
   */
  public static void CloseEnough(double a, double b, double epsilon) {
    // The bound is inclusive: a difference equal to epsilon passes.
    Assert(Math.abs(a - b) <= epsilon);
  }

  /**
   * All <code>CloseEnough(double, double)</code> will do a tolerance
   * of <code>EPSILON</code> unless told otherwise.
   */
  public static void CloseEnough(double a, double b) {
    CloseEnough(a, b, EPSILON);
  }

  /**
   * Asserts that two vectors are pretty much at right angles to each
   * other.
   */
  public static void CloseEnoughTo90(Vector3f a, Vector3f b) {
    // cosine of (90 - EPSILON_DEGREE) degrees, angle given in radians
    double epsilon = Math.cos(1.562069680534925);
    Assert(epsilon < 0.5d);
    // Near-zero vectors skip the check, which also keeps the division below away from a zero
    // length.
    if (a.length() < EPSILON || b.length() < EPSILON) { return; }

    // The normalized dot product is the cosine of the angle, so a cosine within 0.0087 of zero
    // means within 0.5 degrees of perpendicular.
    CloseEnough(a.dot(b) / (a.length() * b.length()), 0d, epsilon);
  }

  /**
   * Asserts whether two vectors are close is within a tolerance.
   * This tolerance covers precision lost in calculations.
   */
  public static void CloseEnough(Vector3f a, Vector3f b) {
    Assert(a.epsilonEquals(b, (float)EPSILON));
  }

  /**
   * Asserts whether two vectors are close is within a tolerance.
   * This tolerance covers precision lost in calculations.
   */
  public static void CloseEnough(Vector2f a, Vector2f b) {
    Assert(a.epsilonEquals(b, (float)EPSILON));
  }

  // always a tiny tolerance
  private static final double EPSILON = 0.0001d;

  // this tolerance, in degrees, covers imprecision when checking
  // two vectors for being at right angles
  private static final double EPSILON_DEGREE = 0.50d;
}
