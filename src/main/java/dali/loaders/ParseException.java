package dali.loaders;

/**
 * Thrown by the parsers on input that does not fit the grammar, and by the loaders on input
 * that parses but makes no sense (a joint without parent, a prism without six faces...).
 */
public class ParseException extends Exception {

  /**
   * The last token consumed successfully; its next token is the one that did not fit. Null
   * unless the parser built this exception.
   */
  public Token currentToken;

  /** For each expected token sequence, its token kinds. */
  public int[][] expectedTokenSequences;

  /** The parser's images of the token kinds. */
  public String[] tokenImage;

  public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal) {
    super("");
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  public ParseException() {
    super("Parse error");
  }

  public ParseException(String message) {
    super(message);
  }

  /**
   * Without a token this is the message given. With one, it names what was found, where, and
   * what the grammar expected there.
   */
  public String getMessage() {
    if (currentToken == null) {
      return super.getMessage();
    }
    Token tok = currentToken.next;
    StringBuffer buf = new StringBuffer("Encountered ");
    buf.append(tok.kind == 0 ? tokenImage[0] : "\"" + tok.image + "\"");
    buf.append(" at line " + tok.beginLine + ", column " + tok.beginColumn + ".");
    if (expectedTokenSequences.length > 0) {
      buf.append(expectedTokenSequences.length == 1 ? " Was expecting:" : " Was expecting one of:");
      for (int i = 0; i < expectedTokenSequences.length; i++) {
        buf.append(i == 0 ? " " : ", ");
        for (int j = 0; j < expectedTokenSequences[i].length; j++) {
          buf.append(tokenImage[expectedTokenSequences[i][j]]);
        }
      }
    }
    return buf.toString();
  }

}
