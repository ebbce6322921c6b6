/*
 * Builds, at construction, a table from joint name to a Vector of compiled SharedGroups, one per
 * joint and material pair of the fixed polygon geometries, each holding a Shape3D with that
 * material's appearance. Groups are cached under a key made of the shape name, joint and material,
 * so another build with the same name reuses the same groups. getDeformableShapes instead builds
 * fresh, uncached Shape3D objects, registers their geometries with an updater and returns them in
 * a separate map. Because buildShapes runs in the constructor, setRendering only affects later
 * getDeformableShapes calls.
 */
package dali.graphics.data;

import dali.GDebug;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class Shapes extends Hashtable {
    private Monitoring monitoring = State.monitoring;
    /**
     * Read for the AUTOCOMPUTE_BOUNDS switch; when it is off, bounds are fixed from
     * CalculateShape3DBounds instead of computed by Java3D.
     */
    private Rendering rendering = State.rendering;
    private String name;
    private Appearances appearances;
    private Polygons polygons;

    // --------------------------------------------------------------------
    //
    //                   Public Interface To Shapes
    //
    // --------------------------------------------------------------------
    /**
      * Creates a new shapes = the building block of geometric rendering.
      * A shape maps joint
      * name to a collection of Java3D shared branch groups.
      * Each shared branch group holds a Java3D shape of one geometry.
      */
    public Shapes(String name, Appearances appearances, Polygons polygons) {
        this.name = name;
        this.appearances = appearances;
        this.polygons = polygons;
        buildShapes();
    }

    /** Set the monitoring information object. */
    public void setMonitoring(Monitoring monitoring) {
        this.monitoring = monitoring;
    }

    /** Set the rendering information object. */
    public void setRendering(Rendering rendering) {
        this.rendering = rendering;
    }

    /*
     * The fixed polygon geometries are distributed as a map from joint name
     * to a map of material name to geometry.  Each geometry is wrapped in a
     * (cached) shared group, and the shared groups are collected in a Vector per joint.
     */
    protected void buildShapes() {
        String joint, material, key;
        Shape3D surfaceShape;
        Vector surfaces;
        HashMap shapes;
        SharedGroup entry;
        Object resolution;
        Iterator jointScan, entryScan;

        // Outer map is keyed by joint name, and each value is a HashMap from material name to
        // Geometry.
        HashMap entries = polygons.getFixedPolyGeometries();

        for (jointScan = entries.keySet().iterator(); jointScan.hasNext();) {
            joint = (String) jointScan.next();
            shapes = (HashMap) entries.get(joint);
            for (entryScan = shapes.keySet().iterator(); entryScan.hasNext();) {
                material = (String) entryScan.next();
                // With name "chair", joint "base" and material "wood" the key is
                // "shape:chair/base/wood".
                key = "shape:" + name + "/" + joint + "/" + material;
                if (DataCache.checkCache(key)) {
                    // A cache hit hands back a group that other Shapes tables may also hold, which
                    // is why entries are SharedGroups attached elsewhere through Link nodes.
                    entry = (SharedGroup) DataCache.getEntry(key);
                } else {
                    surfaceShape = new Shape3D();
                    // Capabilities must be set before compile; this lets StaticEntity read the
                    // bounds of the compiled shape.
                    surfaceShape.setCapability(Shape3D.ALLOW_BOUNDS_READ);
                    surfaceShape.setAppearance((Appearance) appearances.get(material));
                    surfaceShape.addGeometry((Geometry) shapes.get(material));

                    // When AUTOCOMPUTE_BOUNDS is off, bounds are computed once from the vertex coordinates
                    // and then held fixed, instead of Java3D recomputing them.
                    if (!rendering.switchState(Rendering.AUTOCOMPUTE_BOUNDS)) {
                        surfaceShape.setBoundsAutoCompute(false);
                        surfaceShape.setBounds(CalculateShape3DBounds(surfaceShape));
                    }

                    entry = new SharedGroup();
                    // Child read access is what lets StaticEntity fetch the Shape3D back with
                    // getChild(0).
                    entry.setCapability(SharedGroup.ALLOW_CHILDREN_WRITE);
                    entry.setCapability(SharedGroup.ALLOW_CHILDREN_READ);
                    entry.addChild(surfaceShape);
                    entry.compile();

                    resolution = DataCache.fillCache(key, entry);
                    // Cache was just checked as missing this key, so the assertion expects
                    // fillCache to report no earlier entry.
                    GDebug.Assert(resolution == null, "Illegal cache hit in Shapes.");
                }
                surfaces = (Vector) get(joint);
                // Joint Vectors are created on first use, so a joint whose material map is empty
                // never gets an entry.
                if (surfaces == null) {
                    surfaces = new Vector();
                    put(joint, surfaces);
                }
                surfaces.add(entry);
            }
        }
    }

    // --------------------------------------------------------------------
    //
    //          Deformable Shapes Related Public Interface To Shapes
    //
    // --------------------------------------------------------------------
    /**
      * Returns the deformable shapes for a given dynamic entity,
      * mapped by joint name.
      * The deformable geometries are registered with the updater.
      */
    public HashMap getDeformableShapes(DynamicEntity polyData, DeformableGeometryUpdater updater) {
        Shape3D surfaceShape;
        HashMap results, shapes;
        DeformableGeometry geometry;
        Vector surfaces;
        String key, joint, material;
        Iterator jointScan;

        results = new HashMap();
        // Keys here combine joint and material; the Polygons helpers split them apart again.
        shapes = polygons.buildDeformableGeometries(polyData);
        for (jointScan = shapes.keySet().iterator(); jointScan.hasNext();) {
            key = (String) jointScan.next();
            joint = polygons.getJointNameFromHashKey(key);
            material = polygons.getMaterialNameFromHashKey(key);
            geometry = (DeformableGeometry) shapes.get(key);
            updater.addDeformableGeometry(geometry);

            // Unlike the fixed shapes, these are plain Shape3D values, are not compiled or cached,
            // and each call creates new ones.
            surfaceShape = new Shape3D();
            surfaceShape.addGeometry(geometry.getGeometry());
            surfaceShape.setAppearance((Appearance) appearances.get(material));

            if (!rendering.switchState(Rendering.AUTOCOMPUTE_BOUNDS)) {
                surfaceShape.setBoundsAutoCompute(false);
                surfaceShape.setBounds(CalculateShape3DBounds(surfaceShape));
            }

            surfaces = (Vector) results.get(joint);
            if (surfaces == null) {
                surfaces = new Vector();
                results.put(joint, surfaces);
            }
            surfaces.add(surfaceShape);
        }
        return results;
    }

    public String toString() {
        return polygons.toString();
    }


    /**
     * Returns a BoundingBox spanning every vertex coordinate of the shape's non-null geometries,
     * or null when there are none. Each geometry must be a GeometryArray; by-reference arrays are
     * read through getCoordRef3f, others are copied into a new Point3f array. For vertices (0,0,0)
     * and (1,2,3) the box runs from (0,0,0) to (1,2,3).
     */
    static public Bounds CalculateShape3DBounds(Shape3D shape) {
        Bounds bounds;
        BoundingBox assembledBounds;
        Geometry geometry;
        GeometryArray coordinates;
        Enumeration e;
        Point3f c[];
        Point3d point;
        int i;

        bounds = null;
        point = new Point3d();
        for (e = shape.getAllGeometries(); e.hasMoreElements();) {
            geometry = (Geometry) e.nextElement();
            if (geometry == null) continue;
            coordinates = (GeometryArray) geometry;
            if ((coordinates.getVertexFormat() & GeometryArray.BY_REFERENCE) != 0) {
                c = coordinates.getCoordRef3f();
            } else {
                c = new Point3f[coordinates.getVertexCount()];
                for (i = 0; i < c.length; i++) {
                    c[i] = new Point3f();
                }
                coordinates.getCoordinates(0, c);
            }
            if (bounds == null) {
                // Seeding the box with the first vertex matters because a default BoundingBox
                // spans -1 to 1 on every axis and combining into it would keep that extent.
                bounds = assembledBounds = new BoundingBox();
                point.set(c[0]);
                assembledBounds.setLower(point);
                assembledBounds.setUpper(point);
            }
            for (i = 0; i < c.length; i++) {
                point.set(c[i]);
                bounds.combine(point);
            }
        }
        return bounds;
    }
}
