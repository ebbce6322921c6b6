/*
 * Declares the token kind numbers shared by the OBJ lexer and parser, plus the lexical state
 * DEFAULT.
 */
package dali.loaders;

public interface ObjParserConstants {

  int EOF = 0;
  int GROUP = 5;
  int VERTEX = 6;
  int VERTEXTEXTURE = 7;
  int VERTEXNORMAL = 8;
  int MTLLIB = 9;
  int USEMTL = 10;
  int FACE = 11;
  int SLASH = 12;
  int IDENTIFIER = 13;
  int INTEGER_LITERAL = 14;
  int FLOATING_POINT_LITERAL = 15;
  int EXPONENT = 16;
  int FILENAME = 17;

  int DEFAULT = 0;

  /**
   * Printable form of each token, indexed by kind number and used in parse error messages.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"g\"",
    "\"v\"",
    "\"vt\"",
    "\"vn\"",
    "\"mtllib\"",
    "\"usemtl\"",
    "\"f\"",
    "\"/\"",
    "<IDENTIFIER>",
    "<INTEGER_LITERAL>",
    "<FLOATING_POINT_LITERAL>",
    "<EXPONENT>",
    "<FILENAME>",
  };

}
