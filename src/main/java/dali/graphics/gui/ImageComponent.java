package dali.graphics.gui;

import dali.graphics.gui.event.GUIComponentEvent;
import dali.graphics.renderer.State;
import dali.graphics.settings.Debugging;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import org.w3c.dom.Element;

import soba.media.MediaEntry;
import soba.media.MediaLoader;

public class ImageComponent extends GUIComponent implements ImageObserver
    {

    ///////////////////////////////
    // STATIC DATA/CLASSES
    ///////////////////////////////

    public static final String IMAGE_ELEM = "image";

    public static final String SOURCE_ATTR = "source";

    ///////////////////////////////
    // DATA
    ///////////////////////////////

    // file specification
    protected String imageSource = null;

    // 'in-memory' copy of image
    protected Image image = null;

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
	    if(!componentElement.getTagName().equals(IMAGE_ELEM))
		{
		System.out.println("Error:  Expected '" + IMAGE_ELEM +
		    "' element; got '" + componentElement.getTagName());
		throw new Exception();
		}

	    // get attributes common to all components
	    if(getCommonXMLConfig(componentElement) == false)
		{ throw new Exception(); }

	    // get name and path of source file for image
	    imageSource = componentElement.getAttribute(SOURCE_ATTR);
	    if(imageSource.equals(""))
		{
		System.out.println("Error:  Required attribute '" +
		    SOURCE_ATTR + "' is missing on element '" +
		    IMAGE_ELEM + "'.");
		throw new Exception();
		}

	    // register with parent
	    registerWithParents(parentPanel, parentComponent);

	    // process any child components of this object
	    initializeChildComponents(componentElement);

	    // load image
	    loadImage();
	    if(image == null)
		{ throw new Exception(); }

	    // if we get this far, we're cooking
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
     * (Re)loads the current image.
     */
    protected void loadImage()
	{
	MediaEntry me;

	// get reference to the image
	me = MediaLoader.getEntry(MediaLoader.Type_OTHER, imageSource);
	if(me == null)
	    {
	    System.out.println("Error:  Could not find media file '" +
		imageSource + "'.");
	    return;
	    }
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	image = toolkit.getImage(me.getData());

	// if width/height was not set (due to taking dimensions from downloaded
	//   image), set it to the discovered image width/height
	if(width == -1)
	    { width = image.getWidth(this); }
	if(height == -1)
	    { height = image.getHeight(this); }

	// request a scaled instance of the image; true if it is already
	//   fully prepared
	if(toolkit.prepareImage(image, this.width, this.height, this))
	    {
	    // fire an event indicating we need to be re-rendered
	    GUIComponentEvent cme = new GUIComponentEvent(this, GUIComponentEvent.COMPONENT_UPDATED);

	    // get and publish event
	    getRootPanel().fireGUIComponentEvent(cme);
	    }
	}

    /**
     * Implementation of ImageObserver interface.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
	int width, int height)
	{
	// if we don't know width or height yet, get/set it now
	if(this.width == -1 && (infoflags & ImageObserver.WIDTH) != 0)
	    { this.width = width; }

	if(this.height == -1 && (infoflags & ImageObserver.HEIGHT) != 0)
	    { this.height = height; }

	// if this image is complete, re-render it
	if((infoflags & ImageObserver.ALLBITS) != 0)
	    {
	    // fire an event indicating we need to be re-rendered
	    GUIComponentEvent cme = new GUIComponentEvent(this, GUIComponentEvent.COMPONENT_UPDATED);

	    // get and publish event
	    getRootPanel().fireGUIComponentEvent(cme);
	    }

	// let people know we're interested in more updates, if they occur
	return (true);
	}

    /**
     * This is invoked when the component must be displayed on a panel.
     */
    public void draw(Graphics2D gl)
	{
	gl.drawImage(image, location.x, location.y, width, height, this);

	drawChildComponents(gl);

	// if user wants visualization of boundaries
	if(State.monitoring.debugging.switchState(Debugging.DEBUG_CONSOLE))
	    {
	    gl.setColor(Color.red);
	    gl.drawRect(location.x, location.y, width-1, height-1);
	    }
	}
    }
