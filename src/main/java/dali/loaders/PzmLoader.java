/*
 * Parses an OBJ stream with ObjParser, then groups the parsed polygons by primary joint, so each
 * joint name keys a PrismSpec holding up to six four-vertex faces. getPrism later turns one such
 * group into a dali.physics.Prism. makePrism takes the face whose centroid is nearest the given
 * center as the back and the face most nearly parallel to it as the front, then measures both in
 * the axes given by orientation. Vertex positions come from the parser's vertex list through each
 * polygon's 0-based indices, so the parser is kept after construction for that lookup.
 */
package dali.loaders;

import dali.GDebug;
import dali.vecmath.VectorMath;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * The PzmLoader is used to extract physics-related information from .obj files.
 * Polygons whose vertices are all bound to the same joint are grouped by that
 * joint into prisms.
 */
public class PzmLoader {
    private static final float EPSILON = 0.0001f;
    
    /**
     * Maps each primary joint name to the PrismSpec that collects that joint's polygons.
     */
    public Hashtable prisms;
    public ObjParser parser;

    public PzmLoader(InputStream i) throws ParseException {
        parser = new ObjParser(i);        
        // Runs the parse; getPolygons and getVertices are read only after it.
        parser.CompilationUnit();
        
        prisms = new Hashtable();
        HashSet polys = parser.getPolygons();
        Iterator itr = polys.iterator();
        
        while (itr.hasNext()) {
            PolygonSpec poly = (PolygonSpec) itr.next();
            // Polygons are grouped by this name; a FIXED polygon carries the joint that all its
            // vertices share.
            String primaryJoint = poly.getPrimaryJoint();
            GDebug.Assert(primaryJoint != null,
                        "Prism doesn't have primary joint - this means that" +
                            " the vertices of the prism were not all bound to" +
                            " the same joint.");
            // The first polygon for a joint creates its PrismSpec; addPolygon then throws
            // ParseException for a face without exactly 4 vertices or for a seventh face, aborting
            // the whole load.
            if (!prisms.containsKey(primaryJoint)) {
                prisms.put(primaryJoint, new PrismSpec(primaryJoint));
            }
            ( (PrismSpec) prisms.get(primaryJoint) ).addPolygon(poly);
        }
    }
    
    public dali.physics.Prism getPrism(String name,
                                       Vector3f center,
                                       Matrix3f orientation,
                                       float coR)
        throws ParseException {
        PrismSpec spec = (PrismSpec) prisms.get(name);
        // An unknown name yields null rather than an exception; a known one still fails in
        // makePrism unless it has exactly six faces.
        if (spec == null) {
            return null;
        }
        return makePrism(spec, center, orientation, coR);
    }
    
    protected dali.physics.Prism
        makePrism(PrismSpec spec,
                  Vector3f center,
                  Matrix3f orientation,
                  float coR)
        throws ParseException {
        PolygonSpec front = null;
        PolygonSpec back = null;
        
        // The later loops read corners 0 to 3 of each face, which addPolygon's 4-vertex check
        // guarantees.
        if (spec.polygons.size() != 6) {
            throw new ParseException("Prism " + spec.name + " must contain"
                + " 6 facets.");
        }
        
        float prevDistance = Float.POSITIVE_INFINITY;
        Enumeration e = spec.polygons.elements();
        while (e.hasMoreElements()) {
            PolygonSpec poly = (PolygonSpec) e.nextElement();
            Vector3f center_pnt = new Vector3f();
            // The centroid is the mean of the four corners; corners (0,0,0), (2,0,0), (2,2,0),
            // (0,2,0) give (1,1,0).
            for (int ind=0; ind<4; ind++) {
                center_pnt.add(getPoint(poly,ind));
            }
            center_pnt.scale(0.25f);
            Vector3f center_vec = new Vector3f();
            center_vec.set(center_pnt);
                                              //Which facet lies closest to the
            center_vec.sub(center);           //center of mass of the prism
            // The strict comparison keeps the earliest face in insertion order when two are
            // equally close.
            if (center_vec.length() < prevDistance) {
                back = poly;
                prevDistance = center_vec.length();
            }
        }

        Vector3f back_normal = new Vector3f();
        getNormal(back_normal,back);
        
        Vector3f front_normal = new Vector3f();
        front_normal.negate(back_normal);
                                              //The front is the face whose
                                              //normal deviates least from the
                                              //back's normal or its negation
        prevDistance = Float.POSITIVE_INFINITY;
        e = spec.polygons.elements();
        while (e.hasMoreElements()) {
            PolygonSpec poly = (PolygonSpec) e.nextElement();
            if (poly == back) continue;
            
            Vector3f poly_normal = new Vector3f();
            getNormal(poly_normal,poly);
            
            // Vector3f.angle returns radians in [0, pi], and the angles to a vector and to its
            // negation sum to pi, so the minimum is at most pi/2: near 0 for the opposite face and
            // near pi/2 for the four side faces.
            float angle1 = Math.abs(poly_normal.angle(back_normal));
            float angle2 = Math.abs(poly_normal.angle(front_normal));
            float cosine = Math.min(angle1,angle2);

            if (cosine < prevDistance) {
                front = poly;
                prevDistance = cosine;
            }
        }

        //Now compute dimensions of the box
        float xSizePri = Float.NEGATIVE_INFINITY;
        float ySizePri = Float.NEGATIVE_INFINITY;
        float xColPri = Float.POSITIVE_INFINITY;
        float yColPri = Float.POSITIVE_INFINITY;
        // Back corners are taken relative to center and expressed in orientation's local axes; the
        // x and y spans give the back dimensions, so local corners from (-1,-2) to (1,2) give
        // xSize 2 and ySize 4.
        for (int ind=0; ind<4; ind++) {
            Vector3f result = new Vector3f();
            Vector3f point = new Vector3f();
            point.set(getPoint(back,ind));
            point.sub(center);
            VectorMath.OrthonormalInvertTransform(orientation,point,result);
            xSizePri = Math.max(xSizePri,result.x);
            ySizePri = Math.max(ySizePri,result.y);
            xColPri = Math.min(xColPri,result.x);
            yColPri = Math.min(yColPri,result.y);
        }
        float xSize = xSizePri - xColPri;
        float ySize = ySizePri - yColPri;

        float zSize = 0.0f;
        // zSize is the greatest local z of the front corners relative to center; it starts at 0,
        // so it is never negative.
        for (int ind=0; ind<4; ind++) {
            Vector3f result = new Vector3f();
            Vector3f point = new Vector3f();
            point.set(getPoint(front,ind));
            point.sub(center);
            VectorMath.OrthonormalInvertTransform(orientation,point,result);
            zSize = Math.max(zSize,result.z);
        }
        
        float xColMax = Float.NEGATIVE_INFINITY;
        float yColMax = Float.NEGATIVE_INFINITY;
        float xColMin = Float.POSITIVE_INFINITY;
        float yColMin = Float.POSITIVE_INFINITY;
        // The local z extent is turned into world axes by orientation, and each front corner is
        // shifted by it before being taken into local axes.
        Vector3f offset = new Vector3f(0,0,zSize);
        orientation.transform(offset);
        for (int ind=0; ind<4; ind++) {
            Vector3f result = new Vector3f();
            Vector3f point = new Vector3f();
            point.set(getPoint(front,ind));
            point.sub(offset);
            VectorMath.OrthonormalInvertTransform(orientation,point,result);
            xColMax = Math.max(xColMax,result.x);
            yColMax = Math.max(yColMax,result.y);
            xColMin = Math.min(xColMin,result.x);
            yColMin = Math.min(yColMin,result.y);
        }
        // Largest less smallest local coordinate, so these differences are non-negative widths.
        float xSizeCol = xColMax - xColMin;
        float ySizeCol = yColMax - yColMin;
        
        // Front-face widths come first, then back-face widths, then depth; coR passes through
        // unchanged.
        return new dali.physics.Prism(xSizeCol,ySizeCol,xSize,ySize,zSize,coR);
    }

    /**
     * Crosses the diagonals (p0 - p2) and (p1 - p3); the unit square (0,0,0), (1,0,0), (1,1,0),
     * (0,1,0) gives (0,0,2). The result is not normalized and its sign follows the corner order,
     * which the front search allows for by also comparing with the negated normal.
     */
    private void getNormal(Vector3f vect, PolygonSpec p) throws ParseException {
        Vector3f v1 = new Vector3f();
        Vector3f v2 = new Vector3f();
        v1.set(getPoint(p,0));
        v1.sub(getPoint(p,2)); //First diagonal
        v2.set(getPoint(p,1));
        v2.sub(getPoint(p,3)); //Second diagonal
        vect.cross(v1,v2);     //Take the normal
    }
    
    /**
     * Looks up the parsed vertex by the polygon's 0-based index and copies it into a new Vector3f,
     * so callers can modify the result without touching the parser's list.
     */
    private Vector3f getPoint(PolygonSpec vec, int i) {
        return new Vector3f(
            (Point3f)parser.getVertices()
            .get(
                vec.getVertexIndices()[i]
            )
                            );
    }
    
    /**
     * Collects the faces bound to one joint, in the order the parser's polygon set yields them.
     */
    class PrismSpec {
        final String name;
        final Vector polygons = new Vector();
        
        PrismSpec(String n) {
            name = n;
        };
        
        void addPolygon(PolygonSpec poly) throws ParseException {
            // Rejects any face whose vertex count is not exactly 4, fewer as well as more.
            if (poly.size()!=4) throw new ParseException(
                "Prism spec '"+name+"' has more than 4 vertices.");
            if (polygons.size()>=6) throw new ParseException(
                "Prism spec '"+name+"' has more than 6 faces.");
            polygons.addElement(poly);
        }
    };
}
