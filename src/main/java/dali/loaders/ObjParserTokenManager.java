package dali.loaders;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lexer for the kinds in ObjParserConstants. Space, tab, LF and CR (kinds 1 to 4) are
 * skipped. Of the patterns below, the one matching the longest text wins, and on equal length
 * the lower kind, so "vt" is VERTEXTEXTURE, "vtx" an IDENTIFIER, "1" an INTEGER_LITERAL,
 * "1.5" a FLOATING_POINT_LITERAL and "fish.mtl" a FILENAME.
 */
public class ObjParserTokenManager implements ObjParserConstants {

  private static final Pattern[] patterns = new Pattern[18];
  static {
    String exponent = "[eE][-+]?[0-9]+";
    patterns[GROUP] = Pattern.compile("g");
    patterns[VERTEX] = Pattern.compile("v");
    patterns[VERTEXTEXTURE] = Pattern.compile("vt");
    patterns[VERTEXNORMAL] = Pattern.compile("vn");
    patterns[MTLLIB] = Pattern.compile("mtllib");
    patterns[USEMTL] = Pattern.compile("usemtl");
    patterns[FACE] = Pattern.compile("f");
    patterns[IDENTIFIER] = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    patterns[INTEGER_LITERAL] = Pattern.compile("-?[0-9]+");
    patterns[FLOATING_POINT_LITERAL] = Pattern.compile(
        "[-+]?(([0-9]+\\.[0-9]*|\\.[0-9]+)(" + exponent + ")?|[0-9]+" + exponent + ")");
    patterns[FILENAME] = Pattern.compile("[A-Za-z0-9_.\\-]+");
  }

  private ASCII_CharStream input_stream;
  /** The rest of a word of which only the front became a token, with where that rest starts. */
  private String pending = "";
  private int pendingLine, pendingColumn;

  public ObjParserTokenManager(ASCII_CharStream stream) {
    ReInit(stream);
  }

  public void ReInit(ASCII_CharStream stream) {
    input_stream = stream;
    pending = "";
  }

  private static boolean isWordChar(int c) {
    return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
        || c == '_' || c == '.' || c == '-' || c == '+';
  }

  private int readChar() {
    try {
      return input_stream.readChar();
    } catch (IOException e) {
      return -1;
    }
  }

  /**
   * Returns the next token, and tokens of kind EOF at the end of the input. A character that
   * starts no token comes back as a one-character token of kind EXPONENT, a kind no production
   * takes, so the parser reports it as a ParseException at its line and column.
   */
  public Token getNextToken() {
    Token t = new Token();
    String word;
    if (pending.length() > 0) {
      word = pending;
      t.beginLine = pendingLine;
      t.beginColumn = pendingColumn;
    } else {
      int c;
      do {
        c = readChar();
      } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
      t.beginLine = input_stream.getLine();
      t.beginColumn = input_stream.getColumn();
      if (c == -1) {
        t.kind = EOF;
        t.image = "";
        return t;
      }
      if (c == '/' || !isWordChar(c)) {
        t.kind = (c == '/') ? SLASH : EXPONENT;
        t.image = String.valueOf((char) c);
        return t;
      }
      StringBuffer buf = new StringBuffer();
      while (isWordChar(c)) {
        buf.append((char) c);
        c = readChar();
      }
      if (c != -1) input_stream.backup(c);
      word = buf.toString();
    }
    int bestKind = EXPONENT;
    int bestLength = 0;
    for (int kind = 0; kind < patterns.length; kind++) {
      if (patterns[kind] == null) continue;
      Matcher m = patterns[kind].matcher(word);
      if (m.lookingAt() && m.end() > bestLength) {
        bestKind = kind;
        bestLength = m.end();
      }
    }
    if (bestLength == 0) bestLength = 1;
    t.kind = bestKind;
    t.image = word.substring(0, bestLength);
    pending = word.substring(bestLength);
    pendingLine = t.beginLine;
    pendingColumn = t.beginColumn + bestLength;
    return t;
  }

}
