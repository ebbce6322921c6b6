package soba.alife.movement;

import java.io.Serializable;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import soba.alife.morphology.Morphology;

/**
 * An object which converts vectors and points in cartesian
 * coordinates to relative speeds which an animate which it is
 * attached might be able to achieve. An example of use: A motor agent
 * might have an image processing system representing the locations of
 * things in the world with respect to its (the agent's) coordinate
 * plane. If the motor system wants the agent to move towards the
 * position of something, it uses the MovementTranslator to convert
 * this location into a set of relative speeds, which it then passes
 * along to the creature's MovementManager so the appropriate cyclic
 * feedback controller can try and achieve motion towards the
 * location.
 *
 * <p>Currently MovementTranslators make a lego-brick approximation
 * of motion which is perhaps not as closely correct as it could be.
 *
 *
 * @see MovementManager
 */
public class MovementTranslator implements Serializable,
                                           MovementDirectives {

//-------------------------------------------------- Variables

    // animate the movement manager will control
    protected Morphology morphology;


    // movement manager we are converting movement-specifications into
    // controls for
    protected MovementManager movementManager;


//-------------------------------------------------- Constructor

    /**
     * Creates new movement translator which will be used to animate
     * the motion of the given movement manager. Only one translator
     * should be built per manager.
     */
    public MovementTranslator(MovementManager movementManager) {
	// note parameters
	this.movementManager = movementManager;

	// grab morphology
	morphology = movementManager.getMorphology();
    }


//-------------------------------------------------- Movement Coordination

    /**
     * Causes motion controller of local animate to attempt to match
     * its movement vector to the given vector (vector should be
     * defined with respect to the coordinate axes of the animate).
     */
    public void matchVelocityVector(Vector3f vector) {
	// initialize relative speed values
	float relForwardSpeed = 0, 
            relYawSpeed = 0, 
            relRollSpeed = 0, 
            relPitchSpeed = 0;

	// note max speed
	float maxForwardSpeed = movementManager.getMaxForwardSpeed();

	// calculate relative speeds if given speed vector
        // has non-zero norm
	if (vector.lengthSquared() != 0) {
	    // get animate speed information
	    Vector3f currVelocity = new Vector3f();
	    // Below, forward speed is length / maxForwardSpeed capped at 1: length 2 with max 4 gives
	    // 0.5, length 6 gives 1.0; a max of 0 gives Infinity, which the cap turns into 1.0.
	    morphology.getLocalVelocity(currVelocity);
	    
	    // f - calculate forward speed coefficient. note: trusts 
	    // that peabody is moving along local positive z-axis,
	    // *not* net velocity
	    relForwardSpeed = 
		Math.min(vector.length() / maxForwardSpeed, 
			 1.0f);
	    
	    // y - calculate yaw speed coefficient
            if (currVelocity.lengthSquared() != 0
                && (vector.y != 0 || vector.z != 0)) {
		Vector2f desVel = new Vector2f();
		Vector2f currVel = new Vector2f();
                desVel.set(vector.y, vector.z);
                currVel.set(currVelocity.z, -currVelocity.y);
		desVel.normalize();
		currVel.normalize();
		// Both vectors are unit length, so this is the cosine between them, from -1 to 1 with 1
		// meaning aligned.
		relYawSpeed = currVel.dot(desVel);
	    }
	    // p - calculate pitch speed coefficient
            if (currVelocity.lengthSquared() != 0
                && (vector.z != 0 || vector.x != 0)) {
		Vector2f desVel = new Vector2f();
		Vector2f currVel = new Vector2f();
                desVel.set(vector.z, vector.x);
                currVel.set(-currVelocity.x, currVelocity.z);
		desVel.normalize();
		currVel.normalize();
		// Same cosine measure, in the plane built from the z and x components.
		relPitchSpeed = currVel.dot(desVel);
	    }
	}

	// set movement speeds in movement manager
	movementManager.setRelSpeed(relForwardSpeed);
	movementManager.setRelYawSpeed(relYawSpeed);
	movementManager.setRelPitchSpeed(relPitchSpeed);
	movementManager.setRelRollSpeed(relRollSpeed);
    }
    
    // move towards some world location
    public void moveTowardsLocation(Vector3f location) {
	
    }

    // move away from some world location
    public void moveAwayFromLocation(Vector3f location) {
	
    }
}
