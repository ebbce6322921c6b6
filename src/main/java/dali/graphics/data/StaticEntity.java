/*
 * Places one Shapes model in the scene as a BranchGroup with a single TransformGroup holding it.
 * Construction order matters: computeMidpointAndDimensions first reads each shared shape's bounds
 * to get a bounding sphere, radius, height and an offset that moves the sphere center to the
 * origin, and optionally creates a prism rigid body. buildSceneGraph then uses that offset and
 * body, and setPosition places the entity, rewriting the transform and, when a body exists, its
 * position.
 */
package dali.graphics.data;

import dali.GDebug;
import dali.graphics.renderer.Constants;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.Prism;
import dali.physics.RigidPeabody;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Link;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class StaticEntity extends BranchGroup implements Constants {
    private Monitoring system = State.monitoring;
    private Rendering rendering = State.rendering;
    private Shapes shapes;
    /**
     * Stays null when constructed without physics; setPosition and the PEABODY rendering check
     * both allow for that.
     */
    private RigidPeabody rigidPeabody;
    private double radius;
    /**
     * Extent of the combined bounding box along z, in model units.
     */
    private double height;
    private Point3d center;
    private TransformGroup transformGroup;
    /**
     * Negated center of the bounding sphere, applied so the model's bounds center sits at the
     * transform origin.
     */
    private Vector3d originalOffset;
    /**
     * Held in model coordinates; setPosition does not move it.
     */
    private BoundingSphere entityBounds;


    public StaticEntity(Shapes shapes) {
        this(shapes,true);
    }

    public StaticEntity(Shapes shapes,boolean thereIsPhysics) {
        GDebug.Assert(shapes != null);
        this.shapes = shapes;

        // Do not allow picking of static entities
        setPickable(false);

        // Must run before buildSceneGraph, which needs originalOffset and rigidPeabody.
        computeMidpointAndDimensions(thereIsPhysics);
        buildSceneGraph();

        // Offset by default offset in shapes
        Matrix3d rotation = new Matrix3d();
        rotation.setIdentity();
        setPosition(new Point3d(), rotation,0);
    }

    /**
     * Yields the bounding sphere center, since originalOffset is its negation.
     */
    public void getDefaultPosition(Point3d position) {
        position.set(originalOffset);
        position.negate();
    }

    public void setPosition(Point3d worldCoordinates, Matrix3d rotation, double height) {
        double coordinates[] = new double[3];
        Vector3d position, displacement;
        Transform3D heading;

        worldCoordinates.get(coordinates);
        // The height argument is a fraction of the entity height: with this.height 4 and z 0,
        // height 0 gives z 2, height 0.5 gives 0 and height 1 gives -2.
        coordinates[2] += this.height - height * this.height;
        coordinates[2] -= this.height / 2.;

        position = new Vector3d(coordinates[0], coordinates[1], coordinates[2]);
        displacement = new Vector3d(originalOffset);
        // Rotating the offset makes the model turn about its bounds center rather than its model
        // origin.
        rotation.transform(displacement);
        position.add(displacement);

        heading = new Transform3D(rotation, position, 1.0);
        transformGroup.setTransform(heading);

        if (rigidPeabody != null) {
            // Only the translation reaches the rigid body; the rotation is not passed on.
            rigidPeabody.setPosition(new Vector3f(position));
        }
    }

    public RigidPeabody getRigidPeabody() {
        return rigidPeabody;
    }

    public BoundingSphere getBoundingSphere() {
        return entityBounds;
    }

    private void buildSceneGraph() {
        Transform3D placement;
        PrismShape prismShape;
        Enumeration entries;
        SharedGroup sharedShape;
        Link link;
        Vector surfaces;

        placement = new Transform3D();
        // Temporary placement; the constructor's setPosition call replaces it.
        placement.setTranslation(originalOffset);
        transformGroup = new TransformGroup(placement);
        // Write access lets setPosition change the transform after the group is live.
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        // Render the rigid body for collision detection
        if (((rendering.getEntityRenderingMode() & Rendering.PEABODY) != 0) && (rigidPeabody != null)) {
            prismShape = new PrismShape(rigidPeabody.getPrism());
            transformGroup.addChild(prismShape);
        }

        // Render entities
        if ((rendering.getEntityRenderingMode() & Rendering.MESH) != 0) {
            entries = shapes.elements();
            while (entries.hasMoreElements()) {
                surfaces = (Vector) entries.nextElement();
                for (int i = 0; i < surfaces.size(); i++) {
                    sharedShape = (SharedGroup) surfaces.get(i);
                    // A SharedGroup can enter a scene graph only through a Link, and the same
                    // cached group may be linked by several entities.
                    link = new Link(sharedShape);
                    transformGroup.addChild(link);
                }
            }
        }
        addChild(transformGroup);
    }

    private void computeMidpointAndDimensions(boolean thereIsRigidPeabody) {
        BoundingBox assembledBounds;
        Bounds bounds;
        Enumeration entries;
        SharedGroup surface;
        Shape3D surfaceShape;
        Point3d lower, upper;
        Vector surfaces;
        double coordinates[], dimensions[];

        entityBounds = null;
        assembledBounds = null;
        for (entries = shapes.elements(); entries.hasMoreElements();) {
            surfaces = (Vector) entries.nextElement();
            for (int i = 0; i < surfaces.size(); i++) {
                surface = (SharedGroup) surfaces.get(i);
                // Child 0 is the Shape3D that Shapes.buildShapes added; reading it and its bounds
                // relies on the capabilities set there.
                surfaceShape = (Shape3D) surface.getChild(0);
                bounds = surfaceShape.getBounds();
                if (entityBounds == null) {
                    // Sphere and box are both seeded from the first bounds, then grown by every
                    // later surface.
                    entityBounds = new BoundingSphere(bounds);
                    assembledBounds = new BoundingBox(bounds);
                } else {
                    entityBounds.combine(bounds);
                    assembledBounds.combine(bounds);
                }
            }
        }

        // Get the mid-point and dimensions
        radius = entityBounds.getRadius();
        center = new Point3d();
        entityBounds.getCenter(center);

        lower = new Point3d();
        upper = new Point3d();
        assembledBounds.getLower(lower);
        assembledBounds.getUpper(upper);
        coordinates = new double[3];
        dimensions = new double[3];
        lower.get(coordinates);
        upper.get(dimensions);
        // With lower z -1 and upper z 3, height is 4.
        height = dimensions[2] - coordinates[2];

        // Compute the offset vector
        originalOffset = new Vector3d(center);
        originalOffset.negate();

        /*
         * Create a rigid peabody with square sides as wide as the bounding diameter
         * and the total height matching the distance between the overall upper and lower
         * limits.
         */
        if (thereIsRigidPeabody) {
            float 
		      dimension;
            Prism prism;
            Vector3f initialPositionRelativeToCenterOfMass, forward, up;
            dimension = (float)(radius*2.0);
            prism = new Prism(dimension, dimension, dimension, dimension, (float) height, 1.f);

            // The body's initial position is half the height up the z axis, with x as forward and
            // y as up.
            initialPositionRelativeToCenterOfMass = new Vector3f(0.f, 0.f, (float)(0.5*height));
            forward = new Vector3f(1.f, 0.f, 0.f);
            up = new Vector3f(0.f, 1.f, 0.f);
            rigidPeabody = new RigidPeabody(initialPositionRelativeToCenterOfMass, forward, up, prism);
        }
    }
}
