/*
 * Computes an axis-aligned box around a jointed body by walking each joint under the body's root,
 * boxing the eight corners of each joint's prism in the frame where that joint is visited, and
 * merging the results. The expand methods grow the float bounds and transform shifts them. The
 * public entry point converts the final bounds to a Java 3D bounding box through getLower and
 * getUpper. Because all six bounds start at zero, every box built here also contains its own
 * origin.
 */
package dali.physics.collision;

import dali.GDebug;
import dali.physics.JointAndBone;
import dali.physics.JointAndBoneMap;
import dali.physics.Peabody;

import java.util.Enumeration;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * Data structure to calculate the bounding box around a point cloud data
 * structure.
 *
 * <p> <b>Invariants</b> <ul> <li> upperX >= lowerX <li> upperY >= lowerY <li>
 * upperZ >= lowerZ </ul>
 */
public class BoundingBox {

    /**
     * Bounds start at zero, not at infinities, so the first expand never replaces them outright. A
     * box grown from the single point (2, 3, 1) ends with lower (0, 0, 0) and upper (2, 3, 1).
     */
    protected float upperX = 0.0f, lowerX = 0.0f;
    protected float upperY = 0.0f, lowerY = 0.0f;
    protected float upperZ = 0.0f, lowerZ = 0.0f;

    BoundingBox() {
    }

    Point3d getLower() {
        Point3d lower = new Point3d();
        getLower(lower);
        return lower;
    }

    Point3d getUpper() {
        Point3d upper = new Point3d();
        getUpper(upper);
        return upper;
    }

    /**
     * Writes into a point the caller supplies, so repeated queries need not allocate; the
     * no-argument getters wrap these. The float bounds widen to Point3d's double components.
     */
    void getLower(Point3d b) {
        b.set(lowerX, lowerY, lowerZ);
    }

    void getUpper(Point3d b) {
        b.set(upperX, upperY, upperZ);
    }

    /**
     * Takes the union by per-axis min and max; if both boxes keep upper >= lower, so does the
     * result.
     */
    void expand(BoundingBox b) {
        upperX = Math.max(b.upperX, upperX);
        upperY = Math.max(b.upperY, upperY);
        upperZ = Math.max(b.upperZ, upperZ);
        lowerX = Math.min(b.lowerX, lowerX);
        lowerY = Math.min(b.lowerY, lowerY);
        lowerZ = Math.min(b.lowerZ, lowerZ);
    }

    void expand(Vector3f v) {
        upperX = Math.max(v.x, upperX);
        upperY = Math.max(v.y, upperY);
        upperZ = Math.max(v.z, upperZ);
        lowerX = Math.min(v.x, lowerX);
        lowerY = Math.min(v.y, lowerY);
        lowerZ = Math.min(v.z, lowerZ);
    }

    /**
     * Translates the box by adding the same offset to both bounds, so its size and the upper >=
     * lower ordering stay unchanged.
     */
    void transform(Vector3f v) {
        upperX += v.x;
        upperY += v.y;
        upperZ += v.z;
        lowerX += v.x;
        lowerY += v.y;
        lowerZ += v.z;
    }

    private void classInvariant() {
        GDebug.Assert(PDebug.DEBUG);
        GDebug.Assert(upperX >= lowerX);
        GDebug.Assert(upperY >= lowerY);
        GDebug.Assert(upperZ >= lowerZ);
    }

    public static javax.media.j3d.BoundingBox CalculateBoundingBox(Peabody p) {
        Matrix3f m = new Matrix3f();
        m.setIdentity();
        // Starts from the root's children rather than the root itself, and hands each subtree the
        // identity matrix.
        Enumeration j = p.getRoot().enumChildren();
        // take union of all the of the bounding boxes.
        BoundingBox bbox = new BoundingBox();
        // skip the dummy root.
        while (j.hasMoreElements()) {
            JointAndBone jb = (JointAndBone) j.nextElement();
            BoundingBox b = CalculateBoundingBox(jb, m);
            Vector3f v = new Vector3f();
            jb.getBone(v);
            // Each subtree box is built relative to its own joint, then shifted by that child's
            // bone vector before it joins the union.
            b.transform(v);
            bbox.expand(b);
        }
        return new javax.media.j3d.BoundingBox(bbox.getLower(), bbox.getUpper());
    }

    /**
     * Calculates the bounding box for a hierarchy of joints. The data
     * structure returned is intended to be intermediate.
     */
    private static BoundingBox CalculateBoundingBox(JointAndBone j, Matrix3f m) {
        // The map callback boxes one joint; total folds two partial boxes together by growing the
        // first one in place and returning it.
        JointAndBoneMap boxMap = new JointAndBoneMap() {

            public Object map(
                JointAndBone jb, Vector3f jointPosition, Matrix3f matrix,
                Object state) {
                BoundingBox b = new BoundingBox();
                // A joint without a prism returns the zero box, which adds only the origin to the
                // union.
                if (jb.getPrism() != null) {
                    // One corner vector is reused for all eight corners. Bottom corners sit at z =
                    // 0 with half widths XBottom/2 and YBottom/2, and top corners sit at z =
                    // getZ() with half widths XTop/2 and YTop/2. For example, XBottom 2 and
                    // YBottom 4 give bottom corners (±1, ±2, 0) before rotation.
                    Vector3f corner = new Vector3f();

                    // down, left
                    corner.set(jb.getPrism().getXBottom() / 2.0f,
                                jb.getPrism().getYBottom() / 2.0f, 0.0f);
                    // Rotating before adding the offset turns the prism about its joint rather
                    // than about the origin.
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                    // down, right
                    corner.set(-jb.getPrism().getXBottom() / 2.0f,
                                jb.getPrism().getYBottom() / 2.0f,
                                0.0f);
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                    // up, left
                    corner.set(jb.getPrism().getXBottom() / 2.0f,
                                -jb.getPrism().getYBottom() / 2.0f,
                                0.0f);
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                    // up, right
                    corner.set(-jb.getPrism().getXBottom() / 2.0f,
                                -jb.getPrism().getYBottom() / 2.0f,
                                0.0f);
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);

                    // down, left
                    corner.set(jb.getPrism().getXTop() / 2.0f,
                                jb.getPrism().getYTop() / 2.0f,
                                jb.getPrism().getZ());
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                    // down, right
                    corner.set(-jb.getPrism().getXTop() / 2.0f,
                                jb.getPrism().getYTop() / 2.0f, jb.getPrism().
                                getZ());
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                    // up, left
                    corner.set(jb.getPrism().getXTop() / 2.0f,
                                -jb.getPrism().getYTop() / 2.0f, jb.getPrism().
                                getZ());
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                    // up, right
                    corner.set(-jb.getPrism().getXTop() / 2.0f,
                                -jb.getPrism().getYTop() / 2.0f, jb.getPrism().
                                getZ());
                    matrix.transform(corner);
                    corner.add(jointPosition);
                    b.expand(corner);
                }
                return b;
            }

            public Object total(
                Object state1, Object state2) {
                BoundingBox b = (BoundingBox) state1;
                b.expand( (BoundingBox) state2);
                return b;
            }
        };
        // The walk begins at a zero joint position with a null initial state. The cast depends on
        // the callbacks above returning BoundingBox objects.
        return (BoundingBox) j.mapTree(new Vector3f(0.0f, 0.0f, 0.0f), m, boxMap,
                                       null);
    }

}
