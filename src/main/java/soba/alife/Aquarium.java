/*
 * Builds the static scene of a simulated tank: a box given by two corners, six rigid wall
 * peabodies around it, the landscape model and the other static models of the media catalog. The
 * constructor fixes the order: walls first, then the landscape, which lands at index 0 of the
 * stored lists, then the catalog entities. Each model is added to a Java 3D BranchGroup and
 * recorded in four parallel lists. Those lists and the wall peabodies are serialized, while the
 * scene group, rendering and monitoring are transient. After deserialization the caller sets
 * rendering and monitoring, and getBranchGroup rebuilds the scene from the lists.
 */
package soba.alife;

import dali.GDebug;
import dali.graphics.data.CompressedShapes;
import dali.graphics.data.PrismShape;
import dali.graphics.data.Shapes;
import dali.graphics.data.StaticEntity;
import dali.graphics.data.UncompressedShapes;
import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.loaders.DaliLoader;
import dali.loaders.ParseException;
import dali.physics.Prism;
import dali.physics.RigidPeabody;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import soba.media.MediaEntry;
import soba.media.MediaLoader;

public class Aquarium implements Serializable {
    
    private static Random random = new Random();
    
    public static final int DEFAULT = -1;
    
    /**
     * The six wall peabodies built by initializeBounds; not transient, so they survive
     * serialization and need no rebuilding.
     */
    private Vector permanentPeabodies;
    
    // The rendering module.
    private transient Rendering rendering;
    /**
     * Like rendering, this is null after deserialization until setMonitoring is called, and
     * convertStorageToRendering asserts that it is set.
     */
    private transient Monitoring monitoring;
    
    /**
     * Extent of the box along x, y and z; the five-argument constructor overwrites this default
     * with upperCorner minus lowerCorner, so getGroundHeight returns the z extent.
     */
    private Vector3d aquariumExternalSize = new Vector3d(40, 40, 1.5);
    private Point3d lowerCorner;
    private Point3d upperCorner;
    
    // Texture mapping scaling factors.
    private Vector2d textureScale = new Vector2d(10, 10);
    
    /**
     * Extra height that getFullHeight adds on top of the z extent; the constructor replaces this
     * default.
     */
    private double depth = 5.0;
    private double fogDepth;
    
    // Storage representation of the loaded shapes, translated into the rendering
    // representation after deserialization.
    private ArrayList shapesForSerialization = new ArrayList();
    
    /**
     * positions, rotations and embeddings grow in step with shapesForSerialization: each load that
     * yields uncompressed shapes appends one entry to each list, so index i in all four describes
     * the same entity.
     */
    private ArrayList positions;
    private ArrayList rotations;
    private ArrayList embeddings;
        
    // Rendering group node.
    private transient BranchGroup landscapeBG;

    /**
     * Leaves the bounds, the lists and the scene unset; the five-argument constructor does all of
     * the setup.
     */
    public Aquarium() { }
    
    /**
     * Creates an instance of the landscape description.
     */
    public Aquarium(String modelFilename, float scaleFactor, 
                      Point3d lowerCorner, Point3d upperCorner, double depth) {
        // Rendering and monitoring come from the global State; the loaders below log through
        // monitoring, so both must be in place before any loading.
        this.rendering = rendering = State.rendering;
        this.monitoring = monitoring = State.monitoring;
        this.lowerCorner = lowerCorner;
        this.upperCorner = upperCorner;
        // With corners (0,0,0) and (40,40,2) the extent becomes (40,40,2).
        double x = upperCorner.x-lowerCorner.x;
        double y = upperCorner.y-lowerCorner.y;
        double z = upperCorner.z-lowerCorner.z;
        aquariumExternalSize.set(x, y, z);
        this.depth = depth;
        
        rendering.getUniverse().getScene();
        fogDepth = 15.0;
        
        // The group must exist before the loaders run, because they add their entities to it.
        landscapeBG = new BranchGroup();

        positions = new ArrayList();
        rotations = new ArrayList();
        embeddings = new ArrayList();

        // The walls go in before the landscape because loadLandscapeObj may draw them through
        // displayBoundingPeabodies, which reads permanentPeabodies.
        initializeBounds(lowerCorner, upperCorner);
                
        // A false result means the landscape failed for some reason that was already logged; the
        // constructor then throws, so no aquarium without a landscape is returned.
        if (!loadLandscape(modelFilename, scaleFactor))
            throw new IllegalStateException("Couldn't load the landscape '" +
                                            modelFilename + "'.");
        
        // Add the static entities.
        loadStaticEntities(modelFilename, 0.7f);
    }
    
    public double getXDimension() {
        return aquariumExternalSize.x;
    }
    
    public double getYDimension() {
        return aquariumExternalSize.y;
    }
    
    public void getCenter(Vector3d result) {
        // Midpoint of each axis, computed as half the extent plus the lower corner; corners
        // (0,0,0) and (40,40,2) give (20,20,1).
        result.set((upperCorner.x-lowerCorner.x)/2+lowerCorner.x,
                    (upperCorner.y-lowerCorner.y)/2+lowerCorner.y,
                    (upperCorner.z-lowerCorner.z)/2+lowerCorner.z);
    }
    
    public void getCenter(Vector3f result) {
        // Computes in double through the other overload, then narrows each component to float.
        Vector3d temp = new Vector3d();
        getCenter(temp);
        result.set((float) temp.x, (float) temp.y, (float) temp.z);
    }
    
    /**
     * Get total height, including depth of ground "cube".
     */
    public double getFullHeight() {
        // With a z extent of 2 and a depth of 5 this returns 7.
        return aquariumExternalSize.z+depth;
    }
    
    public double getDepth() {
        return depth;
    }
    
    public double getGroundHeight() {
        return aquariumExternalSize.z;
    }
    
    /**
     * The BranchGroup representing the rendered Aquarium.
     */
    public BranchGroup getBranchGroup() {
        // Convert the storage representation to the rendering one.
        if (landscapeBG == null)
            convertStorageToRendering();
        // After the five-argument constructor the group already exists and is returned as built.
        // Only a deserialized instance, whose transient group is null, takes the rebuild path, and
        // that path needs setMonitoring and setRendering called first.
        return landscapeBG;
    }
    
    /**
     * Returns an enumeration of all the bounding peabodies of this Aquarium.
     */
    public Enumeration enumPermanentPeabodies() {
        // Enumerates the Vector filled by initializeBounds, in wall order 0 to 5.
        return permanentPeabodies.elements();
    }
    
    /**
     * Monitoring control is assigned this way due to the transience of the monitoring control
     * object.
     */
    public void setMonitoring(Monitoring monitoring) {
        this.monitoring = monitoring;
    }
    
    /**
     * Rendering control is assigned this way due to the transience of the rendering control
     * object.
     */
    public void setRendering(Rendering rendering) {
        this.rendering = rendering;
    }
    
    /**
     * Translates the model representation from the storage one to the rendering one. Called after
     * loading a serialized Aquarium. It is not safe to call this method without first assigning valid
     * monitoring and rendering objects.
     */
    private void convertStorageToRendering() {
        UncompressedShapes shapesString = null;
        StaticEntity staticEntity = null;
        
        // Fails here when the setters were not called after deserialization, since both objects
        // are transient.
        GDebug.Assert(monitoring != null &&
                      rendering   != null);
        
        // A fresh group: the rebuild always starts from the serialized lists, never from an
        // earlier scene.
        landscapeBG = new BranchGroup();
        
        // Iterate over all loaded static entities and convert them
        for(int i = 0; i < shapesForSerialization.size(); ++i) {
            // Index i reads the same slot of positions, rotations and embeddings, relying on the
            // four lists having grown in step.
            Object shapeObject = shapesForSerialization.get(i);
            if(shapeObject instanceof UncompressedShapes) {    
                shapesString = (UncompressedShapes)shapeObject; 
                // The stored shapes are given the live monitoring and rendering objects before
                // they are asked for rendering shapes.
                shapesString.setMonitoring(monitoring);
                shapesString.setRendering(rendering);
                
                //Create a rendering version
                Shapes shapes = shapesString.getShapesForRendering();
                
                // Now create an actual static entity.
                Point3d position = (Point3d)positions.get(i);
                Matrix3d rotation = (Matrix3d)rotations.get(i);
                // Embeddings are stored boxed as Float because the list holds objects; both
                // loaders store 0.
                float embedding = ((Float)embeddings.get(i)).floatValue();
                    
                GDebug.Assert(position != null);
                GDebug.Assert(rotation != null);
                GDebug.Assert(embedding >= 0);
                // Index 0 holds the landscape, since the constructor loads it before any catalog
                // entity, so it is rebuilt with false as in loadLandscapeObj and every later entry
                // with true.
                staticEntity = new StaticEntity(shapes, (i!=0));
                staticEntity.setPosition(position, rotation, embedding);
                landscapeBG.addChild(staticEntity);
            }
            else if(shapeObject instanceof CompressedShapes) {
                // We can't handle this yet
            }
            else {
               monitoring.assert_.assert_(true, "Error uncompressing Aquarium."); 
            }
        }
        
        // Show the bounding prisms if requested.
        if ((rendering.getEntityRenderingMode() & Rendering.PEABODY) != 0)
            displayBoundingPeabodies();
    }
    
    /**
     * Adds 6 peabodies to the aquarium to prevent Entities from flying off
     */
    private void initializeBounds(Point3d lowerCorner, 
                              Point3d upperCorner) {
    
        // Each wall's prism takes the box extent along one axis and three times the extent along
        // the other two, with HOLE_MULTIPLIER as the last argument.
        final float INFINITY_MULTIPLIER = 3;
        final float HOLE_MULTIPLIER = 1;
    
        // Float copies of the double corners, so every wall size and position is computed in
        // float.
        Point3f dimensions = new Point3f(upperCorner);
        dimensions.sub(new Point3f(lowerCorner));
    
        Point3f halfDimensions = new Point3f(dimensions);
        halfDimensions.scale(0.5f);
    
        // center is the midpoint of the corners; with (0,0,0) and (40,40,2) it is (20,20,1),
        // dimensions is (40,40,2) and halfDimensions is (20,20,1).
        Point3f center = new Point3f(lowerCorner);
        center.add(new Point3f(upperCorner));
        center.scale(0.5f);
    
        Prism[] wallPrisms = new Prism[6];
        Vector3f[] wallPositions = new Vector3f[6];
        
        // Walls 0 and 1 take the plain x extent where the others triple it, and sit past the low
        // and high x faces: with the example corners their positions are (-20,20,-2) and
        // (60,20,-2).
        wallPrisms[0] = new Prism(dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.z,
                           HOLE_MULTIPLIER);
        wallPositions[0] = new Vector3f((float)lowerCorner.x-halfDimensions.x,
                              center.y,
                              (float)lowerCorner.z-dimensions.z);    
        wallPrisms[1] = new Prism(dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.z,
                           HOLE_MULTIPLIER);
        wallPositions[1] = new Vector3f((float)upperCorner.x+halfDimensions.x,
                              center.y,
                              (float)lowerCorner.z-dimensions.z);
        // Walls 2 and 3 do the same along y, at (20,-20,-2) and (20,60,-2) in the example.
        wallPrisms[2] = new Prism(INFINITY_MULTIPLIER*dimensions.x,
                           dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.x,
                           dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.z,
                           HOLE_MULTIPLIER);
        wallPositions[2] = new Vector3f(center.x,
                              (float)lowerCorner.y-halfDimensions.y,
                              (float)lowerCorner.z-dimensions.z);
        wallPrisms[3] = new Prism(INFINITY_MULTIPLIER*dimensions.x,
                           dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.x,
                           dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.z,
                           HOLE_MULTIPLIER);    
        wallPositions[3] = new Vector3f(center.x,
                              (float)upperCorner.y+halfDimensions.y,
                              (float)lowerCorner.z-dimensions.z);
        // Walls 4 and 5 take the plain z extent with x and y tripled; in the example wall 4 sits
        // at (20,20,-2) and wall 5 at (20,20,2), the upper corner's z.
        wallPrisms[4] = new Prism(INFINITY_MULTIPLIER*dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           dimensions.z,
                           HOLE_MULTIPLIER);
        wallPositions[4] = new Vector3f(center.x,
                              center.y,
                              (float)lowerCorner.z-dimensions.z);
        wallPrisms[5] = new Prism(INFINITY_MULTIPLIER*dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           INFINITY_MULTIPLIER*dimensions.x,
                           INFINITY_MULTIPLIER*dimensions.y,
                           dimensions.z,
                           HOLE_MULTIPLIER);
        wallPositions[5] = new Vector3f(center.x,
                              center.y,
                              (float)upperCorner.z);
        // A fresh Vector on each call, so calling this again replaces the walls instead of adding
        // to them.
        permanentPeabodies = new Vector();
        for (int i=0 ; i<6 ; i++) {
            // Every wall gets the same two axis vectors along x and y, so all six share one
            // orientation and differ only in prism and position.
            RigidPeabody rp = new RigidPeabody(wallPositions[i],
                                               new Vector3f(1.0f, 0.0f, 0.0f),
                                               new Vector3f(0.0f, 1.0f, 0.0f),
                                               wallPrisms[i]);
            permanentPeabodies.addElement(rp);
        }
    }
    
    /**
     * Displays the prisms of the hull of this Aquarium. Useful for debug purposes.
     */
    protected void displayBoundingPeabodies() {
    
        RigidPeabody rp;
        PrismShape ps;
        // origin is reused for every wall; setTranslation copies its values into each new
        // Transform3D.
        Vector3f origin = new Vector3f();
        Transform3D t3d;
        TransformGroup tg;
    
        // Each wall becomes a translation-only TransformGroup holding a PrismShape, added to
        // landscapeBG, which must therefore already exist.
        for (int i=0 ; i < permanentPeabodies.size() ; i++) {
            rp = (RigidPeabody)permanentPeabodies.get(i);
            ps = new PrismShape(rp.getPrism());
            t3d = new Transform3D();
            rp.getPosition(origin);
            t3d.setTranslation(origin);
            tg = new TransformGroup(t3d);
            tg.addChild(ps);
            landscapeBG.addChild(tg);
        }
    }    
    
    /**
     * Loads every static entity of the media catalog except the landscape
     * model itself.
     */
    private void loadStaticEntities(String modelFilename, float embedding) {
    
        int i;
    
        // Static entities are placed without embedding.
        float groundEmbedding = 0.0f;
    
        // One loader serves every catalog entry; its storage and rendering shapes are read after
        // each loadStatic and before the next load.
        DaliLoader sl = new DaliLoader();
        
        // Load all static entities.
        ArrayList mediaNames = MediaLoader.getCatalog(MediaLoader.Type_OBJ);
         
        for(i = 0; i < mediaNames.size(); ++i) {
            
            String attemptedFilename = ((MediaEntry)mediaNames.get(i)).getName();
            // Each catalog name must contain .obj, and the part before its first occurrence is the
            // load name, so rock.obj gives rock; a name without it makes indexOf return -1 and
            // substring throw.
            String actualFilename = attemptedFilename.substring(0, 
                                                           attemptedFilename.indexOf(".obj"));
            
            // Skips the landscape, which the constructor has already loaded, so it is not added
            // twice.
            if(actualFilename.equals(modelFilename)) continue;
            
            try {
                sl.loadStatic(actualFilename, "");
            } catch (FileNotFoundException e) {
                monitoring.output.println("ERROR", 
                                          "Static entity file not found: " + 
                                          e.getMessage());
                // Any load failure logs and returns, so entries earlier in the catalog stay in the
                // scene and later ones are never tried.
                return;
            } catch (ParseException e2) {
                monitoring.output.println("ERROR",
                                          "Parse exception while reading static entity file: " +
                                          e2.getMessage());
                return;
            } catch (UnsupportedEncodingException uee) {
                monitoring.output.println("ERROR",
                                          "Problem with loading texture of static entity: " +
                                          uee.getMessage());
                return;
            }
            
            // Loading has succeeded, so record this for later 
            // serialization, if needed.
            
            //Get the compiled serialization model
            Serializable serializedModel;
            serializedModel = sl.getShapesForStorage();
            
            UncompressedShapes uncompressedShapes = null;
            if (serializedModel instanceof UncompressedShapes) {
                uncompressedShapes = (UncompressedShapes)serializedModel;
                shapesForSerialization.add(uncompressedShapes);
            }
            else if (serializedModel instanceof CompressedShapes) {
                // We can't handle this yet!
                monitoring.output.println("ENTITY",
                    "Attempted to add an entity with compressed geometry - this feature is currently unavailable.");
                // Compressed shapes add nothing to any of the four lists, which keeps them
                // aligned.
                continue; //just skip this file
            }
            else {
                monitoring.assert_.assert_(true, "Error loading static entities."); 
            }
            
            // Shapes, too, for rendering right now.
            Shapes renderingShapes = sl.getShapesForRendering();
    
            // Now create an actual static entity.
            StaticEntity staticEntity = new StaticEntity(renderingShapes);
            // The position is the entity's own default, the rotation is identity and the embedding
            // is 0; the same values are stored for rebuilding after deserialization.
            Point3d position = new Point3d();
        
            staticEntity.getDefaultPosition(position);
        
            Matrix3d rotation = new Matrix3d();
            rotation.setIdentity();
        
            //add position data in serialization strings
            positions.add(position);
            rotations.add(rotation);
            embeddings.add(new Float(groundEmbedding));
        
            // Now this static entity falls "naturally" to the ground.
            staticEntity.setPosition(position, rotation, groundEmbedding);
            landscapeBG.addChild(staticEntity);
        }        
    }
    
    /**
     * Turns a false result from loadLandscapeObj into an exception so that it is logged through
     * GDebug and the method returns false.
     */
    protected boolean loadLandscape(String modelFilename, float scaleFactor) {
    
        boolean result = false;
    
        try {
            
            if(!loadLandscapeObj(modelFilename)) {
                throw new Exception ("Couldn't load the .obj file '" +
                                       modelFilename +
                                       "'.");
            } 
                    
            result = true;
    
        } catch (Exception e) {
            GDebug.debOut.println("ERROR", e.toString());
        }
    
        return result;
    }
    
    /**
     * Loads the landscape, records its uncompressed shapes with default position, identity
     * rotation and zero embedding in the parallel lists, and adds it to landscapeBG. Every
     * failure, including a missing file or compressed geometry, ends in the outer catch and
     * returns false.
     */
    protected boolean loadLandscapeObj(String fileName) {
        boolean result = false;
        Serializable serializedModel = null;
    
        try {
            DaliLoader sl = new DaliLoader();
            try {
                sl.loadStatic(fileName, ".");
            } 
            catch (UnsupportedEncodingException uee) {
                monitoring.output.println("ERROR",
                    "Problem with loading texture while building landscape: " +
                    uee.getMessage());
                // Rethrown after logging so that the outer catch turns it into a false result; the
                // parse case below does the same.
                throw uee;
            }
            catch (ParseException pe) {
               monitoring.output.println("ERROR",
                    "Parse exception while reading temporary landscape file: " +
                    pe.getMessage());
               throw pe;
            }
            
            //Get the compiled serialization model
            serializedModel = sl.getShapesForStorage();
            UncompressedShapes uncompressedShapes = null;
            if (serializedModel instanceof UncompressedShapes) {
                uncompressedShapes = (UncompressedShapes)serializedModel;
                shapesForSerialization.add(uncompressedShapes);
            }
            else if (serializedModel instanceof CompressedShapes) {
                // We can't handle this yet!
                monitoring.output.println("ENTITY",
                    "Attempted to add landscape with compressed geometry - this feature is currently unavailable.");
                // Unlike the catalog loader, this path fails on compressed geometry, and the
                // constructor then throws.
                throw new Exception("Compressed geometry is not yet supported.");
            }
            else {
                monitoring.assert_.assert_(true, "Error loading landscape."); 
            }
            
            // Shapes, too, for rendering right now.
            Shapes renderingShapes = sl.getShapesForRendering();
    
        // Now create an actual static entity.
        StaticEntity staticEntity = new StaticEntity(renderingShapes, false);
        Point3d position = new Point3d();
    
        // Because this runs before loadStaticEntities, these entries sit at index 0 of each list,
        // which convertStorageToRendering relies on.
        staticEntity.getDefaultPosition(position);
    
        Matrix3d rotation = new Matrix3d();
        rotation.setIdentity();
    
        //add position data in serialization strings
        positions.add(position);
        rotations.add(rotation);
        embeddings.add(new Float(0));
    
        // Now this static entity falls "naturally" to the ground.
        staticEntity.setPosition(position, rotation, 0.0);
        landscapeBG.addChild(staticEntity);

        // Walls are drawn here at construction when the rendering mode includes PEABODY;
        // convertStorageToRendering repeats the check when rebuilding.
        if ((rendering.getEntityRenderingMode() &
            Rendering.PEABODY) != 0)
            displayBoundingPeabodies();
                        
        result = true;
        
        } catch (Exception e) {
            System.out.println("BAD THING HAPPENED.  FIX.");
            e.printStackTrace(System.out);
        }
        return result;
    }
    
}
