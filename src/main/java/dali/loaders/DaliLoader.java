package dali.loaders;

import dali.graphics.data.Shapes;
import dali.graphics.data.UncompressedShapes;
import dali.physics.JointAndBone;
import dali.physics.JointAndBoneMap;
import dali.physics.Peabody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.vecmath.Color3f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import soba.media.MediaLoader;

/**
 * Loads an entity from the media folders: its obj model with the materials of its mtl
 * libraries, and for a fish also the pzm and skl files its Peabody is built from.
 */
public class DaliLoader {
    private UncompressedShapes shapes;
    private Peabody peabody;

    public DaliLoader() {
    }

    /**
     * Loads the fish <i>name</i> from the media folders under <i>mediaPath</i>:
     * objs/[variant-]name[-res].obj, pzms/name.pzm and skls/name[-res].skl.
     * <i>variant</i> and <i>res</i> may be null.
     */
    public void load(String name, String variant, String res, String mediaPath,
                     float strengthMultiplier)
        throws FileNotFoundException, UnsupportedEncodingException, ParseException {
        String root = mediaPath + "/";
        String suffix = (res != null) ? "-" + res : "";
        String objName = ((variant != null) ? variant + "-" : "") + name + suffix;

        PzmLoader pzm = new PzmLoader(new FileInputStream(root + "pzms/" + name + ".pzm"));
        SklLoader skl = new SklLoader(new FileInputStream(root + "skls/" + name + suffix + ".skl"),
                                      pzm, strengthMultiplier);
        peabody = skl.getPeabody();
        Vector3f rootTranslation = new Vector3f();
        skl.getInitialTranslation(rootTranslation);

        ObjParser parser = new ObjParser(new FileInputStream(root + "objs/" + objName + ".obj"));
        parser.CompilationUnit();
        shapes = new UncompressedShapes(name, variant, loadMaterials(parser, root),
                                        parser.getPolygons(), toJointFrames(parser, rootTranslation),
                                        parser.getTextureCoordinates(), parser.getNormals());
    }

    /**
     * Loads the scenery <i>name</i> from objs/<i>dir</i>/name.obj under the media root ("" or
     * "." for objs/ itself). Its coordinates are taken unscaled, and it has no Peabody.
     */
    public void loadStatic(String name, String dir)
        throws FileNotFoundException, UnsupportedEncodingException, ParseException {
        String root = MediaLoader.getMediaRootDir();
        File obj = new File(root + "objs/" + dir, name + ".obj");
        ObjParser parser = new ObjParser(new FileInputStream(obj));
        parser.staticFlag = true;
        parser.CompilationUnit();
        peabody = null;
        shapes = new UncompressedShapes(name, loadMaterials(parser, root),
                                        parser.getPolygons(), parser.getVertices(),
                                        parser.getTextureCoordinates(), parser.getNormals());
    }

    /**
     * Returns the parser's vertices moved from the model frame, in which the skl places the
     * joints, into the rest frame of the joint each vertex is bound to: BoneShape draws a
     * joint's polygons in its frame, and DeformableVertex moves a vertex out of the frame of
     * its bound joint. The normals are left as they are.
     */
    private ArrayList toJointFrames(ObjParser parser, Vector3f rootTranslation)
        throws ParseException {
        final Hashtable frames = new Hashtable();
        Matrix3f identity = new Matrix3f();
        identity.setIdentity();
        // Frames relative to the root joint, as the nested BoneShapes place them.
        peabody.getRoot().mapTree(new Vector3f(), identity, new JointAndBoneMap() {
                public Object map(JointAndBone jab, Vector3f position, Matrix3f orientation,
                                  Object ignore) {
                    Matrix4f toJoint = new Matrix4f(orientation, position, 1.0f);
                    toJoint.invert();
                    frames.put(jab.getJointName(), toJoint);
                    return null;
                }

                public Object total(Object a, Object b) { return null; }}, null);
        Hashtable groups = parser.getGroupsOfVertices();
        for (Enumeration e = groups.keys(); e.hasMoreElements(); ) {
            String group = (String) e.nextElement();
            if (!((ArrayList) groups.get(group)).isEmpty() && !frames.containsKey(group)) {
                throw new ParseException("Group " + group + " is no joint of the skeleton.");
            }
        }
        ArrayList vertices = new ArrayList();
        for (Iterator i = parser.getVertices().iterator(); i.hasNext(); ) {
            Point3f v = (Point3f) i.next();
            Point3f p = new Point3f(v);
            p.sub(rootTranslation);
            ((Matrix4f) frames.get(parser.getVertexToJoint().get(v))).transform(p);
            vertices.add(p);
        }
        return vertices;
    }

    public Serializable getShapesForStorage() {
        return shapes;
    }

    public Shapes getShapesForRendering() {
        return shapes.getShapesForRendering();
    }

    public Peabody getPeabody() {
        return peabody;
    }

    /**
     * Reads the parser's mtl libraries from the mtls/ folder under <i>root</i> and returns the
     * materials the obj uses that a library defines, keyed by name. A library material is named
     * like usemtl names are: without its last two characters ("redSG" is "red").
     */
    private Hashtable loadMaterials(ObjParser parser, String root)
        throws FileNotFoundException, ParseException {
        Hashtable defined = new Hashtable();
        for (Iterator i = parser.getMaterialLibraries().iterator(); i.hasNext(); ) {
            String lib = (String) i.next();
            try {
                BufferedReader in = new BufferedReader(new FileReader(root + "mtls/" + lib));
                try {
                MaterialSpec ms = null;
                for (String line; (line = in.readLine()) != null; ) {
                    StringTokenizer st = new StringTokenizer(line);
                    if (!st.hasMoreTokens()) continue;
                    String key = st.nextToken();
                    if (key.equals("newmtl")) {
                        ms = new MaterialSpec();
                        String n = st.nextToken();
                        ms.name = n.substring(0, n.length() - 2);
                        defined.put(ms.name, ms);
                    } else if (ms == null || key.startsWith("#")) {
                        continue;
                    } else if (key.equals("Ka")) {
                        ms.Ka = readColor(st);
                    } else if (key.equals("Kd")) {
                        ms.Kd = readColor(st);
                    } else if (key.equals("Ks")) {
                        ms.Ks = readColor(st);
                    } else if (key.equals("Ns")) {
                        ms.Ns = Float.parseFloat(st.nextToken());
                    } else if (key.equals("map_Kd")) {
                        ms.textureName = st.nextToken();
                    }
                }
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw new ParseException(lib + ": " + e.getMessage());
            }
        }
        Hashtable materials = new Hashtable();
        for (Iterator i = parser.getMaterials().iterator(); i.hasNext(); ) {
            String m = (String) i.next();
            if (defined.containsKey(m)) {
                materials.put(m, defined.get(m));
            }
        }
        return materials;
    }

    private static Color3f readColor(StringTokenizer st) {
        return new Color3f(Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()),
                           Float.parseFloat(st.nextToken()));
    }
}
