package dali.graphics.behaviors;

import java.util.EventListener;

/*-------------------------------------------------------------------------*
 *                         EntityPickListener interface                    *
 *-------------------------------------------------------------------------*
 * A Listener object should be registered with a Picking behavior
 * so it can receive notifications about entities that have been
 * picked by a pick behavior.
 */

public interface EntityPickListener extends EventListener {

	/**
	 * Receive notification that an entity has been picked.
	 */
	public void entityPicked(EntityPickedEvent epe);

} // End EntityPickListener interface
