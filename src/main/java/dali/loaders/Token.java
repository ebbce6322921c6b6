package dali.loaders;

/**
 * One token read by a token manager.
 */
public class Token {

  /** The kind, an index into ObjParserConstants.tokenImage. */
  public int kind;

  /** Where the token starts in the input, counted from 1. */
  public int beginLine, beginColumn;

  /** The text of the token. */
  public String image;

  /** The token after this one, once the parser has looked that far ahead; else null. */
  public Token next;

  public String toString() {
    return image;
  }

}
