package soba.alife.goals;

/**
 * Checks that values lie within the range [minValue, maxValue]
 *
 */
public class PackageInvariant {
  
  final static float minValue = 0.0f;
  final static float maxValue = 1.0f;
  
  static boolean validRange(float value) {		
    // Both bounds are inclusive, so 0.0 and 1.0 pass; NaN fails both comparisons.
    return ((minValue<=value) && (value<=maxValue));
  }
}
