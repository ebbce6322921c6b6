package dali.physics;

import dali.physics.collision.PhysicsCollider;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 *	Advances the peabody collection as specified by Newtonian laws.
 */
public class PhysicsEngine
{
	protected Vector		peabodies;
	protected PhysicsCollider	collider;
	protected CollisionResponse	response;
	protected ViscousFluid	fluid;
	/**
	 * Null means positions are never clamped.
	 */
	protected BoundingBox worldBounds = null;
	
	/**
	 *	@param		emptyCollider		collision detector for the peabodies
	 *	@param		fluid				fluid that applies forces to the peabodies
	 */
	public PhysicsEngine (PhysicsCollider emptyCollider, ViscousFluid fluid)
	{
		peabodies = new Vector();
		this.collider = emptyCollider;
		this.fluid = fluid;
		response = new CollisionResponse();
	}

	
	/**
	 *	Returns a collider which is updated with the correct state of the
	 *	system.  This should not be modified directly, otherwise the
	 *	physics engine will lose all sense of what's going on.
	 */
	public PhysicsCollider getCollider() {
		return collider;
	}

	/**
	 * Rigid bodies are never listed, so they are never advanced or given fluid forces. Removing
	 * first keeps each body listed once and moves it to the end.
	 */
	public void addPeabody(Peabody peabody, int collisionBit) {
		if (peabody instanceof RigidPeabody) {
			// rigid bodies are not advanced by the engine
			return;
		}
		peabodies.removeElement (peabody);
		peabodies.addElement (peabody);
	}

	/** WARNING : This doesn't remove them from the collider */
	public void removePeabody(Peabody peabody) {
		// Removing a body that is not listed has no effect.
		peabodies.removeElement (peabody);
	}


	/**
	 *	Update the state kept in the linked peabodies.
	 */
	public void updateState (int milliseconds)
	{
		// Resolve collisions
		collider.enumAllCollisions (response);

		// Integration uses forces accumulated since the last call, including the fluid forces
		// computed at the end of that call.
		for (Enumeration e = peabodies.elements(); e.hasMoreElements();)
		{
			Peabody peab = (Peabody) e.nextElement();

			// position & velocity
			peab.updateState (milliseconds);
		}

		// Reset only Forces
		for (Enumeration e = peabodies.elements(); e.hasMoreElements();)
		{
			Peabody peab = (Peabody) e.nextElement();

			// Cleared before the fluid adds its force, so the next step starts with fluid force
			// only, plus whatever is applied before that step.
			peab.clearForces();

			fluid.updateForces (peab, milliseconds);
		}

		// Each coordinate outside the box is clamped to the nearest face. Velocity is left
		// unchanged.
		if (worldBounds != null) {
			// DON'T allow out-of-bounds objects.
			Vector3f position = new Vector3f();
			Point3d positionP = new Point3d(), lower = new Point3d(), upper = new Point3d();
			worldBounds.getLower (lower); worldBounds.getUpper (upper);
			for (Enumeration e = peabodies.elements(); e.hasMoreElements();) {
				Peabody peab = (Peabody)e.nextElement();
				peab.getPosition(position);
				positionP.set(position);
				if (!worldBounds.intersect(positionP)) {
					if (positionP.x < lower.x) positionP.x = lower.x;
					else if (positionP.x > upper.x) positionP.x = upper.x;
					if (positionP.y < lower.y) positionP.y = lower.y;
					else if (positionP.y > upper.y) positionP.y = upper.y;
					if (positionP.z < lower.z) positionP.z = lower.z;
					else if (positionP.z > upper.z) positionP.z = upper.z;
					position.set(positionP);
					peab.setPosition(position);
				}
			}
		}
	}
		
	public BoundingBox getWorldBounds() {return worldBounds;}
	public void setWorldBounds(BoundingBox worldBounds) {this.worldBounds = worldBounds;}
}
