package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import org.w3c.dom.Element;

import soba.media.MediaEntry;
import soba.media.MediaLoader;

public class ImageButtonComponent extends GUIComponent implements ImageObserver
    {

    ///////////////////////////////
    // STATIC DATA/CLASSES
    ///////////////////////////////

    public static final String IMAGEBUTTON_ELEM = "imagebutton";

    public static final String MODE_ATTR = "mode";
    public static byte IB_MODE_NORMAL = 0;
    public static byte IB_MODE_TOGGLE = 1;

    ///////////////////////////////
    // DATA
    ///////////////////////////////

    // properties
    protected byte buttonMode = IB_MODE_NORMAL;

    // default state
    public static final String DEFAULT_ATTR = "default";
    protected String defaultSource = null;
    protected Image defaultImage = null;

    // disabled state
    public static final String DISABLED_ATTR = "disabled";
    protected String disabledSource = null;
    protected Image disabledImage = null;

    // active state
    public static final String ACTIVE_ATTR = "active";
    protected String activeSource = null;
    protected Image activeImage = null;

    // pressed state
    public static final String PRESSED_ATTR = "pressed";
    protected String pressedSource = null;
    protected Image pressedImage;

    // state variables
    protected static final byte STATE_INIT = -1;
    public static final byte STATE_DISABLED = 0;
    public static final byte STATE_DEFAULT = 1;
    protected static final byte STATE_DEFAULT_PRESSED = 2;
    protected static final byte STATE_DEFAULT_PRESSED_OUTSIDE = 3;
    public static final byte STATE_ACTIVE = 4;
    protected static final byte STATE_ACTIVE_PRESSED = 5;
    protected static final byte STATE_ACTIVE_PRESSED_OUTSIDE = 6;
    protected byte buttonState = STATE_INIT;

    // current image/rendering
    protected Image currentImage = null;

    ///////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////

    /**
     * This is the only initialize() method that should be called at start-up.
     */
    protected boolean initialize(PanelComponent parentPanel,
        GUIComponent parentComponent, Element componentElement)
	{
	boolean status = false;

	try
	    {
	    // make sure we're dealing with the right element
	    if(!componentElement.getTagName().equals(IMAGEBUTTON_ELEM))
		{
		System.out.println("Error:  Expected '" + IMAGEBUTTON_ELEM +
		    "' element; got '" + componentElement.getTagName());
		throw new Exception();
		}

	    // get attributes common to all components
	    if(getCommonXMLConfig(componentElement) == false)
		{ throw new Exception(); }

	    // get (optional) button-mode (defaults to normal)
	    String temp = componentElement.getAttribute(MODE_ATTR);
	    if(temp.equals("toggle"))
		{ buttonMode = IB_MODE_TOGGLE; }
	    else if(temp.equals("normal") || temp.equals(""))
		{ buttonMode = IB_MODE_NORMAL; }
	    else
		{
		System.out.println("Error:  Unrecognized button-mode " +
		    "'" + temp + "'.");
		throw new Exception();
		}

	    // get name and path of source file for disabled image (optional)
	    disabledSource = componentElement.getAttribute(DISABLED_ATTR);
	    if(disabledSource.equals(""))
		{ disabledSource = null; }

	    // get name and path of source file for default image
	    defaultSource = componentElement.getAttribute(DEFAULT_ATTR);
	    if(defaultSource.equals(""))
		{
		System.out.println("Error:  Required attribute '" +
		    DEFAULT_ATTR + "' is missing on element '" +
		    IMAGEBUTTON_ELEM + "'.");
		throw new Exception();
		}

	    // get name and path of source file for pressed image
	    pressedSource = componentElement.getAttribute(PRESSED_ATTR);
	    if(pressedSource.equals(""))
		{
		System.out.println("Error:  Required attribute '" +
		    PRESSED_ATTR + "' is missing on element '" +
		    IMAGEBUTTON_ELEM + "'.");
		throw new Exception();
		}

	    // get name and path of source file for active image
	    activeSource = componentElement.getAttribute(ACTIVE_ATTR);
	    if(activeSource.equals(""))
		{
		if(buttonMode == IB_MODE_TOGGLE)
		    {
		    // if toggle button, active image is required
		    System.out.println("Error:  Required attribute '" +
			ACTIVE_ATTR + "' is missing on element '" +
			IMAGEBUTTON_ELEM + "'.");
		    throw new Exception();
		    }
		activeSource = null;
		}

	    // register this button with parents (if any)
	    registerWithParents(parentPanel, parentComponent);

	    // process any child components of this object
	    initializeChildComponents(componentElement);

	    // load button images
	    if(loadButtonImages() == false)
		{ throw new Exception(); }

	    // enter the default state to get the ball rolling
	    enterState(STATE_DEFAULT);

	    // everything went smoothly
	    status = true;
	    }
	catch(Exception e)
	    { status = false; }

	// all initialization is finished
	setInitialized(status);

	// return the status flag
	return(status);
	}

    /**
     * Loads images for appropriate states of the button.
     */
    protected boolean loadButtonImages()
	{
	boolean success = false;
	boolean imageReady = false;
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	try
	    {
	    MediaEntry me;

	    // get reference to the image of the default state
	    me = MediaLoader.getEntry(MediaLoader.Type_OTHER, defaultSource);
	    if(me == null)
		{
		System.out.println("Error:  Could not find media file '" +
		    defaultSource + "'.");
		throw new Exception();
		}
	    defaultImage = toolkit.getImage(me.getData());

	    // if width was not set (due to dimensions being taken from downloaded
	    //   image), set it to the discovered image width
	    if(width == -1)
		{ width = defaultImage.getWidth(this); }

	    // if height was not set (due to dimensions being taken from downloaded
	    //   image), set it to the discovered image height
	    if(height == -1)
		{ height = defaultImage.getHeight(this); }

	    // request a scaled instance of the image; true if it is already
	    //   fully prepared
	    if(toolkit.prepareImage(defaultImage, width, height, this))
		{ imageReady = true; }

	    // repeat the above acquisition process with other states
	    if(disabledSource != null)
		{
		me = MediaLoader.getEntry(MediaLoader.Type_OTHER, disabledSource);
		if(me == null)
		    {
		    System.out.println("Error:  Could not find media file '" +
			disabledSource + "'.");
		    throw new Exception();
		    }
		if(me != null)
		    {
		    disabledImage = toolkit.getImage(me.getData());
		    if(toolkit.prepareImage(disabledImage, width, height, this))
			{ imageReady = true; }
		    }
		}
	    me = MediaLoader.getEntry(MediaLoader.Type_OTHER, pressedSource);
	    if(me == null)
		{
		System.out.println("Error:  Could not find media file '" +
		    pressedSource + "'.");
		throw new Exception();
		}
	    pressedImage = toolkit.getImage(me.getData());
	    if(toolkit.prepareImage(pressedImage, width, height, this))
		{ imageReady = true; }
	    if(activeSource != null)
		{
		me = MediaLoader.getEntry(MediaLoader.Type_OTHER, activeSource);
		if(me == null)
		    {
		    System.out.println("Error:  Could not find media file '" +
			activeSource + "'.");
		    throw new Exception();
		    }
		if(me != null)
		    {
		    activeImage = toolkit.getImage(me.getData());
		    if(toolkit.prepareImage(activeImage, width, height, this))
			{ imageReady = true; }
		    }
		}

	    // everything went smoothly
	    success = true;

	    // if any image is already prepared, re-render now
	    if(imageReady)
		{ fireComponentUpdatedEvent(); }
	    }
	catch(Exception e)
	    { success = false; }

	// return the status flag
	return(success);
	}

    /**
     * Implementation of ImageObserver interface.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
	int width, int height)
	{
	// if we don't know width or height yet, get/set it now
	//   (all loaded images of a button are resized to the same size,
	//   so it's ok to do this based on the update of only one image)
	if(this.width == -1 && (infoflags & ImageObserver.WIDTH) != 0)
	    { this.width = width; }

	if(this.height == -1 && (infoflags & ImageObserver.HEIGHT) != 0)
	    { this.height = height; }

	// if this image is complete, re-render it
	if((infoflags & ImageObserver.ALLBITS) != 0)
	    { fireComponentUpdatedEvent(); }

	// let people know we're interested in more updates, if they occur
	return (true);
	}

    /**
     * This is invoked when the component must be displayed on a panel.
     */
    public void draw(Graphics2D gl)
	{
	gl.drawImage(currentImage, location.x, location.y,
	    width, height, this);

	drawChildComponents(gl);

	// if user wants visualization of boundaries
	if(State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
	    {
	    gl.setColor(Color.cyan);
	    gl.drawRect(location.x, location.y, width-1, height-1);
	    }
	}

    /**
     * Called to determine if the given event demonstrates interest in
     * this component.
     */
    protected boolean processAWTEvent(AWTEvent event)
	{
	boolean status = false;

	// pass relevant events on to appropriate handlers

	// if it's a mouse event,
	if(event instanceof MouseEvent)
	    {
	    MouseEvent me = (MouseEvent)event;

	    // check mouse-event against image and process if appropriate
	    if(hitTest(me.getX(), me.getY()))
		{
		processMouseEvent(me);
		status = true;
		}
	    }

	// if haven't handled event yet, let superclass check it
	if(status == false)
	    { status = super.processAWTEvent(event); }

	// return boolean signifying if this component was interested in the event
	return(status);
	}

    /**
     * This is invoked when this button has mouse-events to process.
     * <p>
     * When this method returns, one of two things will have happened:
     * <br>1. This component will not have taken any action in response
     *   to the event (most likely if the event did not warrant a change
     *   in the button's state).
     * <br>2. This component will have changed its state.
     */
    protected void processMouseEvent(MouseEvent me)
	{
	int id = me.getID();

	// depending on which state we're in,  process the byzantine
	//   decision as to what to do next

	switch(buttonState)
	    {
	    // handle mouse events depending on what state this component
	    //   is currently in

	    case(STATE_DEFAULT):
	        {
		if(id == me.MOUSE_PRESSED)
		    { enterState(STATE_DEFAULT_PRESSED); }
		break;
		}
	    case(STATE_DEFAULT_PRESSED):
	        {
		if(id == me.MOUSE_RELEASED)
		    {
		    if(buttonMode == IB_MODE_NORMAL)
			{ enterState(STATE_DEFAULT); }
		    else
			{ enterState(STATE_ACTIVE); }

		    // generate message corresponding to state change
		    GUIComponentEvent cem = (new GUIComponentEvent(this, GUIComponentEvent.BUTTON_CLICKED));

		    // ...and publish it
		    getRootPanel().fireGUIComponentEvent(cem);
		    }
		else if(id == me.MOUSE_EXITED)
		    { enterState(STATE_DEFAULT_PRESSED_OUTSIDE); }
		break;
		}
	    case(STATE_DEFAULT_PRESSED_OUTSIDE):
	        {
		if(id == me.MOUSE_RELEASED)
		    { enterState(STATE_DEFAULT); }
		else if(id == me.MOUSE_ENTERED)
		    { enterState(STATE_DEFAULT_PRESSED); }
		break;
		}
	    case(STATE_ACTIVE):
	        {
		// we only get to this state from a toggle button
		if(id == me.MOUSE_PRESSED)
		    { enterState(STATE_ACTIVE_PRESSED); }
		break;
		}
	    case(STATE_ACTIVE_PRESSED):
	        {
		// we only get to this state from a toggle button
		if(id == me.MOUSE_EXITED)
		    { enterState(STATE_ACTIVE_PRESSED_OUTSIDE); }
		else if(id == me.MOUSE_RELEASED)
		    {
		    // user actually activated the button, so we generate a message

		    // change active state
		    enterState(STATE_DEFAULT);

		    // generate message corresponding to state change
		    GUIComponentEvent cem = (new GUIComponentEvent(this, GUIComponentEvent.BUTTON_CLICKED));

		    // ...and publish it
		    getRootPanel().fireGUIComponentEvent(cem);
		    }
		break;
		}
	    case(STATE_ACTIVE_PRESSED_OUTSIDE):
	        {
		// we only get to this state from a toggle button
		if(id == me.MOUSE_ENTERED)
		    { enterState(STATE_ACTIVE_PRESSED); }
		else if(id == me.MOUSE_RELEASED)
		    { enterState(STATE_ACTIVE); }
		break;
		}
	    }
	}

    /**
     * Enters the indicated state.
     *
     * @param newState One of the static state descriptors of ImageButtonComponent.
     * @exception IllegalStateException If there is no image associated with the
     *   requested state.
     */
    public void enterState(byte newState) throws IllegalStateException
	{
	// remember whether this new state is different than the previous one
	Image oldImage = currentImage;

	// record the new state
	buttonState = newState;

	// set the image for the new state
	switch(newState)
	    {
	    // determine which state to go to

	    case(STATE_DISABLED):
	        {
		currentImage = disabledImage;
		break;
		}

	    case(STATE_DEFAULT):
	    case(STATE_DEFAULT_PRESSED_OUTSIDE):
	        {
		currentImage = defaultImage;
		break;
		}

	    case(STATE_DEFAULT_PRESSED):
	    case(STATE_ACTIVE_PRESSED):
	        {
		currentImage = pressedImage;
		break;
		}

	    case(STATE_ACTIVE):
	    case(STATE_ACTIVE_PRESSED_OUTSIDE):
	        {
		currentImage = activeImage;
		break;
		}
	    }

	// check to ensure we actually got an image
	if(currentImage == null)
	    { throw(new IllegalStateException("No image for state " + newState)); }

	// if new image is different than old one,
	if(currentImage != oldImage)
	    {
	    // fire an event indicating we need to be re-rendered
	    fireComponentUpdatedEvent();
	    }
	}
    }
