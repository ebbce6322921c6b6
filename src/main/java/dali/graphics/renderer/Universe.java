package dali.graphics.renderer;

import com.sun.j3d.utils.behaviors.keyboard.KeyNavigatorBehavior;
import com.sun.j3d.utils.universe.MultiTransformGroup;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import dali.graphics.behaviors.Picking;
import dali.graphics.gui.GUIPanelOverlay;
import dali.graphics.gui.JWindowOverlay;
import dali.graphics.gui.OverlayBehavior;
import dali.graphics.settings.Debugging;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;

import idebug.Assert;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.VirtualUniverse;
import javax.swing.JWindow;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import soba.simulation.SimEngine;

public class Universe implements Constants {

    private SimpleUniverse virtualUniverse;
    private ViewingPlatform viewingPlatform;
    private View view;
    private TransformGroup cameraTG;
    private PlatformGeometry platformGeometry;
    private Scene scene;
    private Rendering rendering;

    private GUIPanelOverlay myOverlayContainer = null;

    Canvas3D canvas3D;
    private Picking picking=null;

    Monitoring system = State.monitoring;
    Camera camera;

    /**
     * Order matters. canvas3D must exist before Scene, which builds pick behaviors from it.
     * setState must run before Scene, whose fields read State.
     */
    public Universe(Rendering renderingControl, SimEngine engine) {

        rendering = renderingControl;
        GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
        GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getBestConfiguration(template);

        // Set properties of the canvas to be used for the visual rendering.
        canvas3D = new DaliCanvas3D(config);
        State.setState(system, this);
        
        scene = new Scene(this);

        // Set up virtual universe
        virtualUniverse = new SimpleUniverse(canvas3D, 2);

        viewingPlatform = virtualUniverse.getViewingPlatform();
        view = virtualUniverse.getViewer().getView();

        view.setFrontClipDistance(rendering.getNearClipPlaneDistance());
        view.setBackClipDistance(rendering.getFarClipPlaneDistance());

        MultiTransformGroup mtg = viewingPlatform.getMultiTransformGroup();
        Assert.assert_(mtg.getNumTransforms() == 2);

        // Index 0 drives the camera; index 1 is passed to Camera as the move-around base.
        TransformGroup moveAroundBaseTG = mtg.getTransformGroup(1);
        cameraTG = mtg.getTransformGroup(0);

        Transform3D moveCameraTrans = new Transform3D();
        Transform3D rotatedIdentity = new Transform3D();
        Point3d position = new Point3d(), target = new Point3d();
        Vector3d camUp = new Vector3d();

        // Fills position, target and camUp in place.
        rendering.getInitialCameraInfo(position, target, camUp);

        // lookAt yields a view transform; its inverse, placed at the camera
        // position, becomes the camera transform.
        moveCameraTrans.lookAt(position, target, camUp);
        rotatedIdentity.invert(moveCameraTrans);
        rotatedIdentity.setTranslation(new Vector3f(position));

        // Reset camera transform.
        cameraTG.setTransform(rotatedIdentity);

        // Initialize camera component instances:
        camera = new Camera(cameraTG, moveAroundBaseTG, scene);
        camera.update(1); //Updating once to prime the camera elements.

        scene.setCamera(camera);


        // We want the platform to behave with respect to the camera, as well
        platformGeometry = new PlatformGeometry();
        platformGeometry.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // The bounding leaf sits under the platform geometry, so scheduling and application
        // regions tied to it follow the viewer. This covers the background, key navigation,
        // picking and the environment.
        cameraBoundingLeaf.setCapability(cameraBoundingLeaf.ALLOW_REGION_READ);
        platformGeometry.addChild(cameraBoundingLeaf);

       // The overlay is built only with a non-null engine and the CONSOLE switch on.
       if (engine != null && rendering.switchState(Rendering.CONSOLE)) {
          createOverlayPanel(engine);
       }

        // Compiled after its initial children are added. Later additions rely on
        // ALLOW_CHILDREN_EXTEND, set above.
        platformGeometry.compile();
        viewingPlatform.setPlatformGeometry(platformGeometry);

        // Create an environment in the scene.
        new Environment(scene, cameraBoundingLeaf);
        
        // KeyNavigatorBehavior works on the camera transform group.
         if (rendering.switchState(Rendering.FREELOOK)){
             KeyNavigatorBehavior keyNavigatorBeh = new KeyNavigatorBehavior(cameraTG);
             keyNavigatorBeh.setSchedulingBoundingLeaf(cameraBoundingLeaf);
             scene.getBehaviorsBG().addChild(keyNavigatorBeh);
         }

        // Picking is excluded when the ROTATION switch is on, because Scene then adds its own pick
        // behaviors.
        if (rendering.switchState(Rendering.PICKING) && !rendering.switchState(Rendering.ROTATION)) {
			   picking = new Picking(this, camera);
			   picking.setSchedulingBoundingLeaf(cameraBoundingLeaf);
			   scene.getBehaviorsBG().addChild(picking);
		}

        // All initial behaviors and environment nodes are in place before compiling. Later changes
        // depend on the capabilities set in the Scene constructor.
        scene.compile();

        // Add the compiled scene to the universe.
        virtualUniverse.addBranchGraph(scene);
    }

    /**
     * Creates the initial HUD panel overlays, placing the instance
     * into a local renderer identifer for cleanup when appropriate.
     */
    private void createOverlayPanel(SimEngine engine){

        // On any exception the stack trace goes to System.out and construction continues.
        // DEBUG_CONSOLE stays disabled, and myOverlayContainer may be non-null without being
        // attached.
        try {
          // Disable the debugging output while this feature is used.
          State.monitoring.debugging.disableSwitch(Debugging.DEBUG_CONSOLE);

          // This is null when the property is not set; it is passed on unchanged.
          String configName = System.getProperty("dali.OverlayPanelConfigName");
          myOverlayContainer = new GUIPanelOverlay(canvas3D, configName, engine);
          
          // Add to the scenegraph under a behavior instance for overlay
          // management.
          OverlayBehavior overlayBehaviorTracker = new OverlayBehavior(myOverlayContainer);
          platformGeometry.addChild(myOverlayContainer);
          platformGeometry.addChild(overlayBehaviorTracker);

          // Let the canvas know about the overlay.
          ((DaliCanvas3D)canvas3D).setOverlay(myOverlayContainer);
           
        } catch (Exception e){
           System.out.println("Something broke.");
           e.printStackTrace(System.out);
        }
    }

    /**
    * Creates a Java3D scene graph capable of repeatably showing a JWindow
    * intance.
    *
    * @param window JWindow to be associated with the added overlay.
    *
    * @return JWindowOverlay instance - useful for controlling the overlay's
    * visibility.
    */
    public JWindowOverlay addJWindowOverlay(JWindow window){
       // Can be called after construction. Only a BranchGroup may be added to a live group, so
       // both nodes are wrapped in one.
       JWindowOverlay overlay;
       OverlayBehavior behaviorTracker;

       BranchGroup overlayNode;

       overlay = new JWindowOverlay(canvas3D, window);
       behaviorTracker = new OverlayBehavior(overlay);
       overlayNode = new BranchGroup();

       // The overlay and its behavior share one branch under the platform geometry.
       overlayNode.addChild(overlay);
       overlayNode.addChild(behaviorTracker);
       platformGeometry.addChild(overlayNode);
       return overlay;
    }
    
    /**
     *  Returns the scene associated with this Universe.
     *  @return The single Scene being maintained by this Universe.
     */
    public Scene getScene(){
        return scene;
    }

   /** Returns the rendering control instance associated with this universe
    * and its scene.
    */
   public Rendering getRenderingControl(){
      return rendering;
   }

  public Canvas3D getCanvas3D(){
    return canvas3D;
  }
  
  /** Returns the GUIPanelOverlay instance used if the rendering engine
   * was configured to initialize and use one.
   * Useful for starting and stopping the service.
   * 
   * @return The instance of GUIPanelOverlay that is contained within
   * the rendering engine, null is returned if no such instance was created.
   */
  public GUIPanelOverlay getOverlayContainer(){
   // null unless createOverlayPanel succeeded in creating the container.
   return myOverlayContainer; 
  }
  
  /**
   * Gives back the Picking variable.
   * 
   * @return the Picking variable of the universe.
   */
  public Picking getPicking()
  {
      return picking;
  }
  
	
	public PlatformGeometry getPlatformGeometry() {
		return platformGeometry;
	}
  
   /** Sets the thread priority for all Java 3D threads.
   * A wrapper around the static \code VirtualUniverse.setJ3DThreadPriority(...) \endcode.
   *
   * @param pr Priority to be set for all Java 3D threads.<br/>
   * MIN_PRIORITY for Thread:: = 1<br/>
   * NORM_PRIORITY for Thread:: = 5<br/>
   * MAX_PRIORITY for Thread:: = 10<br/>
   */
   public void setJ3DThreadPriority(int pr){
      // This is static, so it affects all Java 3D threads in the process, not just this universe.
      VirtualUniverse.setJ3DThreadPriority(pr);
   }

}
