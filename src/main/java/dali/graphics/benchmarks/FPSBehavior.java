package dali.graphics.benchmarks;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.View;
import javax.media.j3d.WakeupOnElapsedFrames;

// Code to display the performance of the renderer.
// The behavior wakes up every frame and prints the
// frame rate every 100 frames.
// *** This is a per View behavior ****

public class FPSBehavior extends Behavior {

    /**
     * A frame count of 0 wakes the behavior on every frame.
     */
    private WakeupOnElapsedFrames wakeup = new WakeupOnElapsedFrames(0);
    private View view;
    private BranchGroup branchGroup;

    /**
     * Expects a View that renders frames; its frame number and last frame duration drive the
     * output.
     */
    FPSBehavior(BranchGroup branchGroup, View view) {
        this.branchGroup = branchGroup;
        this.view = view;
    }

    public void initialize() {
        wakeupOn(wakeup);
    }

    public void processStimulus(Enumeration criteria) {
	double fps = 0;
	// Only frames whose number is a multiple of 100 print anything; every other wakeup just
	// re-arms.
	if (view.getFrameNumber() % 100 == 0) {
	    // getLastFrameDuration is in milliseconds, so 20 ms gives 1000/20 = 50 FPS. A 0 ms
	    // duration gives Infinity, which fails the test below.
	    fps = (double) 1000.0/(double) view.getLastFrameDuration();
	    // 200 FPS means a frame shorter than 5 ms (1000/5 = 200).
	    if( fps < 200 ) {
		System.out.println("FPS = "+fps);
	    } else {
		System.out.println("FPS are too high to track accurately.");
	    }
	}
        // Java 3D drops the wakeup condition once processStimulus runs, so it must be set again
        // here or the behavior stops after one wakeup.
        wakeupOn(wakeup);
    }
}
