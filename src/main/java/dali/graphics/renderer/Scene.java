package dali.graphics.renderer;

import com.sun.j3d.utils.picking.behaviors.PickRotateBehavior;
import com.sun.j3d.utils.picking.behaviors.PickTranslateBehavior;
import com.sun.j3d.utils.picking.behaviors.PickZoomBehavior;

import dali.graphics.behaviors.SimulationCallback;
import dali.graphics.behaviors.SimulationUpdateBehavior;
import dali.graphics.data.CompressedShapes;
import dali.graphics.data.DynamicEntity;
import dali.graphics.data.Shapes;
import dali.graphics.data.StaticEntity;
import dali.graphics.data.UncompressedShapes;
import dali.graphics.geometry.Axis;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.Peabody;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Background;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.vecmath.Color3f;

/**
 *
 *          <p>For a simulation that has Java3D as the rendering engine, this
 *          class is the primary interface for performing all manipulations
 *          with respect to graphics display.  This includes:</p>
 *
 *          <ul>
 *            <li>addEntity(Peabody, Shapes) - to add a new object into the
 *                scene,</li>
 *
 *            <li>update() - to update physical state data influencing graphics
 *                display.</li>
 *          </ul>
 *
 *          <p>Instances of Scene are created and managed by Universe.
 *          This class derives from BranchGroup, and is therefore a java
 *          wrapper around the idea of a scene graph.</p>
 *
 */

public class Scene extends BranchGroup implements Constants {

    
    /** System monitoring controls to be used with the creation, maintenance, and destruction duties
    * of this class.
    */
    private Monitoring system = State.monitoring;

    /** Universe to which this Scene is associated, and
    * may be related. */
    private Universe universe;

    /** Collection of dynamic entities that exist in
    * the scene - that is, have a sphere of influence in
    * the simulation.
    */
    private Vector entities = new Vector();

    /** View, lighting, and rendering controls on the scene.*/
    private Rendering rendering = State.rendering;
    
    /**
    * Camera is associated with a scene.
    */
    protected Camera camera;

    /**
    * Time to be used for updating the camera.
    */
    protected long cameraTime = 50;

    /** Branch group for behaviors. */
    private BranchGroup behaviorsBG = new BranchGroup();

    /** Branch group for base scene elements. */
    private BranchGroup staticElementsBG = new BranchGroup();

    /** Branch group for all animated elements in scene. */
    private BranchGroup animatedElementsBG = new BranchGroup();

    /** Branch group for entity branches in scene. */
    private BranchGroup entitiesBG = new BranchGroup();

    /**
    * Provides a bridge between the simulation update to OpenGL rendering
    * called by the Behavior scheduler.
    */
    protected SimulationUpdateBehavior simUpdater = null;

    /**
    * Monitor on which render() waits until halt() is called.
    */
    protected Object renderFnMutex = new Object();

    /** Set by halt() under renderFnMutex; render() waits until it is true. */
    private boolean halted = false;

    /**
     *  Constructs the scene, the object that contains most objects in the scene graph.
     *
     * @param universe The universe that constructs and manages instances of the Scene.
     */
    Scene(Universe universe) {
        // Fields are filled from State.monitoring and State.rendering as the object is created.
        // Universe calls State.setState before constructing the Scene, so these are the universe's
        // own controls.
        this.universe = universe;

        // Set capabilities on main scene branch group:
        setCapability(ALLOW_CHILDREN_WRITE);
        // Universe compiles this group and makes it live. From then on, children can only be added
        // or removed if these capabilities were set beforehand.
        setCapability(ALLOW_CHILDREN_EXTEND);

        // Set capabilities on the behaviors for this scene.
        behaviorsBG.setCapability(ALLOW_CHILDREN_WRITE);
        behaviorsBG.setCapability(ALLOW_CHILDREN_READ);
        behaviorsBG.setCapability(ALLOW_CHILDREN_EXTEND);

        // Set capabilities on the base elements in this scene.
        staticElementsBG.setCapability(ALLOW_CHILDREN_WRITE);
        staticElementsBG.setCapability(ALLOW_CHILDREN_READ);
        staticElementsBG.setCapability(ALLOW_CHILDREN_EXTEND);

        // Set capabilities on the animated elements in this scene.
        animatedElementsBG.setCapability(ALLOW_CHILDREN_WRITE);
        animatedElementsBG.setCapability(ALLOW_CHILDREN_READ);
        animatedElementsBG.setCapability(ALLOW_CHILDREN_EXTEND);

        // Set capabilities on the physically simulated entities in this scene.
        entitiesBG.setCapability(ALLOW_CHILDREN_WRITE);
        entitiesBG.setCapability(ALLOW_CHILDREN_READ);
        // removePeabody reads numChildren and getChild, and addEntity adds children while live. So
        // entitiesBG needs READ, WRITE and EXTEND.
        entitiesBG.setCapability(ALLOW_CHILDREN_EXTEND);

        addChild(behaviorsBG);
        addChild(staticElementsBG);
        addChild(animatedElementsBG);
        addChild(entitiesBG);

        // Set the background color  and intensity :
        // E.G. 0 0 0 = black (default); 1 1 1 = white
        Background bg = new Background(new Color3f(0.0f, 0.05f, 0.4f));
        // The bounding leaf is attached to the platform geometry in Universe, so the background's
        // application region moves with the viewer.
        bg.setApplicationBoundingLeaf(cameraBoundingLeaf);

        staticElementsBG.addChild(bg);

        // The axis is added only when the AXIS switch is on.
        if (rendering.switchState(Rendering.AXIS)){
            system.output.println("SCENEGRAPH", "Adding axis in scene.");
            staticElementsBG.addChild(new Axis());
        }

        if (rendering.switchState(Rendering.ROTATION)){
			// getCanvas3D() is not null here because Universe creates its canvas before
			// constructing the Scene. These pick behaviors act only on entitiesBG. Universe leaves
			// out its own Picking when the ROTATION switch is on.
			PickRotateBehavior pickRotateBehavior = new PickRotateBehavior(entitiesBG,getCanvas3D(),boundingSphere1km);
			PickTranslateBehavior pickTranslateBehavior = new PickTranslateBehavior(entitiesBG,getCanvas3D(),boundingSphere1km);
			PickZoomBehavior pickZoomBehavior = new PickZoomBehavior(entitiesBG,getCanvas3D(),boundingSphere1km);
			behaviorsBG.addChild(pickRotateBehavior);
			behaviorsBG.addChild(pickTranslateBehavior);
			behaviorsBG.addChild(pickZoomBehavior);
        }

        // Without scheduling bounds a Java3D behavior is never activated.
        simUpdater = new SimulationUpdateBehavior(50);
        simUpdater.setSchedulingBounds(boundingSphere1km);
        behaviorsBG.addChild(simUpdater);
    }

    /**
    * Provides the camera time variable for updating the camera.
    */
    public void setCameraTime(long cameraTime) {
        // updateAllPeabodies overwrites this value on every update.
        this.cameraTime=cameraTime;
    }

    /**
     *  Returns the Canvas3D of the universe this scene belongs to.
     *
     *  @return The Canvas3D component of the universe.
     */
     public Canvas3D getCanvas3D(){
        return universe.getCanvas3D();
     }

    /**
     *  Returns the BranchGroup containing nodes for most scene behaviors in
     *  the scene.
     *
     *  @return BranchGroup with childrens as behaviors.
     */
     public BranchGroup getBehaviorsBG(){
        return behaviorsBG;
     }

    /**
    *  Returns the BranchGroup that contains nodes instances of geometry
    *  that form the background of the scene.
    *
    *  @return Background geometry-containing elements of the scene.
    */
     public BranchGroup getStaticElementsBG(){
        return staticElementsBG;
     }

    /**
    *  Returns the BranchGroup containing nodes for all animated elements in
	*  the scene.
	*
	*  @return BranchGroup with childrens as animated node elements.
	*/
     public BranchGroup getAnimatedElementsBG(){
        return animatedElementsBG;
     }

    /**
    *  Returns the BranchGroup containing nodes for all physically simulated
	*  entities in the scene.
	*
	*  @return BranchGroup with childrens as entities.
	*/
     public BranchGroup getEntitiesBG(){
        return entitiesBG;
     }

    /**
     *  Associates a built Camera instance with this Scene for use on update
     *  events.
     *
     *  @param camera Camera instance that is permitted to update content
     *  in the Scene.
     *
     */
     public void setCamera(Camera camera){
        this.camera = camera;
     }
     
     public Camera getCamera(){
      return camera;
     }

    /**
     * Adds a new simple entity to be rendered into the scene.
     * 
     * @param se Simple Entity to be added to the scene.
     */
    public void addEntity(StaticEntity se){
        // Static entities are not put in the entities Vector, so update() never touches them.
        staticElementsBG.addChild(se);
    }
    

    /** Adds a new entity, built from a physics state and its shapes, to be rendered into the scene.
    *
    * @param peabody A physics state defining entity that warrants rendering in the scene.
    * @param shapes The shapes definition to be rendered in the scene.
    *
    */
    public void addEntity(Peabody peabody, Shapes shapes) {
        // The entity is registered both in the Vector, for updates, and in entitiesBG, for
        // rendering. It is updated once right away so it has state before the first frame.
        DynamicEntity entity = new DynamicEntity(peabody, shapes);
        entities.add(entity);
        entitiesBG.addChild(entity);
        // Start up an active entity:
        entity.update();
    }

    /** Generic entity interface accepting a serialized shape container.
    *
    *  Uncompressed shapes are added to the scene; compressed shapes are
    *  currently rejected.
    *
    */
    public void addEntity(Peabody peabody, Serializable shapeContainer){
       // Only UncompressedShapes produces shapes. CompressedShapes is logged and nothing is added.
       Shapes shapes = null;

       // Check the type of shapeContainer.
       if (shapeContainer instanceof UncompressedShapes) {
          UncompressedShapes shapesLoc = (UncompressedShapes)shapeContainer;

          // Ensure that applicable data from the renderer and the monitoring class
          // is received by the shapes instance.
          shapesLoc.setMonitoring(system);
          shapesLoc.setRendering(rendering);

          // This must run after the two setters above.
          shapes = shapesLoc.getShapesForRendering();
       } else if (shapeContainer instanceof CompressedShapes){
          system.output.println("ENTITY", "Attempted to add an entity with compressed geometry - this feature is currently unavailable.");
          
          return;
       } else {
          system.assert_.assert_(true, "Class of unknown type passed to addEntity().");
       }

       addEntity(peabody, shapes);
    }

    /**
     *  Adds a peabody to a scene without associated Shapes (by that we mean,
     * only the physics aspect of an entity is represented).
     * @param pb Peabody instance representing the physics aspect of an
     * entity.
     */
     public void addPeabody(Peabody pb){
        // Same registration as addEntity(Peabody, Shapes), but without shapes.
        DynamicEntity entity = new DynamicEntity(pb);
        entities.add(entity);
        entitiesBG.addChild(entity);
        // Start up an active entity:
        entity.update();
     }
     
     /**
      * Removes from entitiesBG and from the entities Vector the entities whose peabody is this
      * exact instance. Requires setCamera to have been called.
      */
     public void removePeabody(Peabody pb) {
         int i=0;
         Enumeration e = listEntities();
         while (e.hasMoreElements()) {
             DynamicEntity de = (DynamicEntity)e.nextElement();
             // This is a reference comparison, not equals().
             if (de.getPeabody() == pb) {
                 //remove this entity from the BranchGroup
                 for (int k=0; k < entitiesBG.numChildren(); k++) {
                     if (de == entitiesBG.getChild(k)) {
                         //remove the entity
                         entitiesBG.removeChild(k);
                     }
                 }
                 // Following stops only when the camera is following the removed peabody.
                 if (this.camera.isFollowing(pb)) {
                     this.camera.stopFollowing();
                 }
                 entities.remove(de);
                 e = listEntities();
             }
         }
     }


    /** Returns an iterator to traverse the entities in the Vector.
    *
    *  @return An enumeration over the entities present in the entities Vector.
    */
    public Enumeration listEntities() {
        return entities.elements();
    }

     /** Updates all dynamic entities in this scene.
     *  The main update event in which Peabody instances
     *  (the physical state data) are gathered from particle
     *  entities.
     */
     public void update(long t){
        // Entities are updated before the camera for the same t. The camera must be set first.
        updateAllPeabodies(t);
        camera.update(t);

     }

     public void updateAllPeabodies(long t){
        Enumeration e = entities.elements();
        // The time is only stored here. Entity updates take no time argument.
        this.cameraTime=t; //we store cameraTime for use later
        
        while (e.hasMoreElements()){
           ((DynamicEntity)e.nextElement()).update();
        }
     }

     /**
      * update() does not call this; callers must invoke it separately.
      */
     public void updateAllDeformables(){
        Enumeration e = entities.elements();
        while (e.hasMoreElements()){
           ((DynamicEntity)e.nextElement()).updateDeformableComponents();
        }
     }
    
     /**
      * Starts rendering and simulation updates, then blocks until halt() is called.
      */
     public void render(SimulationCallback callback) throws InterruptedException {
      // Blocks the calling thread until halt() notifies renderFnMutex. Throws InterruptedException
      // if the thread is interrupted while waiting.
      synchronized(renderFnMutex){
         halted = false;
      }
      getCanvas3D().startRenderer();
      simUpdater.startSimulationUpdate(callback);
      synchronized(renderFnMutex){
         while (!halted) {
            renderFnMutex.wait();
         }
      }
     }
     
     /**
      * Starts Java3D rendering instantly.
      */
     public void start(SimulationCallback callback) {
      // Same start-up as render(), but returns immediately.
      getCanvas3D().startRenderer();
      simUpdater.startSimulationUpdate(callback);
     }

    /**
    * Halts all rendering processes and releases a waiting render() call.
    */
    public void halt(){
       // Simulation updates stop before the renderer does. Any thread blocked in render() is
       // released afterwards.
       simUpdater.stopSimulationUpdate();
       getCanvas3D().stopRenderer();

       synchronized(renderFnMutex){
          halted = true;
          renderFnMutex.notifyAll();
       }
    }

    /** Returns the rendering control instance associated with this scene.
    * Useful for changing the scene during runtime.
    *
    * @return A Rendering instance that controls rendering in this scene.
    */
    public Rendering getRenderingControl(){
       return rendering;
    }

}
