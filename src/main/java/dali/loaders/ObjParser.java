/*
 * Parses a Wavefront OBJ text stream into lists of vertex positions, texture coordinates, normals,
 * material names and polygon specs, and tags each vertex with the joint group that was current
 * when it was read. CompilationUnit drives the parse and dispatches each command; the face
 * productions fill the shared v/t/n buffers one corner at a time. A face's corner count is known
 * only when the next face starts or the input ends, so BuildPolygonSpec runs for the previous face
 * at each new face and once more at end of input. Results are read afterwards through the getters,
 * which return the live collections.
 */
package dali.loaders;

import dali.GDebug;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

public class ObjParser implements ObjParserConstants {    
    
    /**
     * When true, vertex coordinates are kept as read; when false, VertexCommand scales them by
     * 0.01.
     */
    protected boolean staticFlag = false;  
    private final static boolean verbose = false;
    private HashSet groups = new HashSet();
    private ArrayList vertices = new ArrayList();
    /**
     * A group's list must exist before addVertex runs for that group: 'default' is created in
     * CompilationUnit, the others in GroupCommand.
     */
    private Hashtable vertexGroups = new Hashtable();  // map from group name (String) to list of vertices
    /**
     * Keys are Point3f, which hash and compare by coordinates, so two vertices at the same
     * position share one entry and the later group wins.
     */
    private Hashtable vertexToJoint = new Hashtable(); // map from vertices to groups (joint associations)
    private ArrayList normals = new ArrayList();
    private ArrayList textureCoords = new ArrayList();
    private HashSet mtlLibs = new HashSet();
    private HashSet mtlsUsed = new HashSet();
    private HashSet polygons = new HashSet();
    // "current" variables for maintaining "state"
    private String currentGroup = "default";
    /**
     * Set by usemtl and copied into lastMaterial when a face begins.
     */
    private String currentMtl = "default";
    
    /**
     * Next free slot in v, t and n for the face being read.
     */
    private int faceIndex;
    /**
     * Corner buffers for the face being read, holding 1-based vertex, texture and normal indices
     * with -1 in unused slots; a face with more than 20 corners runs past them and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] v = new int[20];
    private int[] t = new int[20];
    private int[] n = new int[20];
    /**
     * Indices of the corner just parsed; ni stays 0 when the corner has no normal, so n holds 0
     * rather than -1 for such corners.
     */
    private int vi, ti, ni;
    
    /**
     * False means a previous face is still pending in the buffers and must be built before they
     * are reused.
     */
    private boolean firstFace = true;
    /**
     * Material in effect when the pending face's first corner was read.
     */
    private String lastMaterial;
    
    //----------------------------------------------------------------------------------
    // OBJ helper functions
    
    public HashSet getGroups()  { return groups;  }
    public Hashtable getGroupsOfVertices()  { return vertexGroups;  } 
    public Hashtable getVertexToJoint() { return vertexToJoint; }
    public ArrayList getVertices()  { return vertices;  }
    public ArrayList getNormals()  { return normals;  }
    public ArrayList getTextureCoordinates()  { return textureCoords;  }
    
    public HashSet getMaterialLibraries()  { return mtlLibs;  }
    public HashSet getMaterials() { return mtlsUsed;  }
    
    public HashSet getPolygons()  { return polygons;  }
    
    /**
     * Counts groups from vertexGroups, which always includes 'default', so this can exceed
     * getGroups().size().
     */
    public String toString() {
        return(
        "Summary of object: \n total number of...\n" +
        "  groups = " + vertexGroups.size() + "\n" +
        "  coordinates = " + vertices.size() + "\n" +
        "  texture coordinates = " + textureCoords.size() + "\n" +
        "  normals = " + normals.size() + "\n" +
        "  material libraries = " + mtlLibs.size() + "\n" +
        "  materials = " + mtlsUsed.size() + "\n" +
        "  polygons = " + polygons.size());
    }

    /**
     * Appends the point to the global list and to the current group's list, and records that group
     * as its joint; if the current group has no list yet, the add throws NullPointerException.
     */
    private void addVertex(Point3f v) {
        GDebug.Assert( v!=null );
        vertices.add(v);
        ArrayList jointVertices = (ArrayList)vertexGroups.get(currentGroup);
        jointVertices.add(v);
        vertexToJoint.put(v,currentGroup);
    }
    

    /**
     * Turns the buffered corners into a PolygonSpec that carries the face's material and, for each
     * corner, the joint of its vertex. Example: after 'f 1/1 2/2 3/3' the buffer v is
     * {1,2,3,-1,...}, so numVertices is 3 and three-element copies are made.
     */
    void BuildPolygonSpec() {
        //
        // find out how many vertices the polygon has (unused slots hold -1).
        int numVertices = v.length;
        // Stops at the first -1; if all 20 slots are filled, the count stays 20.
        for (int i=0; i<v.length; i++) {
            if (v[i]==-1) {
                numVertices = i; 
                break;
            }
        }
        
        GDebug.Assert( numVertices>=3, "Polygon must have at least 3 vertices." );
        int [] v2 = new int[numVertices];
        int [] t2 = new int[numVertices];
        int [] n2 = new int[numVertices];
        
        for (int i=0; i<v2.length; i++) {
            v2[i] = v[i];
            t2[i] = t[i];
            n2[i] = n[i];
        }
        
        
        PolygonSpec ps = new PolygonSpec(v2,t2,n2,lastMaterial);
        for (int vIndex=0; vIndex<v2.length; vIndex++) {
            // Indices are 1-based, so index 1 maps to vertices.get(0); an index of 0, a negative
            // index or one past the list end throws IndexOutOfBoundsException.
            Point3f vp = (Point3f) vertices.get(v2[vIndex]-1);
            String joint = (String) vertexToJoint.get(vp);
            ps.bindVertex(vIndex,joint);
        }
        GDebug.Assert(ps.specificationComplete());
        polygons.add(ps);
    }
    
    
    
    
    
    //---------------------------------------------------------------------------------
    // BEGIN PRODUCTIONS

    

  final public void CompilationUnit() throws ParseException {
                   // currentGroup starts as 'default', so this list must exist before the first
                   // vertex is added.
                   vertexGroups.put("default",new ArrayList());
    label_1:
    while (true) {
      // A jj_ntk of -1 means the next token's kind is not cached, so jj_ntk() fetches it.
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
      {
      case GROUP:
      case VERTEX:
      case VERTEXTEXTURE:
      case VERTEXNORMAL:
      case MTLLIB:
      case USEMTL:
      case FACE:
        ;
        break;
      default:
        // Marks this choice point as failed at the current token count, so generateParseException
        // can list the commands allowed here.
        jj_la1[0] = jj_gen;
        break label_1;
      }
      Command();
    }
    // Kind 0 is EOF, so any remaining token that does not start a command is a parse error.
    jj_consume_token(0);
                    // The last face is still only buffered and is built here; without this step
                    // the final polygon would be lost.
                    if (!firstFace) BuildPolygonSpec();
  }

  final public void Command() throws ParseException {
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
    {
    case GROUP:
      GroupCommand();
      break;
    case VERTEX:
      VertexCommand();
      break;
    case VERTEXTEXTURE:
      VertexTextureCommand();
      break;
    case VERTEXNORMAL:
      VertexNormalCommand();
      break;
    case MTLLIB:
      MtlLibCommand();
      break;
    case USEMTL:
      UseMtlCommand();
      break;
    case FACE:
      // A face takes its first corner from FaceInitCommand and at least one more from
      // FaceContCommand; further corners are read while the next token is an integer.
      FaceInitCommand();
      label_2:
      while (true) {
        FaceContCommand();
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
        {
        case INTEGER_LITERAL:
          ;
          break;
        default:
          jj_la1[1] = jj_gen;
          break label_2;
        }
      }
      break;
    default:
      jj_la1[2] = jj_gen;
      // No token has kind -1, so this always fails and throws the exception listing the expected
      // tokens.
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  final public void GroupName() throws ParseException {String nextName;
    nextName = jj_consume_token(IDENTIFIER).image;
                      // Only names of the form joint...Set change the current group, with the
                      // trailing 'Set' removed: 'jointArmSet' becomes 'jointArm'. Any other name
                      // leaves the previous group in effect.
                      if (nextName.startsWith("joint") && nextName.endsWith("Set")) {
                          nextName = nextName.substring(0,nextName.length()-3);
                          currentGroup = nextName;
                      }
                    
  }

  final public void GroupCommand() throws ParseException {
    jj_consume_token(GROUP);
    label_3:
    while (true) {
      GroupName();
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
      {
      case IDENTIFIER:
        ;
        break;
      default:
        jj_la1[3] = jj_gen;
        break label_3;
      }
    }
            // Registers whichever group is current after all names are read, so a 'g' line with no
            // joint name re-registers the previous group.
            if (!groups.contains(currentGroup)) {
                groups.add(currentGroup);
                if (!vertexGroups.containsKey(currentGroup))
                    vertexGroups.put(currentGroup,new ArrayList());  // create group list for vertices
            }
          
  }

  final public void VertexCommand() throws ParseException {Point3f vPoint;
    jj_consume_token(VERTEX);
    vPoint = Point3();
                   // Scaling by 1.0 leaves the point unchanged; otherwise 0.01 turns (250, 0,
                   // -100) into (2.5, 0, -1).
                   if (staticFlag) {
                       vPoint.scale(1.0f);
                   } else {    
                       vPoint.scale(0.01f);
                   }
                   addVertex(vPoint);
                 
  }

  final public void VertexTextureCommand() throws ParseException {TexCoord2f vTexCoord2;
    jj_consume_token(VERTEXTEXTURE);
    vTexCoord2 = TexCoord2();
                       textureCoords.add(vTexCoord2);
                     
  }

  final public void VertexNormalCommand() throws ParseException {Vector3f vNormal;
    jj_consume_token(VERTEXNORMAL);
    vNormal = Vector3();
                     normals.add(vNormal);
                   
  }

  final public void MtlLibCommand() throws ParseException {String mtlLib;
    jj_consume_token(MTLLIB);
    mtlLib = jj_consume_token(FILENAME).image;
                     if (!mtlLibs.contains(mtlLib)) {
                         mtlLibs.add(mtlLib);
                     }
                   
  }

  final public void UseMtlCommand() throws ParseException {Token nextMtl;
    jj_consume_token(USEMTL);
    nextMtl = jj_consume_token(IDENTIFIER);
                      // Drops the identifier's last two characters, so 'metal01' is recorded as
                      // 'metal'; an identifier shorter than two characters throws
                      // StringIndexOutOfBoundsException.
                      currentMtl = nextMtl.image.substring(0,nextMtl.image.length()-2);
                      
                      if( !mtlsUsed.contains(currentMtl) ) {
                          mtlsUsed.add(currentMtl);
                      }
                    
  }

  final public void FaceInitCommand() throws ParseException {
    // The normal index is optional, so a corner written as v/t leaves ni at 0.
    ni = 0;
    jj_consume_token(FACE);
    vi = Int();
    jj_consume_token(SLASH);
    ti = Int();
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
    {
    case SLASH:
      jj_consume_token(SLASH);
      ni = Int();
      break;
    default:
      jj_la1[4] = jj_gen;
      ;
    }
                    // The buffers still hold the previous face, so it is built before they are
                    // cleared for this one.
                    if (firstFace) {
                        firstFace=false;
                    } else {                        
                        BuildPolygonSpec();
                    }
                    
                    faceIndex = 0;
                    for (int i=0; i<v.length; i++) {
                        v[i]= -1;
                        t[i]= -1;
                        n[i]= -1;                        
                    }
                   
                    v[faceIndex] = vi;
                    t[faceIndex] = ti;
                    n[faceIndex] = ni;
                    // A usemtl placed between two faces therefore applies to the later face,
                    // because the earlier one captured its material when it began.
                    lastMaterial = currentMtl;
                    faceIndex++;
                  
   
  }

  /**
   * Appends one more corner at faceIndex; the slash and texture index are required, while the
   * second slash and the normal are optional.
   */
  final public void FaceContCommand() throws ParseException {
    ni = 0;
    vi = Int();
    jj_consume_token(SLASH);
    ti = Int();
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk)
    {
    case SLASH:
      jj_consume_token(SLASH);
      ni = Int();
      break;
    default:
      jj_la1[5] = jj_gen;
      ;
    }
                   v[faceIndex] = vi;
                   t[faceIndex] = ti;
                   n[faceIndex] = ni;
                   faceIndex++;
                   
  }

  final public Point3f Point3() throws ParseException {float x, y, z;
    x = Float();
    y = Float();
    z = Float();
    return new Point3f(x, y, z);
  }

  final public TexCoord2f TexCoord2() throws ParseException {float u, v;
    u = Float();
    v = Float();
    return new TexCoord2f(u, v);
  }

  final public Vector3f Vector3() throws ParseException {float i, j, k;
    i = Float();
    j = Float();
    k = Float();
    return new Vector3f(i, j, k);
  }

  final public int Int() throws ParseException {Token integer;
    integer = jj_consume_token(INTEGER_LITERAL);
     // The token already matched the integer pattern, but values beyond int range still fail
     // parseInt and are reported as a ParseException.
     try { return Integer.parseInt(integer.image); }
     catch( NumberFormatException exc ) { throw
new ParseException("Expected integer and found " + integer.image); }
  }

  final public float Float() throws ParseException {Token number;
    number = jj_consume_token(FLOATING_POINT_LITERAL);
     // A conversion failure is reported as a ParseException rather than a NumberFormatException.
     try { return Float.parseFloat(number.image); }
     catch( NumberFormatException exc ) { throw
new ParseException("Expected float and found " + number.image); }
  }

  public ObjParserTokenManager token_source;
  ASCII_CharStream jj_input_stream;
  public Token token, jj_nt;
  /**
   * Kind of the next token, or -1 once a token has been consumed and the kind must be fetched
   * again.
   */
  private int jj_ntk;
  /**
   * Counts consumed tokens; jj_la1 entries equal to it mark choice points that failed at the
   * current position.
   */
  private int jj_gen;
  final private int[] jj_la1 = new int[6];
  /**
   * For each choice point, a bitmask whose bit j means token kind j was acceptable there.
   */
  final private int[] jj_la1_0 = {0xfe0,0x4000,0xfe0,0x2000,0x1000,0x1000,};

  /**
   * jj_la1 entries start at -1 so that none equals jj_gen 0 and no choice point counts as failed
   * yet.
   */
  public ObjParser(InputStream stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ObjParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 6; i++) jj_la1[i] = -1;
  }

  /**
   * Resets only the token and lookahead state; the collected vertices, groups and polygons, the
   * face buffers and firstFace keep their contents.
   */
  public void ReInit(InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 6; i++) jj_la1[i] = -1;
  }

  public ObjParser(Reader stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ObjParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 6; i++) jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 6; i++) jj_la1[i] = -1;
  }

  /**
   * Uses a token manager supplied by the caller, so jj_input_stream stays null.
   */
  public ObjParser(ObjParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 6; i++) jj_la1[i] = -1;
  }

  public void ReInit(ObjParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 6; i++) jj_la1[i] = -1;
  }

  /**
   * Reads from the token manager only if lookahead has not already linked the next token. On a
   * kind mismatch the position is restored and the expected kind is kept in jj_kind for the error
   * message.
   */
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

  final public Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Looks index tokens ahead without consuming: 0 is the current token and 1 the next; fetched
   * tokens are linked so that later consumption reuses them.
   */
  final public Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Caches the next token's kind in jj_ntk and links a freshly read token so that it is not read
   * twice.
   */
  final private int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;

  /**
   * Collects the acceptable kinds from the mismatched expected kind plus every choice point whose
   * jj_la1 entry equals jj_gen, meaning it failed at the current token; 18 is the number of token
   * kinds in tokenImage.
   */
  final public ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[18];
    for (int i = 0; i < 18; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 6; i++) {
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

  /**
   * Tracing is not supported; both methods do nothing.
   */
  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
