/*
 * A Java 3D behavior that shakes a camera transform group every frame with a small sine-based
 * translation on each axis. initialize reads four optional system properties, each holding two
 * numbers. For each axis it draws a random amplitude, rate, phase and bias between those numbers,
 * records the start time and arms a per-frame wakeup. processStimulus then computes the offset
 * from elapsed seconds and divides it by camera speed plus one, so the shake shrinks as the camera
 * moves faster. It then replaces the group's transform and re-arms the wakeup.
 */
package dali.graphics.behaviors;

import dali.graphics.renderer.Camera;
import dali.graphics.renderer.Scene;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;
import dali.graphics.settings.Monitoring;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Vector3d;

/*-------------------------------------------------------------------------*
 *                           CameraMotion class                            *
 *-------------------------------------------------------------------------*/

public class CameraMotion extends Behavior {
	private Monitoring			system;
	private Scene				scene;
	/**
	 * The whole transform of this group is replaced on every frame, so any other transform set on
	 * it is overwritten.
	 */
	TransformGroup				cameraTG;
	/**
	 * Zero elapsed frames means the behavior wakes on every rendered frame.
	 */
	private WakeupOnElapsedFrames	wakeup = new WakeupOnElapsedFrames(0);
	/**
	 * Per-axis coefficients: index 0 is the sine amplitude, 1 the rate in radians per second, 2
	 * the phase, and 3 a constant bias added after the sine.
	 */
	private double				x0, x1, x2, x3;
	private double				y0, y1, y2, y3;
	private double				z0, z1, z2, z3;
	/**
	 * Wall-clock milliseconds taken at the end of initialize; elapsed time in processStimulus
	 * counts from here.
	 */
	private long				startOffset;
	private Camera				camera;
	
	/**
	 * Static, so every CameraMotion instance draws from the same generator.
	 */
	protected static Random		random = new Random();

/*--------------------------------------*
 *			  CameraMotion()			*
 * Purpose:  Create a new CameraMotion  *
 * Arguments: Scene to which applies.   *
 * Exceptions: none                     *
 * Returns:  nothing                    *
 *--------------------------------------*/

public CameraMotion(Scene theScene, TransformGroup camera_Transform_Group,
		Camera cam) {
	scene = theScene;
	system = State.monitoring;
	cameraTG = camera_Transform_Group;
	camera = cam;
	
	if (system.debugging.switchState(Debugging.DEBUG_CAMERA))
		system.output.println("LOG_CAMERA", "CameraMotion created.");
}

/*--------------------------------------*
 *			  initialize()				*
 * Purpose:  Initialize this behavior   *
 * Arguments: none                      *
 * Exceptions: none                     *
 * Returns:  void                       *
 *--------------------------------------*/

public void initialize() {

	double amplitude1, amplitude2;
	double period1, period2;
	double offset1, offset2;
	double camAmplitude1, camAmplitude2;
	StringTokenizer st;

	String arg_movement_Magnitude =
		System.getProperty("dali.CameraMotion.Magnitude");
	String arg_movement_Periodicity =
		System.getProperty("dali.CameraMotion.Periodicity");
	String arg_movement_PeriodOffset =
		System.getProperty("dali.CameraMotion.PeriodOffset");
	String arg_movement_PositionOffset =
		System.getProperty("dali.CameraMotion.PositionOffset");

	// A missing property, a non-numeric token, or a single token (the second nextToken throws
	// NoSuchElementException) all fall back to both defaults; tokens after the second are ignored.
	if (arg_movement_Magnitude != null) {
		st = new StringTokenizer(arg_movement_Magnitude);
		try {
			camAmplitude1 = Double.parseDouble(st.nextToken());
			camAmplitude2 = Double.parseDouble(st.nextToken());
		} catch (NumberFormatException | NoSuchElementException e) {
			System.out.println(
				"Warning:  dali.CameraMotion.Magnitude problem.");
			camAmplitude1 = 0.03;
			camAmplitude2 = 0.0025;
		}
	} else {
		camAmplitude1 = 0.03;
		camAmplitude2 = 0.0025;
	}
	// With the defaults, each axis amplitude lands between 0.0025 and 0.03.
	x0 = boundedRandom(camAmplitude1, camAmplitude2);
	y0 = boundedRandom(camAmplitude1, camAmplitude2);
	z0 = boundedRandom(camAmplitude1, camAmplitude2);

	if (arg_movement_Periodicity != null) {
		st = new StringTokenizer(arg_movement_Periodicity);
		try {
			period1 = Double.parseDouble(st.nextToken());
			period2 = Double.parseDouble(st.nextToken());
		} catch (NumberFormatException | NoSuchElementException e) {
			System.out.println(
				"Warning:  dali.CameraMotion.Periodicity problem.");
			period1 = 3.0;
			period2 = 1.0;
		}
	} else {
		period1 = 3.0;
		period2 = 1.0;
	}
	// With the defaults, rates fall between 1.0 and 3.0 rad/s, giving periods of about 2.1 to 6.3
	// seconds.
	x1 = boundedRandom(period1, period2);
	y1 = boundedRandom(period1, period2);
	z1 = boundedRandom(period1, period2);

	if (arg_movement_PeriodOffset != null) {
		st = new StringTokenizer(arg_movement_PeriodOffset);
		try {
			offset1 = Double.parseDouble(st.nextToken());
			offset2 = Double.parseDouble(st.nextToken());
		} catch (NumberFormatException | NoSuchElementException e) {
			System.out.println(
				"Warning:  dali.CameraMotion.PeriodOffset problem.");
			offset1 = 10.0;
			offset2 = 0.0;
		}
	} else {
		offset1 = 10.0;
		offset2 = 0.0;
	}
	// With the defaults, the phase falls in [0, 10) radians, so the three axes start out of step.
	x2 = boundedRandom(offset1, offset2);
	y2 = boundedRandom(offset1, offset2);
	z2 = boundedRandom(offset1, offset2);

	if (arg_movement_PositionOffset != null) {
		st = new StringTokenizer(arg_movement_PositionOffset);
		try {
			amplitude1 = Double.parseDouble(st.nextToken());
			amplitude2 = Double.parseDouble(st.nextToken());
		} catch (NumberFormatException | NoSuchElementException e) {
			System.out.println(
				"Warning:  dali.CameraMotion.PositionOffset problem.");
			amplitude1 = 0.01;
			amplitude2 = -0.01;
		}
	} else {
		amplitude1 = 0.01;
		amplitude2 = -0.01;
	}
	// With the defaults, the bias falls between -0.01 and 0.01, giving each axis a small fixed
	// offset.
	x3 = boundedRandom(amplitude1, amplitude2);
	y3 = boundedRandom(amplitude1, amplitude2);
	z3 = boundedRandom(amplitude1, amplitude2);

	startOffset = System.currentTimeMillis();
	// Arms the first wakeup; processStimulus re-arms it, so the behavior keeps running every
	// frame.
	wakeupOn(wakeup);

	if (system.debugging.switchState(Debugging.DEBUG_CAMERA))
		system.output.println("LOG_CAMERA", "CameraMotion initialized.");
}

/*--------------------------------------*
 *            processStimulus()         *
 * Purpose:  Performs requested wakeup  *
 * Arguments: wakeup criteria           *
 * Exceptions: none                     *
 * Returns:  void                       *
 *--------------------------------------*/

public void processStimulus(Enumeration criteria) {
	double elapsedTime;
	double time;
	double magnitude;
	double dx;
	double dy;
	double dz;
	Transform3D t3d;
	Vector3d motionOffset;

	// Whole-run elapsed time in seconds, not time since the last frame, so the sine stays
	// continuous.
	elapsedTime = (System.currentTimeMillis() - startOffset) / 1000.0;
	// Make motion inversely proportional to velocity of camera
	// (the slower we go, the more motion)
	magnitude = Math.abs(camera.getLinearVelocity().length() + 1.0);

	time = (elapsedTime);
	// Example: x0=0.02, x1=2, x2=0, x3=0.005 at time 0.785 gives sin(pi/2)=1 and a numerator of
	// 0.025. At rest (magnitude 1) dx is 0.025; at speed 4 (magnitude 5) dx is 0.005. Magnitude is
	// never below 1, so the division never blows up.
	dx = ((x0 * Math.sin((x1 * time) + x2)) + x3) / magnitude;
	dy = ((y0 * Math.sin((y1 * time) + y2)) + y3) / magnitude;
	dz = ((z0 * Math.sin((z1 * time) + z2)) + z3) / magnitude;
	motionOffset = new Vector3d(dx, dy, dz);
	t3d = new Transform3D();
	t3d.setTranslation(motionOffset);
	// Sets a pure translation with no rotation, replacing whatever the group held before.
	cameraTG.setTransform(t3d);

	// set up wakeup condition for the next pass
	wakeupOn(wakeup);
}

/*--------------------------------------*
 *             boundedRandom()          *
 * Purpose:  Returns random value       *
 *           within the bounds of given *
 *           numbers                    *
 * Arguments: two doubles               *
 * Exceptions: none                     *
 * Returns: double                      *
 *--------------------------------------*/

protected double boundedRandom(double rangeEnd1, double rangeEnd2) {
	// nextDouble is in [0,1), so the result lies between the two ends whichever is larger.
	// Example: (0.01, -0.01) gives 0.02*r - 0.01.
	return ((rangeEnd1 - rangeEnd2) * random.nextDouble() + rangeEnd2);
}

} // End CameraMotion class
