package dali.graphics.data;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.Stripifier;

import dali.GDebug;
import dali.graphics.renderer.State;
import dali.graphics.settings.Rendering;
import dali.loaders.MaterialSpec;
import dali.loaders.PolygonSpec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Tuple2f;
import javax.vecmath.Vector3f;

/**
 * Holds the vertices, normals, texture coordinates and polygon
 * specifications of a model, and builds Java 3D geometry from them for
 * fixed and deformable polygons.
 */
public class Polygons {
    private ArrayList vertices;
    private ArrayList textureCoords;
    private ArrayList normals;

    private Point3f[] vertexArray;
    private TexCoord2f[] textureCoordArray;
    private Vector3f[] normalArray;

    private HashSet polygonSpecifications;
    protected Hashtable materialSpecs;

    private Rendering rendering = State.rendering;

    /* Data structures pertaining to fixed (i.e. nondeformable) polygons. */
    protected HashMap fixedPolySpecs;
    protected HashMap fixedPolyGeometries;

    /* Data structures for deformable polygons. */
    protected ArrayList deformablePolySpecs;

    /**
     * Takes the lists as given, without copying. The steps must run in this order: the arrays and
     * the fixed/deformable split both have to exist before the fixed geometries can be built from
     * them.
     */
    public Polygons(ArrayList vertices, ArrayList textureCoords,
            ArrayList normals, HashSet polygonSpecifications,
            Hashtable materialSpecs) {

        this.vertices = vertices;
        this.textureCoords = textureCoords;
        this.normals = normals;
        this.polygonSpecifications = polygonSpecifications;
        this.materialSpecs = materialSpecs;

        convertListsToArrays();
        categorizePolySpecs();
        buildFixedPolyGeometries();
    }

    /**
     * Splits the polygon specifications into fixed polygons (type 1),
     * grouped by primary joint and material, and deformable polygons
     * (type 4).  Other types are ignored.
     */
    protected void categorizePolySpecs() {
        // Both collections are rebuilt on every call. Because polygonSpecifications is a HashSet,
        // the order of specs within each group follows set iteration order, not load order.
        fixedPolySpecs = new HashMap();
        deformablePolySpecs = new ArrayList();
        Iterator iter = polygonSpecifications.iterator();
        while(iter.hasNext()) {
            PolygonSpec poly = (PolygonSpec) iter.next();
            // Types other than FIXED and DEFORMABLE are dropped here without notice. toString asserts
            // on them instead.
            switch(poly.getType()) {
                case PolygonSpec.FIXED:
                    storePolySpec(fixedPolySpecs, poly);
                    break;
                case PolygonSpec.DEFORMABLE:
                    deformablePolySpecs.add(poly);
                    break;
            }
        }
    }

    /**
     * Converts the lists of vertices, normals, and texture coordinates into
     * arrays that can be accessed and read more quickly.
     */
    private void convertListsToArrays() {
        // GDebug.Assert only reports the condition. A null list still fails at the toArray call
        // below.
        GDebug.Assert(vertices != null,
            "vertices must be a valid list of vertices.");
        GDebug.Assert(textureCoords != null,
            "textureCoords must be a valid list of texture coordinates.");
        GDebug.Assert(normals != null,
            "normals must be a valid list of normals.");

        /* Convert lists to arrays to speed up runtime lookups */
        Point3f[] type3f = new Point3f[1];
        TexCoord2f[] type2f = new TexCoord2f[1];
        Vector3f[] typeNormals = new Vector3f[1];

        // toArray fills the one-element type array when the list fits. An empty list therefore
        // yields an array of length 1 holding null, not an empty array.
        vertexArray = (Point3f[]) vertices.toArray(type3f);
        textureCoordArray = (TexCoord2f[]) textureCoords.toArray(type2f);
        normalArray = (Vector3f[]) normals.toArray(typeNormals);
    }

    /**
     * Stores a PolygonSpec in a HashMap, based on the hash key for its
     * primary joint binding and material.  This is the preferred way of
     * storing PolygonSpecs in order to easily group them for geometry
     * creation.
     * @param map The HashMap to store the PolygonSpec in.
     * @param poly The PolygonSpec to store.
     */
    protected void storePolySpec(HashMap map, PolygonSpec poly) {
        // The key depends on the primary joint at the time of the call. A spec whose primary joint
        // changes afterwards stays filed under its old key.
        String key = getHashKey(poly.getPrimaryJoint(), poly.getMaterial());
        Vector polySpecList = (Vector) map.get(key);
        // Each key gets one Vector, so polygons sharing a joint and material end up in a single
        // geometry, in the order they were added.
        if(polySpecList == null) {
            polySpecList = new Vector();
            map.put(key, polySpecList);
        }
        polySpecList.add(poly);
    }

    /**
     * Given a joint name and material name, this method searches for and
     * stores a Geometry object for the specified name in the internal
     * lookup table.
     * @param jointName The primary joint binding for the created geometry.
     * @param materialName The material for the created geometry.
     * @param geometry The Geometry to store.
     */
    protected void storeFixedPolyGeometry(String jointName,
            String materialName, Geometry geometry) {
        // The table has two levels: joint name to material name to Geometry. A second geometry for
        // the same pair replaces the first.
        HashMap materialMap = (HashMap) fixedPolyGeometries.get(jointName);
        if(materialMap == null) {
            materialMap = new HashMap();
            fixedPolyGeometries.put(jointName, materialMap);
        }
        materialMap.put(materialName, geometry);
    }

    /**
     * Constructs an internal lookup table used to store geometry objects
     * corresponding to nondeformable polygons.  The geometries are returned
     * by calling getFixedPolyGeometries().  The table is keyed by the
     * primary joint binding name, and each entry is a HashMap keyed by the
     * material name of the polygons.  This produces a structure that is
     * correctly sorted with respect to the Peabody bodies and material
     * special effect rendering.  The values for the inner lookup tables
     * are TriangleArray objects with vertices, normals, and texture
     * coordinates or colors.
     */
    protected void buildFixedPolyGeometries() {
        // Rebuilt from scratch, so this relies on categorizePolySpecs having filled fixedPolySpecs
        // first.
        fixedPolyGeometries = new HashMap();
        Iterator iter = fixedPolySpecs.keySet().iterator();
        while(iter.hasNext()) {
            String key = (String) iter.next();
            // Splitting the key only round-trips if the joint name contains no '/'; the material
            // name may contain one.
            String jointName = getJointNameFromHashKey(key);
            String materialName = getMaterialNameFromHashKey(key);
            TriangleArray triangleArray = buildTriangleArray(
                (Vector) fixedPolySpecs.get(key));
            // Capabilities have to be set before the geometry becomes live, so the flag is applied
            // here as each array is built.
            triangleArray.setCapability(Geometry.ALLOW_INTERSECT);
            storeFixedPolyGeometry(jointName, materialName, triangleArray);
        }
    }

    /**
     * Constructs a TriangleArray to represent the supplied set of polygons,
     * referencing the internal data structures of this Polygons object.
     * Note that the primary vertex of each polygon becomes the first vertex
     * in each inner triangle.
     * @param polygons The set of polygons the TriangleArray will represent.
     * @return A TriangleArray representing the supplied set of polygons.
     */
    private TriangleArray buildTriangleArray(Vector polygons) {
        /* Count how many vertices we need in the array */
        int totalVertices = 0;
        // A fan over an n-vertex polygon gives n - 2 triangles, so 3 * (n - 2) vertices. For
        // example, a quad needs 6 and a pentagon 9. Every spec must have at least 3 vertices, or
        // the count goes wrong.
        for(int i = 0; i < polygons.size(); i++) {
            totalVertices += 3 * (((PolygonSpec) polygons.elementAt(i)).
                size() - 2);
        }
        // The vertex format is fixed when the array is constructed. It must match the
        // TEXTURES test in initTriangleArrayVertex, which picks texture coordinates or
        // colors. Fixed geometry never uses BY_REFERENCE, so it is always filled by copy.
        int mask = GeometryArray.COORDINATES | GeometryArray.NORMALS;
        if(rendering.switchState(Rendering.TEXTURES))
            mask = mask | GeometryArray.TEXTURE_COORDINATE_2;
            else mask = mask | GeometryArray.COLOR_3;
        TriangleArray triangles = new TriangleArray(totalVertices, mask);

        /* Add each polygon to our array */
        int v = 0;
        // v runs over consecutive triples, ending at totalVertices exactly.
        for(int i = 0; i < polygons.size(); i++) {
            PolygonSpec poly = (PolygonSpec) polygons.elementAt(i);
            // Fanning from vertex 0 triangulates correctly only when every triangle from vertex 0
            // stays inside the polygon, as it does for convex polygons. For a quad this gives
            // (0,1,2) and (0,2,3).
            for(int j = 2; j < poly.size(); j++) {
                /* Fan out from the primary vertex */
                initTriangleArrayVertex(triangles, v++, poly, 0);
                initTriangleArrayVertex(triangles, v++, poly, j - 1);
                initTriangleArrayVertex(triangles, v++, poly, j);
            }
        }
        return triangles;
    }

    /**
     * Sets the corresponding entry in a TriangleArray object to represent
     * a vertex in a polygon.  The entry can either be set to a new value
     * (if the geometry was defined in the by-copy mode) or the data
     * previously stored in the geometry can updated (in the by-reference
     * mode).
     * @param triangles The TriangleArray to initialize the vertex in.
     * @param entry The entry number to initialize in the TriangleArray.
     * @param poly The PolygonSpec representing the polygon that the
     * vertex belongs to.
     * @param vertex The vertex in the polygon to set (numbered from
     * 0 to PolygonSpec.size() - 1).
     */
    protected void initTriangleArrayVertex(TriangleArray triangles,
            int entry, PolygonSpec poly, int vertex) {
        /* Determine if we are in by-copy or by-reference mode. */
        boolean byRef = (triangles.getVertexFormat() &
            GeometryArray.BY_REFERENCE) != 0;

        /* Set coordinates */
        int index = poly.getVertexIndex(vertex);
        // In by-reference mode the arrays must already hold a non-null object at every entry,
        // because values are copied into them with set() rather than stored.
        if(byRef) ((Point3f) triangles.getCoordRef3f()[entry]).
            set(vertexArray[index]);
        else triangles.setCoordinate(entry, vertexArray[index]);

        /* Set normals */
        index = poly.getNormalIndex(vertex);
        if(byRef) ((Vector3f) triangles.getNormalRef3f()[entry]).
            set(normalArray[index]);
        else triangles.setNormal(entry, normalArray[index]);

        /* Set texture coordinates, or a color sampled from the texture */
        index = poly.getTextureCoordIndex(vertex);
        // Without textures, each vertex gets the texel color found at its texture coordinate, so
        // the model keeps a rough coloring.
        if(rendering.switchState(Rendering.TEXTURES)) {
            if(byRef) ((TexCoord2f) triangles.getTexCoordRef2f(0)[entry]).
                set(textureCoordArray[index]);
            else triangles.setTextureCoordinate(0, entry,
                textureCoordArray[index]);
        }
        else {
            // A material missing from materialSpecs, or one without a texture or image, surfaces
            // as the NullPointerException caught below.
            MaterialSpec material =
                (MaterialSpec) materialSpecs.get(poly.getMaterial());
            Color3f color;
            try {
                Texture texture = material.getTexture();
                ImageComponent2D image =
                    (ImageComponent2D) texture.getImage(0);
                BufferedImage bufferedImage = image.getImage();
                Tuple2f texCoord = textureCoordArray[index];

                /* Wrap the texture coordinates into the unit square */
                float u = texCoord.x - (int) texCoord.x;
                // The int cast truncates toward zero, so negative values need the +1. For example,
                // 2.3 wraps to 0.3 and -0.25 to 0.75, leaving u and w in [0, 1).
                if(u < 0.0F) u += 1.0F;
                float w = texCoord.y - (int) texCoord.y;
                if(w < 0.0F) w += 1.0F;
                // Flips the row for images stored top-down. A w of 0 is left alone, because 1 - 0
                // would address row getHeight(), one past the last row.
                if(!image.isYUp() && w != 0.0F)
                    w = 1.0F - w;
                if(u < 0.0F || u > 1.0F)
                    System.out.println("Warning:  X Coord " + u +
                        " Out Of Range.");
                if(w < 0.0F || w > 1.0F)
                    System.out.println("Warning:  Y Coord " + w +
                        " Out Of Range.");

                // Pixels are picked by truncating u and w scaled by the texture's width and
                // height. For example, u = 0.5 on a 64-wide texture reads column 32.
                int rgb = bufferedImage.getRGB((int) (u * texture.getWidth()),
                    (int) (w * texture.getHeight()));
                color = new Color3f(new Color(rgb));
            }
            catch(NullPointerException e) {
                System.out.println("Warning:  Couldn't find material '" +
                    poly.getMaterial() + "'.");
                // Red marks vertices whose color could not be sampled.
                color = new Color3f(1.0F, 0.0F, 0.0F);
                e.printStackTrace(System.out);
            }
            catch(Exception e) {
                // Any other failure, such as a pixel outside the image or an image of another
                // class, also falls back to red instead of stopping the build.
                System.out.println("An exception occurred:");
                e.printStackTrace(System.out);
                System.out.println("Choosing default color.");
                color = new Color3f(1.0F, 0.0F, 0.0F);
            }
            // By-reference arrays are filled in place, matching the coordinate and normal handling
            // above.
            if(byRef) ((Color3f) triangles.getColorRef3f()[entry]).set(color);
            else triangles.setColor(entry, color);
        }
    }

    /**
     * Returns the live internal table, keyed by joint name and then by material name.
     */
    public HashMap getFixedPolyGeometries() {
        return fixedPolyGeometries;
    }

    /**
     * Constructs and returns a HashMap whose keys are joint-name/material-name
     * pairs that are used in linking DeformableGeometry objects to their
     * primary joint and whose values are DeformableGeometry objects
     * containing deformable geometries for the polygons.
     * @param entity The DynamicEntity the geometries are built for.
     * @return A HashMap of joint-name/material-name keys and
     * DeformableGeometry values.
     */
    public HashMap buildDeformableGeometries(DynamicEntity entity) {
        /* Place deformable polygons in appropriate deformable multi-geoms */
        HashMap polyGroups = assignDeformablePolyJoints(entity);

        /* Construct the geometries */
        HashMap geometries = new HashMap();
        // One DeformableGeometry is built for each joint/material group.
        Iterator iter = polyGroups.keySet().iterator();
        while(iter.hasNext()) {
            String key = (String) iter.next();
            String jointName = getJointNameFromHashKey(key);
            String materialName = getMaterialNameFromHashKey(key);
            // The vertex setup inside reads the primary joints written by
            // assignDeformablePolyJoints, so the grouping must come first.
            DeformableGeometry temp = buildDeformableGeometry(
                (Vector) polyGroups.get(key), entity);
            temp.getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
            // Rebuilding the key from its parts gives the same string as the group key.
            geometries.put(getHashKey(jointName, materialName), temp);
        }
        return geometries;
    }

    /**
     * Creates a HashMap with keys referring to primary joint names and
     * values being Vectors containing PolygonSpecs.  This is a step in the
     * process of constructing geometry for deformable objects.  The
     * deformable PolygonSpecs are assigned the common ancestor joint of
     * their bindings as primary joint and are keyed by primary joint and
     * material name.
     * @param entity The DynamicEntity that provides a reference for
     * determining primary joint bindings.
     * @return A HashMap keyed by primary joint and material name and
     * containing Vector values consisting of polygons bound to the primary
     * joint, represented in PolygonSpec format.
     */
    protected HashMap assignDeformablePolyJoints(DynamicEntity entity) {
        HashMap polyGroups = new HashMap();
        Iterator iter = deformablePolySpecs.iterator();
        while(iter.hasNext()) {
            PolygonSpec spec = (PolygonSpec) iter.next();
            // Overwrites the primary joint on the shared PolygonSpec objects. A later call for
            // another entity replaces it, and so does toString's view of them.
            String primaryJoint = entity.getCommonAncestorJoint(
                spec.getAllBindings());
            // The primary joint must be set before storing, because storePolySpec builds the key
            // from it.
            spec.setPrimaryJoint(primaryJoint);
            storePolySpec(polyGroups, spec);
        }

        return polyGroups;
    }

    /**
     * Sorts a list of polygons according to the number of vertices each
     * has (3 vertices means a triangle, 4 vertices means a quad, and
     * anything else means a polygon).  The polygons of each size are
     * appended to the three additional lists passed in.
     * @param source A Vector containing PolygonSpecs to sort.
     * @param triangles A List to store triangles retrieved from the source.
     * @param quads A List to store quads retrieved from the source.
     * @param polys A List to store the remaining polygons.
     */
    protected void sortPolySpecsBySize(Vector source, ArrayList triangles,
            ArrayList quads, ArrayList polys) {
        // Appends to the supplied lists without clearing them.
        Iterator iter = source.iterator();
        while(iter.hasNext()) {
            PolygonSpec temp = (PolygonSpec) iter.next();
            switch(temp.size()) {
                case 3: triangles.add(temp); break;
                case 4: quads.add(temp); break;
                // Sizes below 3 also land in polys.
                default: polys.add(temp);
            }
        }

        /* Diagnostic info */
        System.out.println("Sorted " + source.size() + " polygons:");
        System.out.println("  - " + triangles.size() + " triangles.");
        System.out.println("  - " + quads.size() + " quads.");
        System.out.println("  - " + polys.size() + " polygons.");
    }

    /**
     * Builds the lookup key for a joint name and material name.
     */
    public String getHashKey(String jointName, String materialName) {
        // Keys are joint + "/" + material; for example, joint "arm" and material "skin" give
        // "arm/skin". A null name becomes the text "null" through string concatenation.
        return jointName + "/" + materialName;
    }

    /**
     * Returns the joint name part of a key built by getHashKey.
     */
    public String getJointNameFromHashKey(String hashKey) {
        // Splits at the first '/', so the joint part must not contain one. A key without '/' makes
        // indexOf return -1 and substring throw.
        return hashKey.substring(0, hashKey.indexOf('/'));
    }

    /**
     * Returns the material name part of a key built by getHashKey.
     */
    public String getMaterialNameFromHashKey(String hashKey) {
        // Everything after the first '/'. For example, "arm/red/skin" gives "red/skin".
        return hashKey.substring(hashKey.indexOf('/') + 1);
    }

    /**
     * Constructs a DeformableGeometry object that encapsulates a Geometry
     * object and a deformableGeometryUpdater for changing the Geometry when
     * the underlying structure changes. Sets the capabilities of the
     * Geometry object to provide reading and updating of the its data.
     * Requires an array of polygons that this Geometry will contain.
     */
    private DeformableGeometry buildDeformableGeometry(Vector polygons,
            DynamicEntity entity) {
        /* Count how many vertices we need in the array */
        int totalVertices = 0;
        for(int i = 0; i < polygons.size(); i++) {
            totalVertices += 3 * (((PolygonSpec) polygons.elementAt(i)).
                size() - 2);
        }

        /* Construct the geometry */
        int mask = GeometryArray.COORDINATES | GeometryArray.NORMALS;
        // The format flags must be complete before construction. The same DEFORMABLES_BY_REFERENCE
        // test decides below how the arrays are filled.
        if(rendering.switchState(Rendering.DEFORMABLES_BY_REFERENCE))
            mask = mask | GeometryArray.BY_REFERENCE;
        if(rendering.switchState(Rendering.TEXTURES))
            mask = mask | GeometryArray.TEXTURE_COORDINATE_2;
        else mask = mask | GeometryArray.COLOR_3;
        TriangleArray triangles = new TriangleArray(totalVertices, mask);
        triangles.setCapability(Geometry.ALLOW_INTERSECT);

        /* Initialize geometry in either by-reference mode or by-copy mode */
        if(rendering.switchState(Rendering.DEFORMABLES_BY_REFERENCE)) {
            // Pre-fills every by-reference array with fresh objects, because
            // initTriangleArrayVertex writes into the existing entries with set().
            triangles.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
            Point3f[] temp3fs = new Point3f[totalVertices];
            Vector3f[] tempNormals = new Vector3f[totalVertices];
            for(int i=0; i<totalVertices; i++) {
                temp3fs[i] = new Point3f();
                tempNormals[i] = new Vector3f();
            }
            triangles.setCoordRef3f(temp3fs);
            triangles.setNormalRef3f(tempNormals);
            // Only the array matching the texture/color choice in the mask is attached.
            if(rendering.switchState(Rendering.TEXTURES)) {
                TexCoord2f[] texCoords = new TexCoord2f[totalVertices];
                for(int i=0; i<totalVertices; i++) texCoords[i] =
                    new TexCoord2f();
                triangles.setTexCoordRef2f(0, texCoords);
            }
            else {
                Color3f[] colors = new Color3f[totalVertices];
                for(int i=0; i<totalVertices; i++) colors[i] = new Color3f();
                triangles.setColorRef3f(colors);
            }
        }
        else {
            triangles.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
        }

        /* Add each polygon to our array */
        int v = 0;
        // Collects one DeformableVertex per triangle-array entry that needs updating. Each records
        // its entry index, so updates write back to the same slot.
        ArrayList deformables = new ArrayList();
        for(int i = 0; i < polygons.size(); i++) {
            PolygonSpec poly =  (PolygonSpec) polygons.elementAt(i);
            for(int j = 2; j < poly.size(); j++) {
                /* Fan out from the primary vertex */
                initDeformableTriangleArrayVertex(triangles, v++, poly, 0,
                    deformables);
                initDeformableTriangleArrayVertex(triangles, v++, poly, j - 1,
                    deformables);
                initDeformableTriangleArrayVertex(triangles, v++, poly, j,
                    deformables);
            }
        }
        // Attached after every entry has been filled, so the updater starts from the complete
        // initial geometry.
        ArrayList temp = DeformableVertex.optimizeDeformableVertices(
            deformables);
        DeformableGeometry result = new DeformableGeometry(triangles,
            entity.getDeformableGeometryUpdater());
        result.setDeformableVertexList(temp);
        return result;
    }

    /**
     * Sets the corresponding entry in a TriangleArray object to represent
     * a vertex in a polygon, using the deformation information to determine
     * the vertex's position in relation to it's bound primary joints.
     * The entry can either be set to a new value
     * (if the geometry was defined in the by-copy mode) or the data
     * previously stored in the geometry can updated (in the by-reference
     * mode).
     * @param triangles The TriangleArray to initialize the vertex in.
     * @param entry The entry number to initialize in the TriangleArray.
     * @param poly The PolygonSpec representing the polygon that the
     * vertex belongs to.
     * @param vertex The vertex in the polygon to set (numbered from
     * 0 to PolygonSpec.size() - 1).
     * @param deformableVertices A list of vertices to represent the
     * vertex's position in terms of relative offset of its bound
     * primary joints.  The addition of DeformableVertices from the
     * list to the TriangleArray structure must correspond to updates
     * done to the TriangleArray during deformable renderings.
     */
    protected void initDeformableTriangleArrayVertex(TriangleArray triangles,
            int entry, PolygonSpec poly, int vertex, ArrayList deformableVertices) {
        /* Initialize triangle reference */
        initTriangleArrayVertex(triangles, entry, poly, vertex);

        /* Construct a deformable vertex to keep track of the vertex's rest
         * position (this is only needed if the vertex is bound to joints
         * other than its primary binding), and add it to the structure so
         * that it may be updated during deformable rendering.
         */
        if(!poly.getBinding(vertex).equals(poly.getPrimaryJoint())) {
            // A weight of 1.0 ties the vertex wholly to its single binding. Vertices bound to the
            // primary joint get no DeformableVertex and keep their initial position. The binding
            // must be non-null, or equals throws.
            float weight = 1.0F;
            Point3f pos = vertexArray[poly.getVertexIndex(vertex)];
            deformableVertices.add(new DeformableVertex(entry, pos,
                poly.getBinding(vertex),poly.getPrimaryJoint(), weight));
        }
    }

    /**
     * Counts by type from the full specification set, including polygons categorizePolySpecs
     * ignored.
     */
    public String toString() {
        String result = "Polygons:\n";
        result += " - " + polygonSpecifications.size() +
            " total polygon specifications.\n";

        /*
         * Produce a statistical/broken-down report from the retained
         * PolygonSpecs.
         */
        int fixedPolyCount = 0;
        int fixedPolyTriangleCount = 0;
        int deformablePolyCount = 0;
        int deformablePolyTriangleCount = 0;
        Iterator iter = polygonSpecifications.iterator();
        while(iter.hasNext()) {
            PolygonSpec p = (PolygonSpec) iter.next();
            switch(p.getType()) {
                case PolygonSpec.FIXED:
                    fixedPolyCount++;
                    // Each n-vertex polygon contributes n - 2 triangles, the same count as the
                    // fans built above; for example, 2 for a quad.
                    fixedPolyTriangleCount += p.size() - 2;
                    break;
                case PolygonSpec.DEFORMABLE:
                    deformablePolyCount++;
                    deformablePolyTriangleCount += p.size() - 2;
                    break;
                default:
                    GDebug.Assert(false, "Unrecognized polygon type!");
            }
        }
        result += " - " + fixedPolyCount + " fixed polygons (" +
            fixedPolyTriangleCount + " triangles)\n";
        result += " - " + deformablePolyCount + " deformable polygons (" +
            deformablePolyTriangleCount + " triangles)\n";
        result += " - Total triangles:  " + (fixedPolyTriangleCount +
            deformablePolyTriangleCount);
        return result;
    }

    /**
     * Returns the supplied list of polygons inside a GeometryInfo
     * object, stripified for optimal performance.
     * @param polySpecs The polygons to stripify.
     * @return A GeometryInfo object that contains the polygons
     * in stripified format.
     */
    protected GeometryInfo makeGeometryInfo(List polySpecs) {
        /* Create data for GeometryInfo object */
        int[] stripCounts = new int[polySpecs.size()];

        /*
         * First Pass:  find total number of indices
         */
        int i = 0;
        int indices = 0;
        // The first pass sizes the index arrays. For example, a triangle plus a quad give
        // stripCounts {3, 4} and 7 indices.
        for(Iterator iter = polySpecs.iterator(); iter.hasNext(); ) {
            PolygonSpec temp = (PolygonSpec) iter.next();
            stripCounts[i] = temp.size();
            indices += temp.size();
            i++;
        }
        int[] coordIndices = new int[indices];
        int[] normalIndices = new int[indices];
        int[] texCoordIndices = new int[indices];

        /*
         * Second pass:  assign the values
         */
        int index = 0;
        // The second pass flattens the indices in the same polygon order the strip counts were
        // recorded in, so each count lines up with its run of indices.
        for(Iterator iter = polySpecs.iterator(); iter.hasNext(); ){
            PolygonSpec temp = (PolygonSpec) iter.next();
            for(i = 0; i < temp.size(); i++) {
                coordIndices[index] = temp.getVertexIndex(i);
                normalIndices[index] = temp.getNormalIndex(i);
                texCoordIndices[index] = temp.getTextureCoordIndex(i);
                index++;
            }
        }

        /* Debugging info */
        System.out.println("This polygon-spec list contains:");
        System.out.println(" - " + polySpecs.size() + " polygons");
        System.out.println(" - " + coordIndices.length +
            " polygon vertices");

        /* Create the GeometryInfo object */
        GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        // The full shared arrays are passed in. The index arrays select which entries each polygon
        // uses.
        gi.setCoordinates(vertexArray);
        gi.setNormals(normalArray);
        // GeometryInfo takes Point2f texture coordinates, so each TexCoord2f is copied over.
        Point2f[] texCoords = new Point2f[textureCoordArray.length];
        for(i = 0; i < textureCoordArray.length; i++)
            texCoords[i] = new Point2f(textureCoordArray[i]);
        gi.setTextureCoordinates(texCoords);
        gi.setStripCounts(stripCounts);
        gi.setCoordinateIndices(coordIndices);
        gi.setNormalIndices(normalIndices);
        gi.setTextureCoordinateIndices(texCoordIndices);

        /* Stripify geometry */
        System.out.print("Stripifying polygons...");
        Stripifier st = new Stripifier();
        // Stripifying rewrites the GeometryInfo in place, so the indices read afterwards are the
        // stripified ones.
        st.stripify(gi);
        System.out.println("  Done.");
        System.out.println("Total number of triangles = " +
            gi.getCoordinateIndices().length / 3);
        System.out.println();

        /* Return result */
        return gi;
    }
}
/* end of Polygons */
