/*
 * Stores a right triangle given by three grid points with integer x and y and a height. It keeps
 * the right-angle corner, the coordinate in which each other corner differs from it, and an upward
 * cross-product normal. The mesh writer asks whether a grid point lies on the triangle's boundary,
 * and for its normal and weight.
 */
package dali.graphics.tools;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

// does not try to be fast

class RightTriangle {
    private int centerX;
    private int centerY;
    private int horizontalX;
    private int verticalY;
    Vector3d areaNormal;

    RightTriangle(int p1x, int p1y, double p1h,
                  int p2x, int p2y, double p2h,
                  int p3x, int p3y, double p3h) {

        // Find the vertex at the right angle: it shares x with one neighbour and y with the other
        int[] x = new int[3];
        int[] y = new int[3];
        double[] h = new double[3];

        x[0] = p1x;
        x[1] = p2x;
        x[2] = p3x;
        y[0] = p1y;
        y[1] = p2y;
        y[2] = p3y;
        h[0] = p1h;
        h[1] = p2h;
        h[2] = p3h;

        // Corner i is the right angle when it shares x with one corner and y with the other. For
        // (0,0), (4,4), (0,4) only i = 2 qualifies, giving (0,0) as the vertical corner and (4,4)
        // as the horizontal one.
        for (int i = 0; i < 3; i++) {
            if ((x[i] == x[(i + 1) % 3] && y[i] == y[(i + 2) % 3]) ||
                    (x[i] == x[(i + 2) % 3] && y[i] == y[(i + 1) % 3])) {

                double centerH;
                double verticalX;
                double verticalH;
                double horizontalY;
                double horizontalH;

                centerX = x[i];
                centerY = y[i];
                centerH = h[i];

                if (centerX == x[(i + 1) % 3]) {
                    verticalX = x[(i + 1) % 3];
                    verticalY = y[(i + 1) % 3];
                    verticalH = h[(i + 1) % 3];

                    horizontalX = x[(i + 2) % 3];
                    horizontalY = y[(i + 2) % 3];
                    horizontalH = h[(i + 2) % 3];
                } else {

                    verticalX = x[(i + 2) % 3];
                    verticalY = y[(i + 2) % 3];
                    verticalH = h[(i + 2) % 3];

                    horizontalX = x[(i + 1) % 3];
                    horizontalY = y[(i + 1) % 3];
                    horizontalH = h[(i + 1) % 3];
                }

                Point3d horizontalPoint = new Point3d(horizontalX, horizontalY, horizontalH);
                Point3d verticalPoint = new Point3d(verticalX, verticalY, verticalH);
                Point3d centerPoint = new Point3d(centerX, centerY, centerH);

                Vector3d horizontalVector = new Vector3d();
                Vector3d verticalVector = new Vector3d();

                horizontalVector.set(horizontalPoint);
                horizontalVector.sub(centerPoint);

                verticalVector.set(verticalPoint);
                verticalVector.sub(centerPoint);

                areaNormal = new Vector3d();
                // The cross product of the legs is twice the area in length. It is flipped if
                // needed so that z >= 0.
                areaNormal.cross(horizontalVector, verticalVector);
                if (areaNormal.z < 0)
                    areaNormal.negate();

                return;
            }
        }
        throw new RuntimeException("Non-right triangle");
    }

    /**
     * Within the bounding box, a point is on the boundary if it lies on a leg, or on the
     * hypotenuse, where its x distance from the horizontal corner equals its y distance from the
     * centre; this relies on equal legs. With centre (0,0), horizontal (4,0) and vertical (0,4),
     * point (2,2) passes and (1,1) does not.
     */
    boolean onEdge(int px, int py) {
        if (
                !(between(px, centerX, horizontalX) && between(py, centerY, verticalY))
                )
            return false;
        else if (px == centerX || py == centerY)
            return true;
        else if (Math.abs(px - horizontalX) == Math.abs(py - centerY)) // <= horizontalX and between center and vertical
            return true;
        else
            return false;
    }

    /**
     * The product is at most 0 exactly when p lies in the closed interval, whichever end is
     * larger; e.g. p 2 with ends 4 and 0 gives -4.
     */
    private boolean between(int p, int p1, int p2) {
        return (
                (p - p1) * (p - p2) <= 0
                );
    }

    double getArea() {
        // Returns twice the triangle's area.
        return areaNormal.length();
    }

    void getNormal(Vector3d n) {
        n.set(areaNormal);
        n.normalize();
    }
}
