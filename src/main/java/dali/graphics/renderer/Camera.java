/*
 * Moves a Java 3D camera transform each frame, driven by a small mode state machine. FIXED only
 * coasts on the current velocity with drag. FOLLOW accelerates the camera into a distance band
 * around a followed body and turns its view toward it. update first reads cameraTG into position
 * and orientationVector, then dispatches on mode; the helpers integrate velocity, apply drag,
 * clamp to optional bounds and write the result back into cameraTG. The tuning values are static,
 * so properties loaded by one Camera apply to every Camera.
 */
package dali.graphics.renderer;

import dali.GDebug;
import dali.graphics.behaviors.CameraMotion;
import dali.graphics.data.DynamicEntity;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.physics.Peabody;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class Camera implements Constants {

	// _____________________________________________________________________
	// Public Data Methods/Attributes
	//

	public static final int FIXED=0; 
	public static final int FOLLOW=1; 
	public static final int TO_FOLLOW=2; 
	/**
	 * setMode sets TO_FOLLOW or TO_FIXED only briefly, because toFollow or toFixed switch to
	 * FOLLOW or FIXED before it returns.
	 */
	public static final int TO_FIXED=3; 
	
	public static final int MIN_RAND_FOLLOW_TIME=3;
	public static final int MAX_RAND_FOLLOW_TIME=7;

	private Monitoring system; // State.Monitoring
	private Rendering rendering; // State.Rendering
	private int mode=FIXED;
	
	private TransformGroup cameraTG;
	private BoundingBox cameraBounds;
	/**
	 * position and orientationVector are overwritten from cameraTG at the start of every update,
	 * so changes made to them outside update do not persist.
	 */
	private Vector3f position = new Vector3f();
	private Vector3f orientationVector = new Vector3f();
	/**
	 * Units per second: updatePosition adds velocity times elapsed milliseconds / 1000 to
	 * position.
	 */
	private Vector3f linearVelocity = new Vector3f();
	/**
	 * Added to orientationVector per second in adjustOrientation, and reduced by rotationalDrag in
	 * updatePosition.
	 */
	private Vector3f rotationalVelocity = new Vector3f();

	/**
	 * The derived defaults are computed once at class load: 1.0 gives accel 0.25 and drag 0.0625,
	 * and a property that later overrides the maximum does not rescale them.
	 */
	private static float maxLinearVelocity =  1.0f;
	private static float linearAccel = maxLinearVelocity / 4;
	private static float linearDrag = linearAccel / 4;

	// angular velocity quantity units: radians per second.
	private static float maxRotationalVelocity =  (float) Math.PI / 8;
	/**
	 * PI/8 ≈ 0.393 gives accel ≈ 0.0196 and drag ≈ 0.0049.
	 */
	private static float rotationalAccel = maxRotationalVelocity / 20;
	private static float rotationalDrag = rotationalAccel / 4;

	// Access to scene
	private Scene scene;

	/**
	 * Stays null when the camera switch is off, and floating then has no effect.
	 */
	private CameraMotion cameraMotion;

	// FOLLOW mode variables.
	private DynamicEntity entity;
	private Vector3f entityPosition;
	/**
	 * closestEntity and farthestEntity form the follow distance band set by
	 * computeOptimalViewDistances.
	 */
	private float closestEntity;
	private float farthestEntity;

	// FIXED mode variables.
	private Vector3f goalPositionFixed = new Vector3f(20,20,2);
	/**
	 * Distance band around goalPositionFixed checked by updateToFixed.
	 */
	private float closestFixed = 0;
	private float farthestFixed = 3;

	// _____________________________________________________________________
	// Methods
	//

	//______________________________________________________________________
	// Methods - Public - Data Methods
	//

	Camera(TransformGroup cameraTG, TransformGroup vpTG, Scene scene) {
		system = State.monitoring;
		rendering = State.rendering;
		this.cameraTG = cameraTG;
		this.scene = scene;

		// Runs before the behavior is created, overwriting the static tuning values shared by all
		// cameras.
		loadCameraProperties();

		// Create the CameraMotion behavior and add it to the Scene.
		// SEE: CameraMotion.java
		if (rendering.switchState(Rendering.CAMERA)) { // camera motion switch
			this.cameraMotion = new CameraMotion(this.scene, vpTG, this);
			// The shared cameraBoundingLeaf is a 100 m sphere at the origin, so the behavior is
			// scheduled only while the view is within it.
			cameraMotion.setSchedulingBoundingLeaf(cameraBoundingLeaf);
			((Group)this.scene.getBehaviorsBG()).addChild(cameraMotion);

			String s = System.getProperty("dali.camera.Floating");
			if (s!=null) { 
				try {
					// Boolean.valueOf gives true only for "true" in any case, so any other value
					// disables the behavior.
					floating(Boolean.valueOf(s).booleanValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each of the six properties that is present is parsed as a float. An unparsable value prints
	 * a warning and keeps the current value.
	 */
	protected void loadCameraProperties() {
		String s;

		s = System.getProperty("dali.camera.MaxLinearVelocity");
		if (s!=null) { 
			try {
				maxLinearVelocity = Float.parseFloat(s);
			} catch (Exception e) {
				System.out.println("Warning:  dali.camera.MaxLinearVelocity");
			}
		}

		s = System.getProperty("dali.camera.LinearAccel");
		if (s!=null) { 
			try {
				linearAccel = Float.parseFloat(s);
			} catch (Exception e) {
				System.out.println("Warning:  dali.camera.LinearAccel");
			}
		}

		s = System.getProperty("dali.camera.LinearDrag");
		if (s!=null) { 
			try {
				linearDrag = Float.parseFloat(s);
			} catch (Exception e) {
				System.out.println("Warning:  dali.camera.LinearDrag");
			}
		}

		s = System.getProperty("dali.camera.MaxAngularVelocity");
		if (s!=null) { 
			try {
				maxRotationalVelocity = Float.parseFloat(s);
			} catch (Exception e) {
				System.out.println("Warning:  dali.camera.MaxAngularVelocity");
			}
		}

		s = System.getProperty("dali.camera.AngularAccel");
		if (s!=null) { 
			try {
				rotationalAccel = Float.parseFloat(s);
			} catch (Exception e) {
				System.out.println("Warning:  dali.camera.AngularAccel");
			}
		}

		s = System.getProperty("dali.camera.AngularDrag");
		if (s!=null) { 
			try {
				rotationalDrag = Float.parseFloat(s);
			} catch (Exception e) {
				System.out.println("Warning:  dali.camera.AngularDrag");
			}
		}
	}

	/**
	 * Returns the field itself, so changes by the caller alter the camera's velocity.
	 */
	public Vector3f getLinearVelocity() { return linearVelocity; }

	public void floating(boolean floating) {
		if (cameraMotion != null) cameraMotion.setEnable(floating);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * The view distances are computed before the mode change, and they dereference the entity's
	 * Peabody, so newEntity must be non-null.
	 */
	public void follow(DynamicEntity newEntity) {
		entity = newEntity;
		computeOptimalViewDistances();
		setMode(FOLLOW);
	}

	/**
	 * Each call wraps the body in a new DynamicEntity, so isFollowing(DynamicEntity) compares by
	 * reference and is false for any other wrapper of the same body.
	 */
	public void follow(Peabody newPeabody) {
		follow(new DynamicEntity(newPeabody));
	}

	public boolean isFollowing() {
		return mode==FOLLOW;
	}

	public boolean isFollowing(DynamicEntity testEntity) {
		boolean isFollowing=false;
		if (isFollowing() && (testEntity==getFollowedEntity())) {
			isFollowing=true;
		}
		return isFollowing;
	}

	public boolean isFollowing(Peabody testPeabody) {
		boolean isFollowing=false;
		// The && keeps entity from being dereferenced unless the mode is FOLLOW.
		if (isFollowing() && (testPeabody==entity.getPeabody())) {
			isFollowing=true;
		}
		return isFollowing;
	}

	public DynamicEntity getFollowedEntity() {
		return entity;
	}

	public void stopFollowing() {
		setMode(FIXED);
	}

	/**
	 * Any value other than FIXED is treated as a follow request. For example, setMode(FOLLOW) from
	 * FIXED goes to TO_FOLLOW, then fromFixed, then toFollow, which leaves FOLLOW. setMode(FIXED)
	 * from FOLLOW clears the entity and leaves FIXED.
	 */
	public void setMode(int newMode) {
		if (newMode==mode) {
			return;
		}

		if (newMode==FIXED) {
			mode=TO_FIXED;
		} else {
			mode=TO_FOLLOW;
		}

		switch (mode) {
			case TO_FIXED: {
				fromFollow();
				toFixed();
				break;
			} default: {
				fromFixed();
				toFollow();
				break;
			}
		}
	}

	/**
	 * A null box turns off the per-axis clamping in updatePosition.
	 */
	public void setCameraBounds(BoundingBox newBounds) {
		cameraBounds=newBounds;
	}

	public void update(long elapsedTime) {
		// elapsedTime is in milliseconds. Reading the transform first makes every mode step start
		// from what cameraTG currently holds.
		getPositionRotation();
		switch (mode) {
			case FIXED: {
				updateFixed(elapsedTime);
				break;
			} case FOLLOW: {
				updateFollow(elapsedTime);
				break;
			} case TO_FOLLOW: {
				updateToFollow(elapsedTime);
				break;
			} case TO_FIXED: {
				updateToFixed(elapsedTime);
				break;
			}
		}
	}

	// _____________________________________________________________________
	// Methods - Private 
	//

	private void computeOptimalViewDistances() {
		// The largest extent of the body's bounding box stands in for its diameter.
		BoundingBox box = dali.physics.collision.BoundingBox.CalculateBoundingBox(entity.getPeabody());
		Point3d upper = new Point3d();
		Point3d lower = new Point3d();
		box.getUpper(upper);
		box.getLower(lower);
		double max, dx, dy, dz;
		dx = upper.x - lower.x;
		dy = upper.y - lower.y;
		dz = upper.z - lower.z;
		if (dx>=dy && dx>=dz) {
			max = dx;
		} else if (dy>=dz) {
			max = dy;
		} else {
			max = dz;
		}
		double diameter = max;
		scene.getCanvas3D().getPhysicalWidth();
		double viewAngle = scene.getCanvas3D().getView().getFieldOfView();
		double viewDepth;
		// the field of view is in radians
		viewDepth = (Math.sin(Math.PI/2 - viewAngle/2) * diameter) / Math.sin(viewAngle/2);
		farthestEntity = (float)viewDepth;
		// closest is taken from the unclamped value. For diameter 9, viewDepth is about 21.7, so
		// farthest clamps to 15 while closest stays about 14.5.
		closestEntity = 2 * farthestEntity / 3;
		if (closestEntity<frontClipDistance) {
			closestEntity=(float)frontClipDistance;
		}
		if (farthestEntity>backClipDistance) {
			farthestEntity=(float)backClipDistance;
		}
	}

	// retrieve the position and orientations of the camera.
	private void getPositionRotation() {
		Transform3D position_transform = new Transform3D();
		Matrix3f rotation_transform = new Matrix3f();
		cameraTG.getTransform(position_transform);
		// Splits the transform into its rotation part and its translation, and the translation
		// goes straight into position.
		position_transform.get(rotation_transform, position);
		// Java 3D views look down their local -z axis, so rotating (0,0,-1) gives the current view
		// direction.
		orientationVector.set(0,0,-1);
		rotation_transform.transform(orientationVector);
	}

	private void updatePosition(long elapsedTime) {
		// Rescaling to 99% of the maximum, rather than 100%, keeps the assertion below true
		// despite float rounding.
		if (linearVelocity.length()>maxLinearVelocity) {
			linearVelocity.normalize();
			linearVelocity.scale(maxLinearVelocity*0.99f);
		}
		GDebug.Assert(linearVelocity.length()<=maxLinearVelocity, "Camera linear velocity greater than maximum velocity.");
		// Example: velocity (1,0,0) over 50 ms moves the camera 0.05 along x.
		position.scaleAdd((float)elapsedTime/1000, linearVelocity, position);

		// Each axis that leaves the box is pinned to its face and its velocity on that axis is
		// zeroed, so the camera does not keep pushing outward.
		if (cameraBounds!=null) {
			Point3d lower = new Point3d();
			Point3d upper = new Point3d();
			cameraBounds.getUpper(upper);
			cameraBounds.getLower(lower);
			if (position.x>upper.x) {
				position.x=(float)upper.x;
				linearVelocity.x=0;
			}
			if (position.y>upper.y) {
				position.y=(float)upper.y;
				linearVelocity.y=0;
			}
			if (position.z>upper.z) {
				position.z=(float)upper.z;
				linearVelocity.z=0;
			}
			if (position.x<lower.x) {
				position.x=(float)lower.x;
				linearVelocity.x=0;
			}
			if (position.y<lower.y) {
				position.y=(float)lower.y;
				linearVelocity.y=0;
			}
			if (position.z<lower.z) {
				position.z=(float)lower.z;
				linearVelocity.z=0;
			}
		}

		// Apply drag to linear velocity.
		Vector3f dragVector = new Vector3f();
		// Drag works against velocity with magnitude linearDrag × seconds. If that is at least the
		// current speed, the camera stops instead of reversing. For example, speed 0.05 with drag
		// 0.0625 over one second gives zero.
		if (linearVelocity.length()>0) {
			dragVector.set(linearVelocity);
			dragVector.normalize();
			dragVector.scale(linearDrag * elapsedTime / 1000.0f);
			if (dragVector.length()>=linearVelocity.length()) {
				linearVelocity.set(0,0,0);
			} else {
				linearVelocity.sub(dragVector);
			}
		}

		// Apply drag to rotational velocity.
		if (rotationalVelocity.length()>0) {
			// The same stop-without-reversal rule, built on the negated rotational velocity and
			// then added.
			dragVector.negate(rotationalVelocity);
			dragVector.normalize();
			dragVector.scale(rotationalDrag * elapsedTime / 1000.0f);
			if (dragVector.length()>=rotationalVelocity.length()) {
				rotationalVelocity.set(0,0,0);
			} else {
				rotationalVelocity.add(dragVector);
			}
		}

		// Update transform (rotation transform has already had rotation applied).
		Transform3D new_transform = new Transform3D();
		cameraTG.getTransform(new_transform);
		// Only the translation is replaced, so any rotation already in cameraTG is kept.
		new_transform.setTranslation(position);
		cameraTG.setTransform(new_transform);
	}

	private void updateFixed(long elapsedTime) {
		updatePosition(elapsedTime);
	}

	private void adjustOrientation(long elapsedTime, Vector3f focus) {
		Vector3f desiredOrientationVector = new Vector3f();
		desiredOrientationVector.sub(focus, position);

		// Rotate the camera if necessary.
		orientationVector.normalize();
		desiredOrientationVector.normalize();
		// epsilonEquals compares each component within 0.05. Only a larger difference accelerates
		// rotation, along the difference between the desired and current directions, and the
		// result is capped at maxRotationalVelocity.
		if (!desiredOrientationVector.epsilonEquals(orientationVector, (float)0.05)) {
			Vector3f rotationAxis = new Vector3f();
			rotationAxis.sub(desiredOrientationVector, orientationVector);
			rotationAxis.normalize();
			rotationAxis.scale(rotationalAccel * elapsedTime / 1000.0f);
			rotationalVelocity.add(rotationAxis);
			if (rotationalVelocity.length()>maxRotationalVelocity) {
				rotationalVelocity.normalize();
				rotationalVelocity.scale(maxRotationalVelocity);
			}
		}
		// orientationVector is not renormalized here. lookAt uses only its direction, and the next
		// update rebuilds it from the transform.
		orientationVector.scaleAdd((float)elapsedTime/1000, rotationalVelocity, orientationVector);

		// Update transform.
		Transform3D lookAtTransform = new Transform3D();
		Point3d eye = new Point3d(position);
		Point3d center = new Point3d();
		center.add(eye, new Vector3d(orientationVector));
		// lookAt builds a world-to-eye view matrix, so it is inverted below to get the camera's
		// placement transform. This replaces the whole transform, translation included.
		lookAtTransform.lookAt(
			eye, center,
			new Vector3d(0,0,1) // up is positive z for Peabody
		);
		Transform3D inverseLookAtTransform = new Transform3D();
		inverseLookAtTransform.invert(lookAtTransform);
		cameraTG.setTransform(inverseLookAtTransform);
	}

	private void adjustPosition(long elapsedTime, Vector3f focus, float closest, float farthest) {
		Vector3f vectorToFocus = new Vector3f();
		vectorToFocus.sub(position, focus);
		float distance = vectorToFocus.length();
		if (distance>=closest && distance<=farthest) {
			updatePosition(elapsedTime);
			return;
		}
		double speed = linearVelocity.length();
		// v²/(2·drag) is the distance drag alone needs to stop the camera. For example, speed 0.5
		// with drag 0.0625 gives 2.
		double impulseDistance = ((speed*speed)/(2 * linearDrag));
		// drift is always half the width of the follow band, whichever band was passed in.
		double drift = (farthestEntity-closestEntity)/2;
		// If the camera would coast past the band edge anyway, no thrust is added.
		if (impulseDistance>(distance-drift)) {
			updatePosition(elapsedTime);
			return;
		} else if (distance<closest) {
			// Thrust runs along the camera's view direction, not along the line to the focus:
			// backward when too close, forward when too far.
			vectorToFocus.negate(orientationVector);
			vectorToFocus.normalize();
			vectorToFocus.scale((float)linearAccel);
			// Example: linearAccel 0.25 over a 50 ms frame adds 0.0125 to the speed.
			linearVelocity.scaleAdd((float)elapsedTime/1000, vectorToFocus, linearVelocity);
		} else if (distance>farthest) {
			vectorToFocus.set(orientationVector);
			vectorToFocus.normalize();
			vectorToFocus.scale((float)linearAccel);
			linearVelocity.scaleAdd((float)elapsedTime/1000, vectorToFocus, linearVelocity);
		}
		updatePosition(elapsedTime);
	}

	private void updateFollow(long elapsedTime) {
		entityPosition = new Vector3f();
		entity.getPeabody().getPosition(entityPosition);
		// Position is adjusted before orientation, because adjustOrientation rebuilds the
		// transform from the updated position.
		adjustPosition(elapsedTime, entityPosition, closestEntity, farthestEntity);
		adjustOrientation(elapsedTime, entityPosition);
	}

	private void updateToFixed(long elapsedTime) {
		Vector3f vectorToFocus = new Vector3f();
		vectorToFocus.sub(position, goalPositionFixed);
		float distance = vectorToFocus.length();
		// closestFixed is 0, so the mode becomes FIXED once the camera is within farthestFixed (3)
		// of the goal. For example, a camera at (18,20,2) against goal (20,20,2) is 2 away, so it
		// switches. The steering calls below still run on that frame.
		if (closestFixed>=distance || distance<=farthestFixed ) {
			mode=FIXED;
			updatePosition(elapsedTime);
		}
		adjustPosition(elapsedTime, goalPositionFixed, closestFixed, farthestFixed);
		adjustOrientation(elapsedTime, goalPositionFixed);
	}

	private void updateToFollow(long elapsedTime) {
		// The switch to FOLLOW and the first follow step happen in the same frame.
		mode=FOLLOW;
		updateFollow(elapsedTime);
	}

	private void toFollow() {
		mode=FOLLOW;
	}

	private void fromFixed() {
	}

	private void fromFollow() {
		// Dropping the entity makes getFollowedEntity return null once the camera is no longer
		// following.
		entity=null;
	}

	private void toFixed() {
		mode=FIXED;
	}

	/**
	 * True only for the four mode constants.
	 */
	private boolean valid(int testMode) {
		return ((testMode==FIXED) || (testMode==FOLLOW) || (testMode==TO_FOLLOW) || (testMode==TO_FIXED));
	}

}
