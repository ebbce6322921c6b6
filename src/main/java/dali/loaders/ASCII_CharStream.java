package dali.loaders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Character input for a token manager: reads a stream one character at a time and keeps the
 * line and column of the character last read.
 */
public final class ASCII_CharStream {

  private Reader input;
  /** Where the next character from the input will be. */
  private int nextLine, nextColumn;
  private boolean prevCR;
  private int line, column;
  /** A character handed back by backup, read again by the next readChar; -2 for none. */
  private int pushback, pushLine, pushColumn;

  public ASCII_CharStream(Reader dstream, int startline, int startcolumn) {
    ReInit(dstream, startline, startcolumn);
  }

  public ASCII_CharStream(InputStream dstream, int startline, int startcolumn) {
    ReInit(dstream, startline, startcolumn);
  }

  public void ReInit(Reader dstream, int startline, int startcolumn) {
    input = dstream;
    nextLine = startline;
    nextColumn = startcolumn;
    prevCR = false;
    pushback = -2;
  }

  public void ReInit(InputStream dstream, int startline, int startcolumn) {
    ReInit(new InputStreamReader(dstream, java.nio.charset.StandardCharsets.ISO_8859_1),
           startline, startcolumn);
  }

  /**
   * Returns the next character, or -1 at the end of the input.
   */
  public int readChar() throws IOException {
    int c;
    if (pushback != -2) {
      c = pushback;
      line = pushLine;
      column = pushColumn;
      pushback = -2;
      return c;
    }
    c = input.read();
    line = nextLine;
    column = nextColumn++;
    // A line ends at LF, CR or CR LF.
    if (c == '\n' && prevCR) {
      nextColumn = 1;
    } else if (c == '\n' || c == '\r') {
      nextLine++;
      nextColumn = 1;
    }
    prevCR = (c == '\r');
    return c;
  }

  /**
   * Hands the character last read back, so the next readChar returns it again.
   */
  public void backup(int c) {
    pushback = c;
    pushLine = line;
    pushColumn = column;
  }

  /** Line of the character last read. */
  public int getLine() { return line; }

  /** Column of the character last read. */
  public int getColumn() { return column; }

}
