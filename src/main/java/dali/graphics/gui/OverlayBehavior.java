package dali.graphics.gui;

import java.awt.AWTEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupOnAWTEvent;

public class OverlayBehavior extends Behavior
    {
    WakeupCondition wakeup;
    boolean triggeredOnce = false;

    OverlayContainer overlayContainer;

    /**
     * Creates the behavior
     */
    public OverlayBehavior(OverlayContainer overlayContainer)
	{
	this.overlayContainer = overlayContainer;
	} // OverlayBehavior

    /**
     * Sets up the initial wakeup condition
     */
    public void initialize()
	{
	// component, key, mouse and mouse-motion events
	wakeup = new WakeupOnAWTEvent(AWTEvent.COMPONENT_EVENT_MASK |
	    AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

	wakeupOn(wakeup);

	// Set some bounds
	setSchedulingBounds(new BoundingSphere());
	} // initialize

    /**
     * Handle triggered wakeup
     */
    public void processStimulus(Enumeration criteria)
	{
	// get any pending awt events, from the condition that woke us
	AWTEvent[] events = ((WakeupOnAWTEvent)wakeup).getAWTEvent();

	// make sure that overlay container gets sized the first time through
	//   one of these
	if(!triggeredOnce)
	    {
	    overlayContainer.calculateOverlayPositioning();
	    triggeredOnce = true;
	    // from now on, component, key and mouse events (no mouse motion)
	    wakeup = new WakeupOnAWTEvent(AWTEvent.COMPONENT_EVENT_MASK |
		AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	    }

	// pass the overlay container whatever the system event(s)
	overlayContainer.processAWTEvents(events);

	// set us up again
	wakeupOn(wakeup);
	} // processStimulus
    }
