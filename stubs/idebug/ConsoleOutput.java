/*
 * Stand-in for the outside idebug debugging library, which no registry serves.
 * Only the members that this project calls are here.
 */
package idebug;

import java.io.PrintWriter;

/**
 * Writes the messages that pass its debug to standard error.
 */
public class ConsoleOutput extends WriterOutput {
  public ConsoleOutput(Debug debug) {
    super(debug, new PrintWriter(System.err));
  }
}
