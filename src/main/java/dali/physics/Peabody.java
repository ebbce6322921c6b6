/*
 * Models a jointed body as a single moving point that carries a tree of joints rooted at a
 * FreeJoint. Callers add forces with applyForce, then updateState moves the point one step under
 * constant acceleration and steps every joint from the root downward; clearForces empties the
 * force sum for the next step. The total mass used in that step is the sum of bone masses over the
 * tree, recomputed by updateConstants whenever the tree changes.
 */
package dali.physics;

import dali.physics.joint.BallAndSocketUniversalJoint;
import dali.physics.joint.FreeJoint;
import dali.physics.joint.HingeJoint;
import dali.physics.joint.RigidJoint;
import dali.physics.math.PMath;

import java.io.Serializable;
import java.util.Enumeration;

import javax.vecmath.Vector3f;

public class Peabody implements Serializable {
	protected FreeJoint	root;		// root joint of the body
	protected Vector3f 	position;		// position
	protected Vector3f 	velocity;		// current velocity
	protected float 		mass;		// sum of the bone masses
	protected Vector3f 	force;		// accumulated force; cleared every frame but kept
									// here to avoid allocating a new vector each frame

	public Peabody(FreeJoint root, Vector3f position, Vector3f initialAxis, Vector3f initialUp) {
		this.root = root;
		// The root's starting orientation is set before the mass is summed; the two-argument
		// constructor leaves it unset.
		root.setInitialRotation(initialAxis, initialUp);
		// Copied, so later changes to the caller's vector do not move the body.
		this.position = new Vector3f(position);
		velocity = new Vector3f(0,0,0);
		force = new Vector3f(0,0,0);
		calculateMass();
	}
	public Peabody(FreeJoint root, Vector3f position) {
		this.root = root;
		this.position = new Vector3f(position);
		velocity = new Vector3f(0,0,0);
		force = new Vector3f(0,0,0);
		calculateMass();
	}

	/** Returns the body to the origin at rest and resets its joints. */
	public void reset() {
		position.set(0,0,0);
		velocity.set(0,0,0);
		force.set(0,0,0);

		// Joint state is reset as well, so a reset body also has its pose restored.
		root.reset();

	}
	/**
	 * Call this after adding joints or changing prisms, because mass is cached and updateState
	 * divides by it.
	 */
	public void updateConstants() {
		calculateMass();
		root.updateConstants();
	}
	
	public FreeJoint getRoot() { return root; }
	/**
	 * Getters write into a vector the caller supplies rather than exposing the internal fields.
	 */
	public void getPosition(Vector3f position) { position.set(this.position); }
	public void getVelocity(Vector3f velocity) { velocity.set(this.velocity); }
	public void getForce(Vector3f force) { force.set(this.force); }
	public float getMass() { return mass; }
	
	/**
	 * Forces add up until clearForces runs, so several sources can push within one step.
	 */
	public void applyForce(Vector3f extraForce) { force.add(extraForce); }
	public void clearForces() { force.set(0,0,0); root.clearExternalTorques(); }
	
	public void setPosition(Vector3f position) { this.position.set(position); }
	public void setVelocity(Vector3f velocity) { this.velocity.set(velocity); }
	
	/**
	 * Steps once with acceleration held constant over the step. For example, 20 ms gives t = 0.02
	 * and t²/2 = 0.0002; with mass 1, velocity (1,0,0) and force (0,-10,0), position moves by
	 * (0.02,-0.002,0) and velocity becomes (1,-0.2,0).
	 */
	public void updateState(int milliseconds) {
		float t = milliseconds / 1000f;
		float tSqrdOverTwo = t*t / 2f;

		Vector3f acceleration = new Vector3f();
		acceleration.set (force);
		acceleration.scale(1 / mass); // a = F / m

		Vector3f term1 = new Vector3f();
		term1.set(velocity);
		term1.scale(t);

		Vector3f term2 = new Vector3f();
		term2.set (acceleration);
		term2.scale (tSqrdOverTwo);

		// x += v*t + a*t^2/2
		this.position.add(term1);
		// Position is moved before velocity changes, so the v*t term uses the velocity from the
		// start of the step.
		this.position.add(term2);

		Vector3f term3 = new Vector3f();
		term3.set(acceleration);
		term3.scale(t);

		// v += a*t
		velocity.add(term3);

		// Joints are stepped after the point has moved.
		updateJoints(milliseconds);
	}


	private void calculateMass() {
		this.mass = calculateMass(root);
	}

	private float calculateMass(JointAndBone jb) {
		float totalMass = 0;
		// Only nodes with a parent joint add their prism mass, so a root with no parent adds none;
		// children are summed recursively.
		if (jb.parentJoint != null)
			totalMass += jb.getPrism().getMass();
		for (Enumeration e = jb.enumChildren();
			e.hasMoreElements();
				) {
			totalMass += calculateMass((JointAndBone)e.nextElement());
		}
		return totalMass;

	}
	/**
	 * Pre-order walk: a parent joint is updated before any of its children.
	 */
	private void updateJoints(JointAndBone jb, int milliseconds) {
		jb.updateState(milliseconds);
		for (Enumeration e = jb.enumChildren();e.hasMoreElements();)
			updateJoints ((JointAndBone)e.nextElement(), milliseconds);
	}
	private void updateJoints(int milliseconds) {
		updateJoints(root, milliseconds);
	}

	public static Peabody makeJoeFPeabody() {
		Peabody aJoeFPeabody = new Peabody(new FreeJoint(),
			new Vector3f (0,0,0),
			new Vector3f (0,0,1), new Vector3f(0,1,0));

		float joeDensity=800f;	// kg/m^3
		// Mass is volume times density; bodyPrism, for example, has volume 0.15/3 × (0.005 + 0.005
		// + 0.005) = 0.00075 m³, which gives 0.6 kg.
		Prism
			shellPrism = new Prism (.05f,  .025f, .1f,  .05f, .1f,  joeDensity),
			bodyPrism  = new Prism (.1f,    .05f, .1f,  .05f, .15f, joeDensity),
			legPrism   = new Prism (.05f,  .025f, .1f,  .05f, .1f,  joeDensity),
			lowerLegPrism = new Prism (.05f,  .025f, .05f,  .025f, .05f,  joeDensity),
			footPrism  = new Prism (.1f,  .025f, .05f,  .025f, .05f,  joeDensity),
			pinPrism   = new Prism (.003f, .03f, .003f, .015f,.03f,  joeDensity),
			handPrism  = new Prism (.003f, .03f, .003f, .015f,.03f, joeDensity);

		//
		// Body: RigidJoint with a shell hinge, a hinged leg and two ball-and-socket pins
		//
		final RigidJoint bodyJoint =
			new RigidJoint (
				aJoeFPeabody.getRoot(),
				new Vector3f (0, 0, -.065f),
				new Vector3f (1, 0, 0), new Vector3f(0, 1, 0),
				bodyPrism
				);

		// shell
		final HingeJoint shellJoint =
			new HingeJoint (
				bodyJoint,
				new Vector3f (0, 0, .15f),
				new Vector3f (1, 0, 0), new Vector3f(0, 1, 0),
				shellPrism,
				PMath.d2r(30.f), PMath.d2r(30.f), .13f
				);

		// left leg
		final HingeJoint leftLegJoint =
			new HingeJoint (
				aJoeFPeabody.getRoot(),
				new Vector3f (0, 0, -.065f),
				new Vector3f (1, 0, 0), new Vector3f(0, -1, 0),
				legPrism,
				PMath.d2r(30.f), PMath.d2r(30.f), .7f);

		// left lower leg
		final HingeJoint leftLowerLegJoint =
			new HingeJoint (
				leftLegJoint,
				new Vector3f (0, 0, .1f),
				new Vector3f (1, 0, 0), new Vector3f(0, 1, 0),
				lowerLegPrism,
				PMath.d2r(30.f), PMath.d2r(30.f), .09f);

		// foot
			HingeJoint footJoint =
			new HingeJoint (
				leftLowerLegJoint,
				new Vector3f (0, 0, .05f),
				new Vector3f (1, 0, 0), new Vector3f(0, 1, 0),
				footPrism,
				PMath.d2r(30.f), PMath.d2r(30.f), .013f);

		// guitar string/pin
		new BallAndSocketUniversalJoint (
				bodyJoint,
				new Vector3f (0, -.025f, .1225f),
				new Vector3f (0, 0, -1), new Vector3f(1, 0, 0),
				pinPrism,
				PMath.d2r(50), PMath.d2r(50),
				PMath.d2r(45), PMath.d2r(45),
					PMath.d2r(60), PMath.d2r(60),
				.00007f
			);
		new BallAndSocketUniversalJoint (
				bodyJoint,
				new Vector3f (0, .025f, .1225f),
				new Vector3f (0, 0, 1), new Vector3f(1, 0, 0),
				pinPrism,
				PMath.d2r(50), PMath.d2r(50),
				PMath.d2r(45), PMath.d2r(45),
					PMath.d2r(60), PMath.d2r(60),
				.00007f
			);

		// Recomputes mass now that the whole tree is built, because the constructor summed it
		// before any joints were attached.
		aJoeFPeabody.updateConstants();
		return aJoeFPeabody;
	}
}
