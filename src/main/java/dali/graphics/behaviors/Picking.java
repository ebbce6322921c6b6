/*
 * A Java 3D behavior that wakes on mouse presses on the universe's canvas and ignores presses that
 * land on an overlay. For other presses it picks the closest scene node under the pointer. The
 * camera follows a picked entity, or is set to FIXED on a miss. Registered EntityPickListeners are
 * then notified. The constructor takes scene and canvas from the universe, initialize arms the
 * press wakeup, and processStimulus re-arms it after each batch.
 */
package dali.graphics.behaviors;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;

import dali.graphics.data.DynamicEntity;
import dali.graphics.gui.OverlayContainer;
import dali.graphics.renderer.Camera;
import dali.graphics.renderer.Scene;
import dali.graphics.renderer.State;
import dali.graphics.renderer.Universe;
import dali.graphics.settings.Debugging;
import dali.graphics.settings.Monitoring;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.SceneGraphPath;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.swing.event.EventListenerList;

/*-------------------------------------------------------------------------*
 *                          Picking class                                  *
 *-------------------------------------------------------------------------*/

public class Picking extends Behavior {

/**
 * Holds EntityPickListener registrations as class/listener pairs, read by fireEntityPickedEvent.
 */
protected EventListenerList		eventListeners;
private Monitoring				system;
private PickCanvas				pickCanvas;
private WakeupCriterion			condition;
/**
 * Button codes for processMouseEvent; ONE also serves as the minimum pick path length.
 */
private static final int		NONE = 0, ONE = 1, TWO = 2, THREE = 3;
private int						button = NONE;
/**
 * getPickedEntity places the pick shape from this field, which processStimulus sets just before
 * calling updateScene.
 */
private MouseEvent				mevent;
private Camera					camera;
private Scene					scene;
private Canvas3D				canvas3d;
private Universe 				universe = null;

public Picking(Universe theUniverse, Camera cam) {
	universe = theUniverse;
	scene = universe.getScene();
	canvas3d = universe.getCanvas3D();
	system = State.monitoring;
	camera = cam;
	pickCanvas = new PickCanvas(canvas3d, scene);
	// BOUNDS mode tests node bounds rather than exact geometry, with a 3-pixel tolerance around
	// the pointer.
	pickCanvas.setMode(PickCanvas.BOUNDS);
	pickCanvas.setTolerance(3);
	eventListeners = new EventListenerList();

	if (system.debugging.switchState(Debugging.DEBUG_PICKING))
		system.output.println("LOG_PICKING", "Picking created.");
}

public void initialize() {
	// Only MOUSE_PRESSED events wake this behavior; releases and drags are not seen.
	condition = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);
	wakeupOn(condition);

	if (system.debugging.switchState(Debugging.DEBUG_PICKING))
		system.output.println("LOG_PICKING", "Picking initialized.");
}

public void processStimulus(Enumeration criteria) {
	AWTEvent[] event;
	WakeupCriterion criterion;
	WakeupOnAWTEvent event_criterion;
	Object control = null;

	if (system.debugging.switchState(Debugging.DEBUG_PICKING))
		system.output.println("LOG_PICKING",
							  "A Picking stimulus has been detected.");

	// Several criteria may fire together; for each AWT criterion only the first event in its array
	// is examined.
	while (criteria.hasMoreElements()) {
		criterion = (WakeupCriterion) criteria.nextElement();
		if (criterion instanceof WakeupOnAWTEvent) {
			event_criterion = (WakeupOnAWTEvent) criterion;
			event = event_criterion.getAWTEvent();
			OverlayContainer overlayContainer = universe.getOverlayContainer();
			if (event[0] instanceof MouseEvent) {
				mevent = (MouseEvent) event[0];
				// A press inside an overlay is skipped, so neither the camera nor the listeners
				// hear of it.
				if (overlayContainer != null && 
					overlayContainer.intersectsOverlay
						(mevent.getX(), mevent.getY()) )
					continue; // Ignore..
				else
					updateScene(mevent);
			}
		}
	}
	// Re-arming is needed, or the behavior would never wake again.
	wakeupOn(condition);
}

private void updateScene(MouseEvent me) {
	DynamicEntity picked_entity = null;

	// Records the button before picking; the pick itself does not depend on the button.
	processMouseEvent(me);
	picked_entity = getPickedEntity(me);

	// A press on empty space calls setMode(Camera.FIXED) instead of follow. Listeners are told
	// either way, with a null entity for a miss.
	if (picked_entity != null)
		camera.follow(picked_entity);
	else
		camera.setMode(Camera.FIXED);

	fireEntityPickedEvent(picked_entity, me);
}

private DynamicEntity getPickedEntity(MouseEvent me) {
	SceneGraphPath path;
	PickResult result;
	Object control = null;
	DynamicEntity picked_entity = null;

	pickCanvas.setShapeLocation(mevent);
	// pickClosest returns null when nothing lies within tolerance, which leaves the result null
	// and counts as a miss.
	result = pickCanvas.pickClosest();
	if (result != null) {
		path = result.getSceneGraphPath();
		if (path.nodeCount() >= ONE) {
			// The first node of the pick path is returned as the picked entity.
			control = path.getNode(0);
			picked_entity = (DynamicEntity)control;
		}
	}

	return picked_entity;
}

private void processMouseEvent(MouseEvent event) {
	// Reset on each call, so an event matching no case leaves NONE.
	button = NONE;  // No match so far
	if ( (event.getID() == MouseEvent.MOUSE_PRESSED) |
		 (event.getID() == MouseEvent.MOUSE_CLICKED) ) {
		/*
		To handle the right and middle buttons, we do a modifiers test,
		and ignore any modifiers which are not pure.
		This avoids problems like shift-right-button.
		*/
		switch ( event.getModifiers() ) {
			// Cases compare the whole modifier value, so shift with button 1 matches nothing and
			// leaves NONE.
			case InputEvent.BUTTON1_MASK :
				button = ONE;
				break;
			case InputEvent.BUTTON2_MASK :
				button = TWO;
				break;
			case InputEvent.BUTTON3_MASK :
				button = THREE;
				break;
		}
	}

}

/*--------------------------------------*
 *        addEntityPickListener()       *
 * Purpose:  Add a given Listener to    *
 *           notify when entities are   *
 *           picked                     *
 * Arguments: pick listener             *
 * Exceptions: none                     *
 * Returns:  void                       *
 *--------------------------------------*/

public void addEntityPickListener(EntityPickListener listener) {
	// EventListenerList does not check for duplicates, so a listener added twice receives each
	// event twice.
	eventListeners.add(EntityPickListener.class, listener);
}

/*--------------------------------------*
 *        removeEntityPickListener()    *
 * Purpose:  Stop notifying a given     *
 *           pick listener for entity   *
 *			 picking behavior.          *
 * Arguments: pick listener             *
 * Exceptions: none                     *
 * Returns:  void                       *
 *--------------------------------------*/

public void removeEntityPickListener(EntityPickListener listener) {
	// Removes one registration of this listener.
	eventListeners.remove(EntityPickListener.class, listener);
}

/**
 * Called with a null entity on a miss, so listeners must accept null from getEntity.
 */
protected void fireEntityPickedEvent(DynamicEntity entity, MouseEvent me) {
	Object[] listeners = eventListeners.getListenerList();
	EntityPickListener listener = null;
	EntityPickedEvent epe = null;
	int i;

	// The array alternates class and listener, so stepping back by 2 visits each pair, with the
	// latest added notified first.
	for (i = listeners.length - 2;  i >= 0;  i -= 2)
		if (listeners[i] == EntityPickListener.class) {
			// One event object is built lazily and shared by all listeners; none is built when no
			// listener is registered.
			if (epe == null)
				epe = new EntityPickedEvent(canvas3d, entity, me);
			listener = (EntityPickListener)listeners[i + 1];
			listener.entityPicked(epe);
		}
}

} // End Picking class
