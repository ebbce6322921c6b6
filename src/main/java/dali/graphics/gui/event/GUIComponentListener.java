/*
 * Callback pair for GUIComponentEvents, one method per event kind.
 */
package dali.graphics.gui.event;

import java.util.EventListener;

public interface GUIComponentListener extends EventListener
{
	public void componentUpdated(GUIComponentEvent event);
	public void buttonClicked(GUIComponentEvent event);
}
