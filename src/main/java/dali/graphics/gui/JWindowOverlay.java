package dali.graphics.gui;

import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.Canvas3D;
import javax.swing.JWindow;

public class JWindowOverlay extends OverlayContainer
    {
    protected JWindow jWindow;

    public JWindowOverlay(Canvas3D canvas3d, JWindow jWindow)
	{
	super(canvas3d);

	// remember jwindow reference and set the required capability
	this.jWindow = jWindow;
	setCapability(ALLOW_LOCAL_TO_VWORLD_READ);

	// remember canvas3d reference
	super.canvas3d = canvas3d;

	// let parent set things up
	prepareOverlayContainer(this.jWindow.getWidth(), this.jWindow.getHeight());
	setVisible(false);

	// render jwindow into the appearance
	updateOverlay();
	}

    public void updatePanelState()
	{
	if(State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
	    { System.out.println("JWindowOverlay is updating panel " + "state."); }

	// clear surface
	super.imageGraphics.setColor(Color.green);
	super.imageGraphics.fillRect(0, 0, super.width, super.height);

	// paint contents of jwindow onto this appearance's image
	jWindow.paint(super.imageGraphics);
	}

    public void calculateOverlayPositioning()
	{
	int x3dCanvas = super.canvas3d.getWidth();
	int xJWindow = jWindow.getWidth();

	// place the JWindow in the upper right corner of the canvas
	int x = x3dCanvas - xJWindow;
	int y = 0;

	if(State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
	    { System.out.println("Panel position on screen:  " + x + ", " + y); }

	// do parent's work for this
	calculateOverlayPositioning(x, y);
	}

    /**
     * Hides the overlay when it is clicked and repositions it when the
     * canvas is resized or shown.
     * Always returns false.
     */
    public boolean processAWTEvent(AWTEvent event)
	{
	boolean eventSent = false;

	if (event instanceof MouseEvent)
	    {
	    MouseEvent mouseEvent = (MouseEvent)event;
	    if(intersectsOverlay(mouseEvent.getX(), mouseEvent.getY()))
		{
		if(mouseEvent.getID() == MouseEvent.MOUSE_CLICKED)
		    {
		    jWindow.setVisible(false);
		    setVisible(false);

		    // we handled the event, so consume it
		    mouseEvent.consume();
		    }
		}
	    }
	else if(event instanceof ComponentEvent)
	    {
	    ComponentEvent componentEvent = (ComponentEvent)event;
	    switch(componentEvent.getID())
		{
		case(ComponentEvent.COMPONENT_RESIZED):
		    {
		    calculateOverlayPositioning();
		    break;
		    }
		case(ComponentEvent.COMPONENT_SHOWN):
		    {
		    calculateOverlayPositioning();
		    break;
		    }
		}
	    }

	return(eventSent);
	}
    }
