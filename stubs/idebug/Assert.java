/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

/**
 * Reports a condition that is false, on standard error and through the
 * owning debug's output under the ASSERTION category.
 */
public class Assert {
  private final Debug debug;

  Assert(Debug debug) { this.debug = debug; }

  public static void assert_(boolean test) {
    if (!test)
      report(null, "Assertion failed");
  }

  public void assert_(boolean test, String message) {
    assert_(test, message, "");
  }

  public void assert_(boolean test, String message, String detail) {
    if (!test)
      report(debug, "Assertion failed: " + message + " " + detail);
  }

  private static void report(Debug debug, String message) {
    new Throwable(message).printStackTrace();
    if (debug != null && debug.getOutputInterface() != null)
      debug.getOutputInterface().println("ASSERTION", message);
  }
}
