package soba.alife.canning;

import dali.graphics.behaviors.SimulationCallback;
import dali.graphics.renderer.Scene;
import dali.graphics.renderer.State;
import dali.graphics.renderer.UI;
import dali.graphics.settings.Debugging;
import dali.graphics.settings.Logging;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.PhysicsEngine;
import dali.physics.ViscousFluid;
import dali.physics.collision.PhysicsCollider;
import dali.spatial.SpatialAwareness;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.Canvas3D;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.vecmath.Vector3f;

import soba.alife.SobaAgent;
import soba.alife.morphology.Affector;
import soba.alife.morphology.Morphology;
import soba.alife.movement.MovementTask;
import soba.alife.physics.SobaObservationSpatialObject;
import soba.media.MediaLoader;

/**
 * A viewer that loads a can-file and lets the user exercise the can's
 * peabody and movement manager.
 */
public class CanViewer extends JFrame
	implements ActionListener, SimulationCallback
{
	/**
	 * The name of the '<em>flex a joint</em>' action.
	 */
	public static final String ACTION_FLEXJOINT = "flexJoint";

	/**
	 * The name of the '<em>move forward</em>' action.
	 */
	public static final String ACTION_FORWARD = "forward";

	/**
	 * The name of the '<em>move backward</em>' action.
	 */
	public static final String ACTION_BACKWARD = "backward";

	/**
	 * The name of the '<em>yaw&nbsp;left</em>' action.
	 */
	public static final String ACTION_YAWLEFT = "yawLeft";

	/**
	 * The name of the '<em>yaw&nbsp;right</em>' action.
	 */
	public static final String ACTION_YAWRIGHT = "yawRight";

	/**
	 * The name of the '<em>roll&nbsp;left</em>' action.
	 */
	public static final String ACTION_ROLLLEFT = "rollLeft";

	/**
	 * The name of the '<em>roll&nbsp;right</em>' action.
	 */
	public static final String ACTION_ROLLRIGHT = "rollRight";

	/**
	 * The name of the '<em>pitch&nbsp;up</em>' action.
	 */
	public static final String ACTION_PITCHUP = "pitchUp";

	/**
	 * The name of the '<em>pitch&nbsp;down</em>' action.
	 */
	public static final String ACTION_PITCHDOWN = "pitchDown";

	/**
	 * The name of the '<em>exit</em>' action.
	 */
	public static final String ACTION_EXIT = "exit";


	/**
	 * The suggested time-step for the physics engine.
	 */
	public static final int PHYSICS_TIMESTEP = 50;


	/**
	 * The 'no review' mode.
	 */
	public static final int REVIEW_NONE = 0;

	/**
	 * The 'exercise the Peabody' mode.
	 */
	public static final int REVIEW_PEABODY = 1;

	/**
	 * The 'exercise the MovementManager' mode.
	 */
	public static final int REVIEW_MOVEMGR = 2;


	/**
	 * The period of time for which each review will be run, in milliseconds.
	 */
	public static final int VIEW_TIMEOUT = 30000;


	/**
	 * The SobaAgent that is to be viewed.
	 */
	SobaAgent sobaAgent;

	/**
	 * The PhysicsEngine that will be used to model physics.
	 */
	PhysicsEngine physicsEngine;

	/**
	 * The PhysicsCollider that will be used by the PhysicsEngine to detect
	 * collisions among peabodies.
	 */
	PhysicsCollider physicsCollider;

	/**
	 * The ViscousFluid used for computing viscous forces.
	 */
	ViscousFluid viscousFluid;

	/**
	 * The SpatialAwareness instance used to keep the physicsCollider
	 * apprised of eligible peabodies and positions.
	 */
	SpatialAwareness spatialAwareness;

	/**
	 * The Scene under which the can is to be visualized.
	 */
	Scene graphicsScene;


	/**
	 * Indicates whether or not meshes should be shown.
	 */
	static boolean showMesh = true;

	/**
	 * Indicates whether or not peabodies should be shown.
	 */
	static boolean showPeabody = false;


	/**
	 * Specifies the current 'review mode'.  For example, when in
	 * <em>REVIEW_PEABODY</em> mode, the viewer will attempt to
	 * 'exercise' the can's peabody.
	 */
	protected int reviewMode = REVIEW_NONE;

	/**
	 * Specifies the time at which the current review was begun, in
	 * milliseconds. 'Current review' refers to the current review
	 * <em>reviewMode</em>.
	 */
	protected long reviewStartTime = 0;

	/**
	 * The time of the 'current' time-step in the simulation, in milliseconds.
	 */
	protected long currTimeStep;

	/**
	 * The time of the 'last' time-step in the simulation, in milliseconds.
	 */
	protected long lastTimeStep;

	/**
	 * The joint to be flexed when the next time-step occurs.
	 */
	protected JointAffectorData jointToFlex = null;

	/**
	 * The combo-box used to list joints to flex.
	 */
	protected JComboBox cboxJointList = null;


	/**
	 * Initializes the SobaAgent that will be simulated and viewed.
	 * In addition to performing the actual loading in SobaAgent,
	 * describes the loading on the console and sets the initial
	 * rotation of the peabody's root.
	 *
	 * @param canFileName Specifies the name of the can-file from which to load the can.
	 *
	 * @return The SobaAgent instance loaded, or <em>null</em> if the loading failed.
	 */
	protected SobaAgent loadCanFile(String canFileName) {

		System.out.print("Loading can-file '" + canFileName + "'...  ");
		SobaAgent sagent = SobaAgent.loadCanFile(canFileName);

		if (sagent != null)  {
			System.out.println("Success.");

			sagent.getPeabody().getRoot().setInitialRotation(new Vector3f(1,0,0), new Vector3f(0,0,1));
			sagent.getPeabody().getRoot().setInitialRotation(new Vector3f(1,0,0), new Vector3f(0,0,1));
		}
		else {
			System.out.println("Couldn't load can-file.");
			sagent = null;
		}

		return sagent;
	}

	/**
	 * Initializes the graphics scene.
	 */
	protected void initializeGraphics(String canFileName) {

		// Set the title.
		setTitle("CanViewer - " + canFileName);

		// Specify the desired logging and debugging switches.
		Monitoring m = State.monitoring;
		m.logging.disableSwitch(Logging.LOG_CAMERA);
		m.logging.disableSwitch(Logging.LOG_PICKING);
		m.logging.disableSwitch(Logging.LOG_ENTITY_COUNT);
		m.debugging.disableSwitch(Debugging.DEBUG_SCENEGRAPH);
		m.debugging.disableSwitch(Debugging.DEBUG_DATA_CACHE);
		m.debugging.disableSwitch(Debugging.DEBUG_LOADER);
		m.logging.enableSwitch(Logging.LOG_FPS);

		// Specify the desired rendering switches (enable).
		Rendering r = State.rendering;
		r.setPolygonRenderingMode(Rendering.SHADED);

		// Figure out what mode entities should be rendered in
		// (2 = meshes, 1 = peabodies).
		int entityRenderingMode = ((showMesh ? Rendering.MESH : 0) |
								   (showPeabody ? Rendering.PEABODY : 0));
		// Bit 2 selects meshes and bit 1 selects peabodies, so both flags on gives 3. When both
		// are off the mode would be 0, so it falls back to peabodies and something is always
		// drawn.
		if (entityRenderingMode == 0)
			entityRenderingMode = Rendering.PEABODY;
		r.setEntityRenderingMode(entityRenderingMode);

		r.enableSwitch(Rendering.TEXTURES);
		r.enableSwitch(Rendering.LIGHTING);
		r.disableSwitch(Rendering.FOG);
		r.enableSwitch(Rendering.SHOW_FPS);
		r.disableSwitch(Rendering.CAMERA);

		// Create the renderer.
		new UI(null);

		// Obtain the universe's canvas.
		Canvas3D c3d = r.getUniverse().getCanvas3D();
		graphicsScene = r.getUniverse().getScene();

		// Add the universe's canvas to the content pane.
		getContentPane().add(c3d, BorderLayout.CENTER);

		// Create a tabbed view.
		JTabbedPane tPane = new JTabbedPane(JTabbedPane.BOTTOM);
		addPeabodyTab(tPane);
		addMoveMgrTab(tPane);
		addGeneralTab(tPane);
		// Index 0 is the Peabody tab, since it is the first one added.
		tPane.setSelectedIndex(0);

		// Add the tabbed view to the content pane
		getContentPane().add(BorderLayout.SOUTH, tPane);

		// Make sure the frame is of adequate size.
		pack();
		// Runs after pack(), so this fixed 700x700 size replaces the packed size.
		setSize(new Dimension(700, 700));

		setVisible(true);
	}


	/**
	 * Adds the Peabody tab to the specified pane.
	 *
	 * @param tPanel The JTabbedPane to which the Peabody tab should be added.
	 */
	protected void addPeabodyTab(JTabbedPane tPanel) {

		JPanel jp = new JPanel();

		// Add the joint-selection label.
		jp.add(new JLabel("Select joint to flex:"));

		// Construct a combo-box to select a joint to flex.
		cboxJointList = new JComboBox();
		cboxJointList.setToolTipText("Select a joint to flex.");
		jp.add(cboxJointList);
		// Reads sobaAgent, so the can must be loaded before the graphics are initialized.
		Morphology morphology = sobaAgent.getMovementManager().getMorphology();
		// One list entry per affector/effect pair. For example, two affectors with three effects
		// each give six entries, from "Affector 0, effect 0" to "Affector 1, effect 2".
		for (int i=0; i<morphology.getAffectorCount(); ++i) {
			Affector affector = morphology.getAffector(i);
			for (int j=0; j<affector.getEffectCount(); ++j) {
				JointAffectorData jad = new JointAffectorData(i,j);
				cboxJointList.addItem(jad);
			}
		}

		// Add the flex-start button.
		JButton button = new JButton("Flex Joint");
		button.setActionCommand(ACTION_FLEXJOINT);
		button.setToolTipText("Flex Selected Joint");
		button.addActionListener(this);
		jp.add(button);

		// Add the tab.
		tPanel.addTab("Peabody", jp);
	}

	/**
	 * Adds the MoveMgr tab to the specified pane.
	 *
	 * @param tPanel The JTabbedPane to which the MoveMgr tab should be added.
	 */
	protected void addMoveMgrTab(JTabbedPane tPanel) {

		JPanel jp = new JPanel();

		// Add the move-forward button.
		JButton button = new JButton("Forward");
		button.setActionCommand(ACTION_FORWARD);
		button.setToolTipText("Move forward.");
		button.addActionListener(this);
		jp.add(button);

		// Add the move-backward button.
		button = new JButton("Backward");
		button.setActionCommand(ACTION_BACKWARD);
		button.setToolTipText("Move backward.");
		button.addActionListener(this);
		jp.add(button);

		// Add the yaw-left button.
		button = new JButton("Yaw Left");
		button.setActionCommand(ACTION_YAWLEFT);
		button.setToolTipText("Move in a leftward yaw.");
		button.addActionListener(this);
		jp.add(button);

		// Add the yaw-right button.
		button = new JButton("Yaw Right");
		button.setActionCommand(ACTION_YAWRIGHT);
		button.setToolTipText("Move in a rightward yaw.");
		button.addActionListener(this);
		jp.add(button);

		// Add the roll-left button.
		button = new JButton("Roll Left");
		button.setActionCommand(ACTION_ROLLLEFT);
		button.setToolTipText("Move in a leftward (CCW) roll.");
		button.addActionListener(this);
		jp.add(button);

		// Add the roll-right button.
		button = new JButton("Roll Right");
		button.setActionCommand(ACTION_ROLLRIGHT);
		button.setToolTipText("Move in a rightward (CW) roll.");
		button.addActionListener(this);
		jp.add(button);

		// Add the pitch-up button.
		button = new JButton("Pitch Up");
		button.setActionCommand(ACTION_PITCHUP);
		button.setToolTipText("Move in an upward pitch.");
		button.addActionListener(this);
		jp.add(button);

		// Add the pitch-down button.
		button = new JButton("Pitch Down");
		button.setActionCommand(ACTION_PITCHDOWN);
		button.setToolTipText("Move in a downward pitch.");
		button.addActionListener(this);
		jp.add(button);

		// Add the tab.
		tPanel.addTab("Movement", jp);
	}

	/**
	 * Adds the Camera tab to the specified pane.
	 *
	 * @param tPanel The JTabbedPane to which the Camera tab should be added.
	 */
	protected void addCameraTab(JTabbedPane tPanel) {

		JPanel jp = new JPanel();

		// Add the view top-down button.
		JButton button = new JButton("Top-Down");
		button.setActionCommand("viewTopDown");
		button.setToolTipText("Position camera for top-down view.");
		button.addActionListener(this);
		jp.add(button);

		// Add the view right-side button.
		button = new JButton("Right Side");
		button.setActionCommand("viewRightSide");
		button.setToolTipText("Position camera for right side view.");
		button.addActionListener(this);
		jp.add(button);

		// Add the view left-side button.
		button = new JButton("Left Side");
		button.setActionCommand("viewLeftSide");
		button.setToolTipText("Position camera for left side view.");
		button.addActionListener(this);
		jp.add(button);

		// Add the view front button.
		button = new JButton("Front");
		button.setActionCommand("viewFront");
		button.setToolTipText("Position camera for front view.");
		button.addActionListener(this);
		jp.add(button);

		// Add the view back button.
		button = new JButton("Back");
		button.setActionCommand("viewBack");
		button.setToolTipText("Position camera for back view.");
		button.addActionListener(this);
		jp.add(button);

		// Add the tab.
		tPanel.addTab("Camera", jp);
	}

	/**
	 * Adds the Graphics tab to the specified pane.
	 *
	 * @param tPanel The JTabbedPane to which the Graphics tab should be added.
	 */
	protected void addGraphicsTab(JTabbedPane tPanel) {

		JPanel jp = new JPanel();

		// Add the polygon-rendering mode choice.
		jp.add(new JLabel("Polygons:"));
		JComboBox polygonBox = new JComboBox();
		polygonBox.setToolTipText("Select the polygon-rendering mode.");
		polygonBox.addItem("Points");
		polygonBox.addItem("Wireframe");
		polygonBox.addItem("Flat-Shaded");
		polygonBox.addItem("Smooth-Shaded");
		jp.add(polygonBox);

		// Add the entity-rendering mode choice.
		jp.add(new JLabel("Entities:"));
		JComboBox entityBox = new JComboBox();
		entityBox.setToolTipText("Select the entity-rendering mode.");
		entityBox.addItem("Peabody");
		entityBox.addItem("Mesh");
		jp.add(entityBox);

		// Add the tab.
		tPanel.addTab("General", jp);
	}

	/**
	 * Adds the General tab to the specified pane.
	 *
	 * @param tPanel The JTabbedPane to which the General tab should be added.
	 */
	protected void addGeneralTab(JTabbedPane tPanel) {

		JPanel jp = new JPanel();

		// Add the exit button.
		JButton button = new JButton("Exit Viewer");
		button.setActionCommand(ACTION_EXIT);
		button.setToolTipText("Exit the can-viewer.");
		button.addActionListener(this);
		jp.add(button);

		// Add the tab.
		tPanel.addTab("General", jp);
	}

	/**
	 * Handle action-performed events.
	 */
	public void actionPerformed(ActionEvent ae) {

		String actionCommand = ae.getActionCommand();
		System.out.println("Action performed:  " + actionCommand);

		if (actionCommand.equals(ACTION_FLEXJOINT)) {
			// The list holds only JointAffectorData items, so setReviewMode's cast succeeds.
			// getSelectedItem returns null when the list is empty.
			if (cboxJointList.getSelectedItem() != null)
				setReviewMode(REVIEW_PEABODY, cboxJointList.getSelectedItem());
		}
		else if (actionCommand.equals(ACTION_FORWARD)) {
			// Across these tasks the four trailing values vary as forward, yaw, roll and pitch,
			// with the sign giving the direction. The yaw tasks also keep the first value at 1.
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Swim Forward", VIEW_TIMEOUT, 1, 0, 0, 0));
		}
		else if (actionCommand.equals(ACTION_BACKWARD)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Swim Backward", VIEW_TIMEOUT, -1, 0, 0, 0));
		}
		else if (actionCommand.equals(ACTION_YAWLEFT)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Yaw Left", VIEW_TIMEOUT, 1, -1, 0, 0));
		}
		else if (actionCommand.equals(ACTION_YAWRIGHT)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Yaw Right", VIEW_TIMEOUT, 1, 1, 0, 0));
		}
		else if (actionCommand.equals(ACTION_ROLLLEFT)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Roll Left", VIEW_TIMEOUT, 0, 0, -1, 0));
		}
		else if (actionCommand.equals(ACTION_ROLLRIGHT)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Roll Right", VIEW_TIMEOUT, 0, 0, 1, 0));
		}
		else if (actionCommand.equals(ACTION_PITCHUP)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Pitch Up", VIEW_TIMEOUT, 0, 0, 0, 1));
		}
		else if (actionCommand.equals(ACTION_PITCHDOWN)) {
			setReviewMode(REVIEW_MOVEMGR,
						  new MovementTask("Pitch Down", VIEW_TIMEOUT, 0, 0, 0, -1));
		}
		else if (actionCommand.equals(ACTION_EXIT)) {
			// Order matters here. The review is ended first, which also resets the body. exitFlag
			// then makes the next simulateTimestep return false, and the scene is halted last.
			setReviewMode(REVIEW_NONE, null);
			exitFlag = true;
			graphicsScene.halt();
		}
	}


	/**
	 * The flag used to indicate when the viewer should be shut down.
	 */
	boolean exitFlag = false;


	/**
	 * Initialize the physics. Assumes the physics is constructed of four
	 * components: the physics engine, the spatial awareness model,
	 * the viscous fluid, and the physics collider.
	 */
	protected void initializePhysics() {

		// Create the spatial awareness model, physics collider, physics
		// engine, and viscous fluid.
		spatialAwareness = new SpatialAwareness();
		physicsCollider = new PhysicsCollider();
		// The collider is registered before any spatial object is added, so it is kept informed of
		// every peabody added afterwards.
		spatialAwareness.registerQuery(physicsCollider);
		viscousFluid = new ViscousFluid(ViscousFluid.WATER);
		physicsEngine = new PhysicsEngine(physicsCollider, viscousFluid);
	}


	/**
	 * Performs a view of the specified can, returning once the can viewing
	 * is complete.
	 */
	public void viewCan(String canFileName) {

		try {
			// Load the can.
			sobaAgent = loadCanFile(canFileName);
			if (sobaAgent == null) {
				System.out.println("Couldn't load specified can-file.");
				// A plain Exception is used only to reach the catch block, which prints the abort
				// message. Nothing else in this method has run yet.
				throw new Exception();
			}

			// Initialize the graphics system.
			initializeGraphics(canFileName);

			// Initialize the physics.
			initializePhysics();

			// Add the Peabody to the spatial awareness, the graphics scene,
			// and the physics engine.
			SobaObservationSpatialObject sos = new SobaObservationSpatialObject(sobaAgent, sobaAgent.getPeabody());
			// This needs both initializeGraphics and initializePhysics to have run, since
			// spatialAwareness, physicsEngine and graphicsScene are created there.
			spatialAwareness.addSpatialObject(sos);
			physicsEngine.addPeabody(sobaAgent.getPeabody(), 0);
			// The agent is drawn with its rendering data when it has some, and otherwise as a bare
			// peabody.
			if (sobaAgent.getRenderingData() != null)
				graphicsScene.addEntity(sobaAgent.getPeabody(), sobaAgent.getRenderingData());
			else
				graphicsScene.addPeabody(sobaAgent.getPeabody());

			// Set the viewing mode.
			setReviewMode(REVIEW_NONE, null);

			// Run the simulation.
			currTimeStep = System.currentTimeMillis();
			// currTimeStep has just been seeded, so the first step's delta covers only the time
			// since start rather than time since the epoch.
			System.out.println("Starting renderer.");
			// Calls simulateTimestep on this viewer each step. The cleanup below runs only after
			// render returns.
			graphicsScene.render(this);

			// Clean up and exit.
			setVisible(false);
			dispose();
		}
		catch (Exception e) {
			System.out.println("Can-viewing aborted.  Reason:");
			e.printStackTrace(System.out);
		}
	}


    /////////////////////////////////////////////////////////////////////////////
    // SimulationCallback interface
    /////////////////////////////////////////////////////////////////////////////

    /**
     * The primary simulation mechanism. Updates agent state, updates the
     * spatial awareness model and the physics engine, and updates the
     * graphics scene.
     */
    public boolean simulateTimestep() {

		// Ensure the graphics system is up to date with regard to deformable
		// objects.
		graphicsScene.updateAllDeformables();

		// Get the time, in milliseconds.
		lastTimeStep = currTimeStep;
		// All three models below get the same delta. For example, steps at 1000 and 1050 ms pass
		// 50 to each. The agent is updated first, so the physics works on this step's joint
		// values.
		currTimeStep = System.currentTimeMillis();

		// Update the agent's state.
		updateAgentState(currTimeStep);

		// Cause the spatial awareness model to perform a complete self-update.
		spatialAwareness.updateState((int) (currTimeStep - lastTimeStep));

		// Cause the physics engine to perform a timeslot simulation.
		physicsEngine.updateState((int) (currTimeStep - lastTimeStep));

		// Update the graphics scene.
		graphicsScene.update((int) (currTimeStep - lastTimeStep));

		// Return 'true' to continue simulation, or 'false' to indicate
		// that the simulation should be terminated.
		return !exitFlag;
	}


	/**
	 * Sets the current specified review mode.
	 *
	 * @param reviewMode The new review mode to set.
	 * @param params The additional parameters (if any) required by the new review mode.
	 */
	protected synchronized void setReviewMode(int reviewMode, Object params) {

		// Set the review start time and mode.
		this.reviewStartTime = System.currentTimeMillis();
		// Restarts the timeout for every mode change, including a change to REVIEW_NONE.
		this.reviewMode = reviewMode;

		// Reset the body.
		sobaAgent.getMovementManager().getMorphology().resetBody();

		// Perform review-mode-specific initialization.
		switch (this.reviewMode) {
		case REVIEW_PEABODY:
			// params must be a JointAffectorData here and a MovementTask for REVIEW_MOVEMGR, or
			// the cast throws ClassCastException. REVIEW_NONE ignores params.
			jointToFlex = (JointAffectorData) params;
			break;
		case REVIEW_MOVEMGR:
			MovementTask mt = (MovementTask) params;
			sobaAgent.getMovementManager().setMovementTask(mt);
			break;
		}
	}

	/**
	 * Updates the agent state.
	 *
	 * @param timeInMillis The time, in milliseconds.
	 */
	protected synchronized void updateAgentState(long timeInMillis) {

		// Attempt to perform the review specified by the current review mode.
		switch (reviewMode) {
		case REVIEW_PEABODY:
			flexPeabodyJoint(jointToFlex, timeInMillis);
			break;
		case REVIEW_MOVEMGR:
			updateMovementManager(timeInMillis);
			break;
		}

		// If the review has timed out, cause the review mode to revert to
		// no review.
		if ((reviewMode != REVIEW_NONE) &&
			(timeInMillis - reviewStartTime) > VIEW_TIMEOUT) {
			setReviewMode(REVIEW_NONE, null);
		}
	}

	/**
	 * Flexes the specified joint of the agent's peabody.
	 *
	 * @param jointToFlex The joint (joint/affector pair representation) to flex.
	 * @param timeInMillis The time, in milliseconds.
	 */
	protected void flexPeabodyJoint(JointAffectorData jointToFlex, long timeInMillis) {

		Affector affector = sobaAgent.getMovementManager().getMorphology().getAffector(jointToFlex.getAffectorIndex());
		// The value stays in [-1, 1] with a period of 2π s, about 6.28 s; for example t = 1571 ms
		// gives about 1.0. It uses absolute wall-clock time, so the phase does not start at zero
		// when the review begins.
		float value = (float)Math.sin((double)timeInMillis / 1000.0D);
		affector.setEffectValue(jointToFlex.getEffectIndex(), value);
	}


	/**
	 * Updates the state of the agent's MovementManager.
	 *
	 * @param timeInMillis The time, in milliseconds.
	 */
	protected void updateMovementManager(long timeInMillis) {
		sobaAgent.getMovementManager().updateBody(timeInMillis);
	}


	/**
	 * The main method.
	 */
	public static void main(String[] args) {

		// Parse the command-line options.
        String canFileName = null;
		String mediaPath = null;
		int i= 0;
        while (i < args.length) {
			if (args[i].equals("-can")) {
				// Each option consumes the following argument. An option given last with no value
				// throws ArrayIndexOutOfBoundsException.
				canFileName = args[++i];
			}
			else if (args[i].equals("-mediapath")) {
				mediaPath = args[++i];
			}
			else if (args[i].equals("-mesh")) {
				// parseBoolean yields true only for "true" in any case. Any other text, such as
				// "yes", gives false.
				showMesh = Boolean.parseBoolean(args[++i]);
			}
			else if (args[i].equals("-peabody")) {
				showPeabody = Boolean.parseBoolean(args[++i]);
			}
			else {
				System.out.println("Unrecognized argument '" + args[i] + "'.");
				showUsage();
				System.exit(-1);
			}
			
			++i;
		}
		if (canFileName == null) {
			System.out.println("The -can argument is required.");
			showUsage();
			System.exit(-1);
		}

		// Set the media path, if it's been specified.
		if (mediaPath != null) {
			System.out.println("Setting media path to '" + mediaPath + "'.");
			MediaLoader.setMediaRootDir(mediaPath);
		}

		// Create and run the can-viewer.
        CanViewer cv = new CanViewer();
        // viewCan catches its own exceptions and returns normally, so the process exits with
        // status 0 even when loading fails.
        cv.viewCan(canFileName);

		// Exit.
		System.exit(0);
	}

	/**
	 * Displays the usage information on the console.
	 */
	protected static void showUsage() {

		System.out.println("Usage:");
		System.out.println(" -can filename.can");
		System.out.println("  (REQUIRED)  Specifies the name of the can-file to load.");
		System.out.println();
		System.out.println(" -mediapath path");
		System.out.println("  (OPTIONAL)  Specifies an alternate location from which to load");
		System.out.println("  media.");
		System.out.println();
		System.out.println(" -mesh {true|false}");
		System.out.println("  (OPTIONAL)  Specifies whether meshes should be shown or not.");
		System.out.println("  The default is true.");
		System.out.println();
		System.out.println(" -peabody {true|false}");
		System.out.println("  (OPTIONAL)  Specifies whether Peabodies should be shown or not.");
		System.out.println("  The default is false.");
	}


	/**
	 * Simple class for conveying joint/affector pair specification.
	 */
	protected class JointAffectorData {

		/**
		 * The joint's affector index.
		 */
		protected int affectorIndex;

		/**
		 * The joint's particular effect index within the affector.
		 */
		protected int effectIndex;

		/**
		 * Constructs by specifying the affector index and effect index.
		 */
		public JointAffectorData(int affectorIndex, int effectIndex) {
			this.affectorIndex = affectorIndex;
			this.effectIndex = effectIndex;
		}

		/**
		 * Returns the joint's affector index.
		 */
		public int getAffectorIndex() {
			return affectorIndex;
		}

		/**
		 * Returns the joint's particular effect index within the affector.
		 */
		public int getEffectIndex() {
			return effectIndex;
		}

		/**
		 * Returns a String representation of the JointAffectorData.
		 *
		 * @return The String representation of the JointAffectorData.
		 */
		public String toString() {
			// The combo box shows this text for each joint entry.
			return "Affector " + affectorIndex + ", effect " + effectIndex;
		}
	}
}
