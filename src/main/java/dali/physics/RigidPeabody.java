package dali.physics;

import dali.physics.joint.FreeJoint;
import dali.physics.joint.RigidJoint;
import dali.physics.joint.RigidRootJoint;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 *	A Peabody version for rigid bodies
 */
public class RigidPeabody extends Peabody implements Serializable {

	Prism rpPrism;

	public RigidPeabody(Vector3f position, Vector3f initialAxis, Vector3f initialUp, Prism rpPrism)
	{
		// The root must be built in a static call because super() must come first. It already
		// holds the prism's joint, so the Peabody constructor's mass includes it.
		super (ConstructRoot(initialAxis, initialUp, rpPrism), position);
		this.rpPrism = rpPrism;
		updateConstants();
	}

	/**
	 *	An applyForce() shouldn't affect rigid bodies, at least not from
	 *	user input forces.
	 */
	public void applyForce (Vector3f extraForce) {}
	/**
	 *	Rigid bodies ignore velocity changes, so they don't rebound.
	 */
	public void setVelocity (Vector3f velocity) {}
	/**
	 *	Rigid bodies don't move.
	 */
	public void updateState(int milliseconds) {}

	/**
	 * A root holding one RigidJoint, offset by half the prism's height; for example, z = .1 gives
	 * -.05.
	 */
	private static final FreeJoint ConstructRoot(
		Vector3f initialAxis, Vector3f initialUp, Prism prism
	) {
		RigidRootJoint root = new RigidRootJoint(initialAxis, initialUp);
		new RigidJoint (
			root,
			new Vector3f (0, 0, -prism.getZ()/2f),
			new Vector3f (1, 0, 0), new Vector3f (0, 1, 0),
			prism
		);
		return root;
	}

	public Prism getPrism() { return rpPrism; }

}
