/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

import java.io.PrintWriter;

/**
 * Writes the messages that pass its debug to a PrintWriter.
 */
public class WriterOutput implements DebugOutput {
  private final Debug debug;
  private final PrintWriter writer;

  public WriterOutput(Debug debug, PrintWriter writer) {
    this.debug = debug;
    this.writer = writer;
  }

  public void println(String category, String message) {
    if (debug.passes(category)) {
      writer.println(category + ": " + message);
      writer.flush();
    }
  }
}
