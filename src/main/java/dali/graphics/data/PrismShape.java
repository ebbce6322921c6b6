package dali.graphics.data;

import dali.GDebug;
import dali.graphics.renderer.Constants;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.Prism;

import javax.media.j3d.Appearance;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A Shape3D that displays a Prism.
 */
public class PrismShape extends Shape3D implements Constants {
    /**
     * Built once and shared by every PrismShape. It reflects the rendering settings in force when
     * the first prism is constructed.
     */
    private static Appearance prismAppearance;
    private Rendering rendering = State.rendering;
    private Monitoring monitoring = State.monitoring;

    /**
     * Initializes this PrismShape to a prism of the specified size.
     * @param size The size of the prism.
     */
    public PrismShape(Prism size) {
        if(prismAppearance == null) {
            constructAppearance();
        }
        setAppearance(prismAppearance);
        // The geometry is created after the appearance is set, but before the capability flags,
        // which must be set before the shape goes live.
        Geometry prismGeometry = makePrismGeometry(size);
        addGeometry(prismGeometry);

        /*
         * Initialize prism geometry to allow reading if any special
         * rendering is being performed that can contribute to its
         * position.
         */
        if(rendering.switchState(Rendering.PICKING) ||
            rendering.switchState(Rendering.ROTATION)) {
            prismGeometry.setCapability(Geometry.ALLOW_INTERSECT);
            setCapability(ENABLE_PICK_REPORTING);
        }

    }

    /**
     * Creates a Geometry object that corresponds to the supplied Prism.
     * @param size The prism to build the geometry for.
     * @return A QuadArray holding the faces of the prism.
     */
    protected Geometry makePrismGeometry(Prism size) {
        Point3f center = new Point3f();
        // Each dimension given by the Prism is a full width, halved here so the faces are centered
        // on the z axis.
        QuadArray result = new QuadArray(72,
            GeometryArray.COORDINATES | GeometryArray.NORMALS);
        Point3f[] corners = new Point3f[8];
        Vector3f[] normals = new Vector3f[8];
        Point3f[] vertices = new Point3f[6 * 4];
        float halfX1 = size.getXBottom() / 2.0F;
        float halfY1 = size.getYBottom() / 2.0F;
        float halfX2 = size.getXTop() / 2.0F;
        float halfY2 = size.getYTop() / 2.0F;
        float length = size.getZ();
        // The center lies midway along z, so the normals below point away from the middle of the
        // prism.
        center.set(0, 0, length / 2);

        /* Set up locations of corners: bottom at z = 0, top at z = length */
        corners[0] = new Point3f(-halfX1, halfY1, 0);
        // Bottom corners at z = 0 use the bottom half-widths, and top corners at z = length use
        // the top ones. For example, an XBottom of 2 puts the bottom corners at x = ±1.
        corners[1] = new Point3f(halfX1, halfY1, 0);
        corners[2] = new Point3f(-halfX1, -halfY1, 0);
        corners[3] = new Point3f(halfX1, -halfY1, 0);
        corners[4] = new Point3f(-halfX2, halfY2, length);
        corners[5] = new Point3f(halfX2, halfY2, length);
        corners[6] = new Point3f(-halfX2, -halfY2, length);
        corners[7] = new Point3f(halfX2, -halfY2, length);

        /* Set up normals */
        for(int i = 0; i < 8; i++) {
            // Each corner normal is the unit vector from the center to that corner.
            normals[i] = new Vector3f(corners[i]);
            normals[i].sub(center);
            normals[i].normalize();
        }

        /* Six faces, four corners each */
        vertices[0] = corners[0];
        // Vertices 0-3 are the bottom face at z = 0, 4-7 the top, 8-11 the -x side, 12-15 the +x
        // side, 16-19 the +y side and 20-23 the -y side.
        vertices[1] = corners[2];
        vertices[2] = corners[3];
        vertices[3] = corners[1];

        vertices[4] = corners[5];
        vertices[5] = corners[7];
        vertices[6] = corners[6];
        vertices[7] = corners[4];

        vertices[8] = corners[4];
        vertices[9] = corners[6];
        vertices[10] = corners[2];
        vertices[11] = corners[0];

        vertices[12] = corners[1];
        vertices[13] = corners[3];
        vertices[14] = corners[7];
        vertices[15] = corners[5];

        vertices[16] = corners[4];
        vertices[17] = corners[0];
        vertices[18] = corners[1];
        vertices[19] = corners[5];

        vertices[20] = corners[6];
        vertices[21] = corners[7];
        vertices[22] = corners[3];
        vertices[23] = corners[2];

        result.setCoordinates(0, vertices);
        Vector3f[] vertexNormals = new Vector3f[vertices.length];
        for(int i = 0; i < vertices.length; i++) {
            vertexNormals[i] = new Vector3f(vertices[i]);
            vertexNormals[i].sub(center);
            vertexNormals[i].normalize();
        }
        result.setNormals(0, vertexNormals);
        return result;
    }

    private void constructAppearance() {
        prismAppearance = new Appearance();
        // The arguments are ambient, emissive, diffuse and specular colors, then shininess, where
        // 128 is Java 3D's maximum.
        Material m = new Material(pink, black, pink, white, 128);
        prismAppearance.setMaterial(m);

        /* Set up rendering polygon mode */
        PolygonAttributes polyAtts = new PolygonAttributes();
        // POINT draws points, LINE lines, FLAT filled faces, and SHADED filled faces showing back
        // faces as well.
        switch(rendering.getPolygonRenderingMode()) {
            case Rendering.POINT:
                polyAtts.setPolygonMode(PolygonAttributes.POLYGON_POINT);
                break;
            case Rendering.LINE:
                polyAtts.setPolygonMode(PolygonAttributes.POLYGON_LINE);
                break;
            case Rendering.SHADED:
                /* Show back faces too; falls through to filled mode. */
                polyAtts.setCullFace(PolygonAttributes.CULL_NONE);
                // Flipping back-face normals lights the inside of the prism properly once culling
                // is off. SHADED then continues into FLAT's fill mode.
                polyAtts.setBackFaceNormalFlip(true);
            case Rendering.FLAT:
                polyAtts.setPolygonMode(PolygonAttributes.POLYGON_FILL);
                break;
            default:
                GDebug.Assert(true, "Invalid polygon rendering mode.");
        }
        prismAppearance.setPolygonAttributes(polyAtts);

        /* Set up transparency */
        if(rendering.getPolygonRenderingMode() == Rendering.SHADED) {
            // Only SHADED gets screen-door transparency at 0.2, so the see-through look goes
            // together with drawing back faces.
            TransparencyAttributes ta =
                new TransparencyAttributes(TransparencyAttributes.SCREEN_DOOR, 0.2F);
            prismAppearance.setTransparencyAttributes(ta);
            m.setLightingEnable(true);
        }
    }
}
