package dali.graphics.gui.event;

import dali.graphics.gui.GUIComponent;

import java.util.EventObject;

/*
** Notify those listening for GUIComponentEvents
** that the GUIComponent has been updated.
*/
public class GUIComponentEvent extends EventObject
{
	protected int eventID;

	/**
	 * Event IDs returned by getID; listeners compare against these to tell an update from a click.
	 */
	final public static int COMPONENT_UPDATED = 1;
	final public static int BUTTON_CLICKED = 2;

	public GUIComponentEvent(GUIComponent component, int eventID)
	{
		super(component);
        this.eventID = eventID;
	}

    public int getID() {
        return eventID;
    }

}
