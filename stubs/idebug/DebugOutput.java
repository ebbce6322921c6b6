/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

/**
 * Where a Debug writes the messages whose category passes.
 */
public interface DebugOutput {
  /** Writes the message when its category passes the debug's level. */
  void println(String category, String message);
}
