/*
 * Builds a random height field by midpoint displacement on a square grid with 2^maxSubdivisions +
 * 1 points per side, and writes it out as a Wavefront OBJ mesh. The constructor raises the four
 * corners, then runs one pass per level. Each pass walks down the quadtree only through squares
 * whose centre was set on an earlier pass. A square at the current level always splits up to
 * minSubdivisions and splits with probability 0.2 beyond that. Vertex flags record whether a point
 * is unset, interpolated once or displaced, and both the splitting passes and ObjDump's facet walk
 * read them.
 */
package dali.graphics.tools;

import dali.GDebug;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

public class ProceduralLandscape {
    /**
     * Corner heights are drawn from [0, 0.25).
     */
    private static final double CORNERSCALING = 0.25;
    /**
     * Scales the displacement cap in computePerturbation; together with the 0.25 corner cap it
     * keeps every height in [0, 1), as traced at checkHeight.
     */
    private static final double PERTURBSCALING = 0.75;
    /**
     * Tolerance used by closeEnough when it compares a border height with its linear
     * interpolation.
     */
    private static final double EPSILON = 0.0001;
    private static final double SUBDIVIDEPCT = 0.2;  // Probability used by the subdivide and edge-perturb queries
    protected final Random random;
    /**
     * Indexed [x][y]. The grid is square, so vertices.length and vertices[0].length are equal and
     * either serves as the side.
     */
    protected Vertex[][] vertices;
    /**
     * Levels up to minSubdivisions always split, and levels above it split by chance.
     * maxSubdivisions also fixes the grid size.
     */
    protected final int minSubdivisions;
    protected final int maxSubdivisions;

    public ProceduralLandscape(int minSubdivs, int maxSubdivs) {

        this.maxSubdivisions = maxSubdivs;
        this.minSubdivisions = minSubdivs;

        random = new Random();

        // A side of 2^max + 1 points lets every level halve a square on whole indices; e.g.
        // maxSubdivs 3 gives a 9 x 9 grid whose level-3 squares have side 1.
        int size = Math.round((float) Math.pow((double) 2, (double) maxSubdivisions)) + 1;
        vertices = new Vertex[size][size];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Every vertex starts unset at height 0, and only vertices later set or perturbed
                // are written out.
                vertices[i][j] = new Vertex(i, j);
            }
        }

        // Corners must come first, because the first split interpolates every new height from
        // them.
        perturbCorners();
        subdivide();
    }

    protected boolean queryEdgePerturb(Vertex v1, Vertex v2) {
        // This is the probability that the edge between v1 and v2 will be perturbed off the linear.
        // If it is not, an interior point will just be interpolated off the endpoints
        return random.nextDouble() < SUBDIVIDEPCT;
    }

    protected boolean querySubdivide(int p1x, int p1y, int p2x, int p2y) {
        // This is the probability that an interior point will even be subdivided at this level
        return random.nextDouble() < SUBDIVIDEPCT;
    }

    protected double computePerturbation(Vertex v1, Vertex v2) {

        // Uses the x span of the pair, or the y span when both share x. Callers pass v1 before v2
        // along that axis, so the span is positive and the result is never negative.
        int diff = v2.x - v1.x != 0 ? v2.x - v1.x : v2.y - v1.y;
        // The cap is 0.75 times half the span, taken as a fraction of the grid side. On a 5-point
        // grid a level-1 pair 4 apart allows up to 4/4/2*0.75 = 0.375 and a level-2 pair 2 apart
        // up to 0.1875, so the cap halves at each level.
        double retVal = random.nextDouble() * (((double) diff / (vertices.length - 1)) / (double) 2 * PERTURBSCALING);

        return retVal;
    }

    public void objDump(OutputStream os, String mtlFile, String mtlName,
                        Vector3d scaling, Vector2d textureScaling) throws IOException {
        // PrintStream swallows IOExceptions, so checkError, which also flushes, is how a write
        // failure surfaces here; the stream is left open for the caller.
        PrintStream ps = new PrintStream(os);
        // Constructing ObjDump writes the whole file.
        new ObjDump(ps, mtlFile, mtlName, scaling, textureScaling);
        if (ps.checkError())
            throw new IOException();
    }

    protected void perturbCorners() {
        // Each corner gets an independent height in [0, 0.25) and the displaced flag.
        vertices[0][0].perturb(random.nextDouble() * CORNERSCALING);
        vertices[0][vertices[0].length - 1].perturb(random.nextDouble() * CORNERSCALING);
        vertices[vertices.length - 1][0].perturb(random.nextDouble() * CORNERSCALING);
        vertices[vertices.length - 1][vertices[0].length - 1].perturb(random.nextDouble() * CORNERSCALING);
    }

    protected void checkHeight(double d) {
        // verify height is in valid range
        GDebug.Assert(false);
        // Heights stay in this range because corners lie below 0.25 and each new height is an
        // average of existing heights plus a displacement below 0.375 / 2^(level-1). These caps
        // sum to less than 1, and no term is negative.
        GDebug.Assert(d >= 0.0 && d <= 1.0);
    }

    private final void subdivide() {

        // Runs one pass per level from coarse to fine, so every split of level i, and the flags it
        // leaves, exists before any square of level i+1 is considered.
        for (int i = 1; i <= maxSubdivisions; i++) {
            subdivide(0, vertices.length - 1, 0, vertices[0].length - 1, 1, i);
        }
    }

    private final void subdivide(int p1x, int p2x, int p1y, int p2y, int subdivide_level, int desired_subdivide_level) {
        // At the target level the square may split; above that level the walk descends into the
        // four quadrants.
        if (subdivide_level == desired_subdivide_level) {
            subdivide(p1x, p2x, p1y, p2y, subdivide_level);
        } else {
            // recurse
            int xc = p1x + (p2x - p1x) / 2;
            int yc = p1y + (p2y - p1y) / 2;
            // A square whose centre is set was split earlier. An unsplit square stays whole at
            // every finer level, so refinement is uneven; e.g. with minSubdivs 0, a failed level-1
            // query leaves the whole grid as one square.
            if (vertices[xc][yc].getFlag() != Vertex.FLAG_UNINITIALIZED) {
                subdivide(p1x, xc, p1y, yc, subdivide_level + 1, desired_subdivide_level);
                subdivide(xc, p2x, p1y, yc, subdivide_level + 1, desired_subdivide_level);
                subdivide(p1x, xc, yc, p2y, subdivide_level + 1, desired_subdivide_level);
                subdivide(xc, p2x, yc, p2y, subdivide_level + 1, desired_subdivide_level);
            }
        }
    }

    private final void subdivide(int p1x, int p2x, int p1y, int p2y, int subdivide_level) {

        // Below the minimum level always subdivide; beyond it, subdivision is random
        if (subdivide_level <= minSubdivisions || querySubdivide(p1x, p1y, p2x, p2y)) {
            int xc = p1x + (p2x - p1x) / 2;
            int yc = p1y + (p2y - p1y) / 2;

            // Side midpoints come first, each from the two corners of its side, and then the
            // centre from all four corners.
            perturb(vertices[xc][p1y], vertices[p1x][p1y], vertices[p2x][p1y]);
            perturb(vertices[p1x][yc], vertices[p1x][p1y], vertices[p1x][p2y]);
            perturb(vertices[xc][p2y], vertices[p1x][p2y], vertices[p2x][p2y]);
            perturb(vertices[p2x][yc], vertices[p2x][p1y], vertices[p2x][p2y]);
            perturb(vertices[xc][yc], vertices[p1x][p1y], vertices[p2x][p1y], vertices[p1x][p2y], vertices[p2x][p2y]);
        }
    }

    private final void perturb(Vertex currVertex, Vertex v1, Vertex v2) {

        // A midpoint on the grid border belongs to one square only and is displaced with
        // probability 0.2. An inner midpoint is shared by two squares of the same level: the first
        // to split sets it to the average and only the second displaces it. A side whose neighbour
        // stays whole therefore keeps its midpoint on the straight line between the corners.
        if (currVertex.isEdge() && queryEdgePerturb(v1, v2)) {
            currVertex.perturb(Interpolate(v1.getHeight(), v2.getHeight()) + computePerturbation(v1, v2));
        } else if (currVertex.getFlag() == Vertex.FLAG_ONESIDEDIVIDED) {
            currVertex.perturb(Interpolate(v1.getHeight(), v2.getHeight()) + computePerturbation(v1, v2));
        } else {
            currVertex.set(Interpolate(v1.getHeight(), v2.getHeight()));
        }
    }

    // Not all four coordinates will be different
    private final void perturb(Vertex currVertex, Vertex v1, Vertex v2, Vertex v3, Vertex v4) {

        // The centre is the mean of the four corners plus a displacement sized by the v1–v2 side,
        // a full side of the square, so a splitting square always displaces its centre.
        currVertex.perturb(
                Interpolate(
                        Interpolate(v1.getHeight(), v2.getHeight()),
                        Interpolate(v3.getHeight(), v4.getHeight())
                ) + computePerturbation(v1, v2));
    }

    protected static double Interpolate(double d1, double d2) {
        // Midpoint of two heights.
        return (d1 + d2) / 2;
    }

    protected static double Interpolate(double d1, double d2, int step, int maxSteps) {
        // Gives the height at step of maxSteps along the line from d1 to d2; e.g. d1 0, d2 1, step
        // 1, maxSteps 4 gives 0.25. Step 0 returns d1 and step maxSteps returns d2.
        return d1 + (d2 - d1) / maxSteps * step;
    }

    public String toString() {
        return "<ProceduralLandscape:DEBUGGING OFF>";
    }

    // Writes the landscape in Wavefront OBJ format
    private class ObjDump {
        private final PrintStream out;
        private final String mtlFilename;
        private final String materialName;
        private final Vector3d scaling;
        private final Vector2d textureScaling;

        /**
         * Maps each written Vertex, by identity since Vertex keeps Object equality, to its 1-based
         * OBJ index. orderList holds the same vertices in that order, and triangles collects every
         * facet for averaging normals.
         */
        private final Hashtable orderMap;
        private final Vector orderList;
        private final Vector triangles;

        ObjDump(PrintStream out, String mtlName, String materialName,
                Vector3d scaling, Vector2d textureScaling) {

            this.out = out;
            this.materialName = materialName;
            this.mtlFilename = mtlName;
            this.scaling = new Vector3d(scaling);
            this.textureScaling = new Vector2d(textureScaling);

            orderMap = new Hashtable();
            orderList = new Vector();
            triangles = new Vector();
            dumpObj();
        }

        private final void setDumpOrder(Vertex v, int n) {
            orderMap.put(v, new Integer(n));
            orderList.addElement(v);
        }

        private final int getDumpOrder(Vertex v) {
            // Only vertices numbered by dumpVertices have an entry. For any other vertex get
            // returns null and the unboxing throws NullPointerException.
            return ((Integer) orderMap.get(v)).intValue();
        }

        private final void dumpObj() {
            out.println("mtllib " + mtlFilename);
            out.println("g default");
            // Order matters here: vertices get their indices before facets use them, and texture
            // coordinates follow the same walk so that vt n belongs to v n. Normals come last
            // because they average the triangles that dumpFacets records.
            dumpVertices();
            dumpTextureCoordinates();
            out.println("g default");
            out.println("usemtl " + materialName);
            dumpFacets();
            dumpNormals();
        }

        private final void dumpVertices() {
            Vector3d v;
            int order = 1;

            v = new Vector3d();
            for (int i = 0; i < vertices.length; i++) {
                for (int j = 0; j < vertices[0].length; j++) {
                    Vertex vtx = vertices[i][j];
                    // Walks x, then y, and numbers set vertices from 1, as OBJ indices require.
                    if (vtx.getFlag() != Vertex.FLAG_UNINITIALIZED) {
                        setDumpOrder(vtx, order++);
                        v.set(i, j, vtx.getHeight());
                        scale(v);

                        out.println("v " + v.x + " " + v.y + " " + v.z);
                    }
                }
            }
        }

        private final void scale(Vector3d v) {

            // Maps grid indices to [0, 1] and then to [0, scaling.x] and [0, scaling.y]; e.g. on a
            // 5-point grid, index 2 becomes 0.5 * scaling.x.
            v.x = v.x / (vertices.length - 1);
            v.y = v.y / (vertices[0].length - 1);

            v.x *= scaling.x;

            v.y *= scaling.y;

            v.z *= scaling.z; // this keeps height between 0-1, must scale relative to normal
        }

        private final void scaleNormal(Vector3d n) {
            // Normals come from grid units and raw heights, while positions are scaled by
            // 1/xScale, 1/yScale and 1/zScale.
            double xScale = ((double) vertices.length - 1) / scaling.x;
            double yScale = ((double) vertices.length - 1) / scaling.y;
            double zScale = 1 / scaling.z;

            // Dividing each component by the other two axes' factors equals the inverse-transpose
            // transform times a common factor. Normalize removes that factor, so the normal stays
            // perpendicular to the scaled surface.
            n.x = n.x / (yScale * zScale);
            n.y = n.y / (xScale * zScale);
            n.z = n.z / (xScale * yScale);

            n.normalize();
        }

        /**
         * Prints a normal for each dumped vertex, in dump order, averaged over the
         * triangles that touch it.
         */
        private final void dumpNormals() {
            Enumeration e = orderList.elements();
            Vector3d scaledNormal = new Vector3d();
            int order = 0;
            while (e.hasMoreElements()) {
                order++;
                Vertex v = (Vertex) e.nextElement();
                // Written in orderList order so that vn n matches v n, because each facet reuses
                // one index for v, vt and vn.
                getNormal(v, scaledNormal);
                scaleNormal(scaledNormal);
                out.println("vn " + scaledNormal.x + " " + scaledNormal.y + " " + scaledNormal.z);
            }
        }

        // Area-weighted average of the normals of all triangles touching the vertex
        private final void getNormal(Vertex vertex, Vector3d normal) {
            Vector3d tempVector = new Vector3d();
            Vector3d thisVector = new Vector3d();
            double totalArea = 0;

            Enumeration e = triangles.elements();
            while (e.hasMoreElements()) {
                RightTriangle triangle = (RightTriangle) e.nextElement();
                // onEdge also counts points along a triangle's sides, so a vertex lying on the
                // side of a larger, unsplit neighbour square also picks up that square's
                // triangles.
                if (triangle.onEdge(vertex.x, vertex.y)) {
                    triangle.getNormal(tempVector);
                    double triangleArea = triangle.getArea();
                    totalArea += triangleArea;
                    // The unit normal times getArea equals the triangle's raw cross product, so
                    // larger triangles weigh more.
                    tempVector.scale(triangleArea);
                    thisVector.add(tempVector);
                }
            }
            normal.set(thisVector);
            // Dividing by the total leaves the direction unchanged, and normalize gives the unit
            // result.
            normal.scale(1 / totalArea);

            normal.normalize();
            return;
        }

        /**
         * Uses the same walk and filter as dumpVertices, so the nth vt matches the nth v. With
         * scaling.x 10 and textureScaling.x 2, u runs from 0 to 5, so the texture repeats five
         * times across.
         */
        private final void dumpTextureCoordinates() {
            int order = 1;
            for (int i = 0; i < vertices.length; i++) {
                for (int j = 0; j < vertices[0].length; j++) {
                    if (vertices[i][j].getFlag() != Vertex.FLAG_UNINITIALIZED) {
                        order++;
                        out.println("vt " + (((double) i / (double) (vertices.length - 1)) * scaling.x / textureScaling.x) +
                                " " + (((double) j / (double) (vertices[0].length - 1)) * scaling.y / textureScaling.y));
                    }
                }
            }
        }

        private final void dumpFacets() {
            dumpFacets(0, vertices.length - 1, 0, vertices[0].length - 1);
        }

        private final void dumpFacets(int p1x, int p2x, int p1y, int p2y) {
            // Trust that it is a square block
            int xc = p1x + (p2x - p1x) / 2;
            int yc = p1y + (p2y - p1y) / 2;

            // Follows the same rule as the height passes. A square is a leaf when its side is 1 or
            // its centre was never set, and is then drawn as two triangles; otherwise its four
            // quadrants are walked.
            if (p1x + 1 == p2x || vertices[xc][yc].getFlag() == Vertex.FLAG_UNINITIALIZED) {

                // Split the square along the diagonal chosen by the corner heights
                if ((vertices[p1x][p1y].getHeight() > vertices[p1x][p2y].getHeight() && vertices[p1x][p1y].getHeight() > vertices[p2x][p1y].getHeight()) ||
                        (vertices[p2x][p2y].getHeight() > vertices[p1x][p2y].getHeight() && vertices[p2x][p2y].getHeight() > vertices[p2x][p1y].getHeight())) {
                    // Splits along the (p1x,p1y)–(p2x,p2y) diagonal when either of those corners
                    // is higher than both of its side neighbours, which puts that peak on the
                    // shared edge. Otherwise it splits along the (p2x,p1y)–(p1x,p2y) diagonal.
                    dumpFacet(vertices[p1x][p1y], vertices[p2x][p2y], vertices[p1x][p2y]);
                    dumpFacet(vertices[p1x][p1y], vertices[p2x][p1y], vertices[p2x][p2y]);
                } else {
                    dumpFacet(vertices[p2x][p1y], vertices[p1x][p2y], vertices[p1x][p1y]);
                    dumpFacet(vertices[p2x][p1y], vertices[p2x][p2y], vertices[p1x][p2y]);
                }
            } else {
                dumpFacets(p1x, xc, p1y, yc);
                dumpFacets(xc, p2x, p1y, yc);
                dumpFacets(p1x, xc, yc, p2y);
                dumpFacets(xc, p2x, yc, p2y);
            }
        }

        private final void dumpFacet(Vertex one, Vertex two, Vertex three) {
            int one_order = getDumpOrder(one);
            int two_order = getDumpOrder(two);
            int three_order = getDumpOrder(three);
            // One index serves position, texture coordinate and normal, which works because all
            // three lists are written in the same vertex order.
            out.println("f " + one_order + "/" + one_order + "/" + one_order + " " +
                    two_order + "/" + two_order + "/" + two_order + " " +
                    three_order + "/" + three_order + "/" + three_order);

            // Recorded in grid coordinates with raw heights; scaleNormal later maps the averaged
            // normal onto the scaled mesh.
            triangles.addElement(
                    new RightTriangle(one.x, one.y, one.getHeight(),
                            two.x, two.y, two.getHeight(),
                            three.x, three.y, three.getHeight()));
        }

        private void closeEnough(Vertex v, double d) {
            GDebug.Assert(false);
            // An unset vertex is skipped, and a set one must lie within EPSILON of the expected
            // height.
            if (v.getFlag() != Vertex.FLAG_UNINITIALIZED)
                GDebug.Assert(Math.abs(v.getHeight() - d) < EPSILON);
        }

        private void checkFacet(int p1x, int p2x, int p1y, int p2y) {
            GDebug.Assert(false);
            // Right triangle
            GDebug.Assert(p2x - p1x == p2y - p1y);

            Vertex P1 = vertices[p1x][p1y];
            Vertex P2 = vertices[p2x][p1y];
            Vertex P3 = vertices[p1x][p2y];
            Vertex P4 = vertices[p2x][p2y];

            int length = p2x - p1x;

            // Walks all four sides of a square block with i from 0 to length, comparing each point
            // with the linear interpolation between that side's corners.
            for (int i = 0; i <= length; i++) {
                // check vertical border
                closeEnough(vertices[p1x + i][p1y], Interpolate(P1.getHeight(), P2.getHeight(), i, length));
                // check horizontal border
                closeEnough(vertices[p1x][p1y + i], Interpolate(P1.getHeight(), P3.getHeight(), i, length));
                // check other vertical border
                closeEnough(vertices[p1x + i][p2y], Interpolate(P3.getHeight(), P4.getHeight(), i, length));
                // check other horizontal border
                closeEnough(vertices[p2x][p1y + i], Interpolate(P2.getHeight(), P4.getHeight(), i, length));
            }
        }

        private double computeScaledTestHeight(Vertex v) {
            return scaling.z * computeTestHeight(v);
        }

        private double computeTestHeight(Vertex v) {
            // Distance from the grid centre as a fraction of the side; e.g. on a 5-point grid, x 0
            // gives |2.5 - 0| / 5 = 0.5.
            double dx = Math.abs(vertices.length / (double) 2 - v.x) / vertices.length;
            double dy = Math.abs(vertices[0].length / (double) 2 - v.y) / vertices[0].length;
            double dist = Math.sqrt(dx * dx + dy * dy);

            // The result falls off as 1 minus the squared distance. On a 5-point grid vertex (0,0)
            // has dx = dy = 0.5 and gets 0.5, while (4,4) has dx = dy = 0.3 and gets 0.82.
            return 1 - dist * dist;
        }
    }

    // a convenience class only used internally
    protected class Vertex {
        /**
         * set stores an interpolated height and marks ONESIDEDIVIDED, and perturb stores a
         * displaced height and marks BOTHSIDESDIVIDED. The tree walks test only against
         * FLAG_UNINITIALIZED, so either flag counts as set.
         */
        static final int FLAG_UNINITIALIZED = 0;
        static final int FLAG_ONESIDEDIVIDED = 1;
        static final int FLAG_BOTHSIDESDIVIDED = 2;
        final int x;
        final int y;
        private int flag = FLAG_UNINITIALIZED;
        private double height = 0;

        Vertex(int px, int py) {
            x = px;
            y = py;
        }

        final int getFlag() {
            return flag;
        }

        final double getHeight() {
            return height;
        }

        final boolean isEdge() {
            // As an inner class the vertex reads the enclosing landscape's grid. Returns true on
            // the outer border, where a side midpoint has only one square.
            return x == 0 || y == 0 || x == vertices.length - 1 || y == vertices[0].length - 1;
        }

        final void set(double d) {
            height = d;
            flag = FLAG_ONESIDEDIVIDED;
        }

        final void perturb(double d) {
            flag = FLAG_BOTHSIDESDIVIDED;
            height = d;
        }

        public String toString() {
            return "{<" + x + "," + y + ">," + flag + "," + (float) height + "}";
        }
    }
}
