package dali.loaders;

import java.io.InputStream;
import java.util.Vector;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

/**
 * Parses a skeleton file (.skl) into JointSpecs. It reads the tokens of ObjParserTokenManager.
 * The file is the global density, then one entry per joint:
 * <pre>
 *   density
 *   name type [parent] limit*6 translation*3 orientation*9 rotation*9
 * </pre>
 * type is a binary string such as 1110, parent is left out for the root, and the matrices are
 * given row by row. Numbers may be written with or without a decimal point.
 */
public class SklParser implements ObjParserConstants {

    /** The density SklLoader gives the prisms. */
    public float globalDensity;

    //---------------------------------------------------------------------------------
    // BEGIN PRODUCTIONS

  final public Vector CompilationUnit() throws ParseException {Vector joints = new Vector();
    globalDensity = Float();
    label_1:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
      {
      case IDENTIFIER:
        ;
        break;
      default:
        jj_la1[0] = jj_gen;
        break label_1;
      }
      joints.addElement(Joint());
    }
    jj_consume_token(0);
    return joints;
  }

  final public JointSpec Joint() throws ParseException {JointSpec spec = new JointSpec();
    spec.name = jj_consume_token(IDENTIFIER).image;
    spec.type = jj_consume_token(INTEGER_LITERAL).image;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
    {
    case IDENTIFIER:
      spec.parent = jj_consume_token(IDENTIFIER).image;
      break;
    default:
      jj_la1[1] = jj_gen;
      ;
    }
    for (int i = 0; i < 6; i++) {
      spec.limit[i] = Float();
    }
    spec.translation = Vector3();
    spec.orientation = Matrix3();
    spec.rotation = Matrix3();
    return spec;
  }

  final public Vector3f Vector3() throws ParseException {float x, y, z;
    x = Float();
    y = Float();
    z = Float();
    return new Vector3f(x, y, z);
  }

  final public Matrix3f Matrix3() throws ParseException {float[] m = new float[9];
    for (int i = 0; i < 9; i++) {
      m[i] = Float();
    }
    return new Matrix3f(m);
  }

  final public float Float() throws ParseException {Token number;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
    {
    case FLOATING_POINT_LITERAL:
      number = jj_consume_token(FLOATING_POINT_LITERAL);
      break;
    case INTEGER_LITERAL:
      number = jj_consume_token(INTEGER_LITERAL);
      break;
    default:
      jj_la1[2] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
     try { return Float.parseFloat(number.image); }
     catch( NumberFormatException exc ) { throw
new ParseException("Expected float and found " + number.image); }
  }

  public ObjParserTokenManager token_source;
  ASCII_CharStream jj_input_stream;
  public Token token, jj_nt;
  private int jj_ntk;
  private int jj_gen;
  final private int[] jj_la1 = new int[3];
  /**
   * Bit j set means token kind j was allowed at that choice point: 0x2000 is IDENTIFIER, 0xc000
   * INTEGER_LITERAL and FLOATING_POINT_LITERAL.
   */
  final private int[] jj_la1_0 = {0x2000,0x2000,0xc000,};

  public SklParser(InputStream stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ObjParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 3; i++) jj_la1[i] = -1;
  }

  final private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  final private int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;

  final public ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[18];
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 3; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 18; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

}
