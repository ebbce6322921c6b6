package dali.vecmath;

/**
 * Scalar helpers that complement VectorMath.
 */
public class ScalarMath {

  /**
   * The base-2 logarithm of n; for example, log2(300) is about 8.23.
   */
  public static double log2(int n) {
    return Math.log(n) / Math.log(2);
  }
}
