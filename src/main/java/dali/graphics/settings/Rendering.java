package dali.graphics.settings;

import dali.GDebug;
import dali.graphics.renderer.Universe;
import dali.util.SmartProperties;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 ** Contains attributes that can be set to alter DALi's rendering mechanisms
 ** and algorithms, from clipping plane distances to polygon modes.
 **
 **/
public class Rendering implements Serializable {

    //------------------------------------------------------------------------
    // Static fields that identify unique numbers of switchable rendering behavior
    //------------------------------------------------------------------------

    /**
     ** The numbers of various on/off switches that control rendering behavior.
     **/
    public static final int
	TEXTURES	= 0,
	FOG		= 1,
	LIGHTING	= 2,
	ANIMATIONS	= 3,
	CONSOLE		= 4,
	SOUND		= 5,
	CAMERA		= 6,
	WORLD		= 7,
	BOUNDING_LEAF	= 8,
	DEFORMABLES_BY_REFERENCE = 9,
	AUTOCOMPUTE_BOUNDS = 10,
	PICKING		= 11,
	FREELOOK	= 12,
	LOD		= 13,
	AXIS		= 14,
	ROTATION	= 15,
	SHOW_FPS	= 16,
	SHOW_POLY_COUNT = 17,
	SHOW_ENTITY_COUNT = 18;

    /**
     * Must equal the highest switch number plus one (18 + 1 = 19). booleanState and equals both
     * rely on it, so a new switch needs this raised or its index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int SWITCH_COUNT = 19;

    /**
     ** The current settings for all the various two-state settings.  Default
     ** values are specified in {@link #initializeDefaultSettings()}.
     **/
    protected boolean[] booleanState = new boolean[SWITCH_COUNT];

    /**
     ** A map from string (keys) representing propertys for switches
     ** to the corresponding static integer switch number.
     **/
    protected static final HashMap propertySwitchMap = new HashMap();

    /**
     * Transient, so a deserialized Rendering has a null universe until setUniverse is called
     * again.
     */
    private transient Universe universe;

    /**
     ** The current polygon rendering mode.  Default value is {@link #SHADED}.
     **/
    private int polygonRenderingMode = SHADED;

    /**
     ** The current entity rendering mode.  Default value is {@link #MESH}.
     **/
    private int entityRenderingMode = MESH;

    /**
     ** The current texture filtering mode.  Default value is
     ** {@link #LINEAR_FILTERING}.
     **/
    private int textureFilteringMode = LINEAR_FILTERING;

    /**
     ** The distance from the camera of the near clip plane.  Default value is
     ** 0.03.
     **/
    private double near_clip_plane_dist = 0.03;

    /**
     ** The distance from the camera of the far clip plane.  Default value is
     ** 15.0.
     **/
    private double far_clip_plane_dist = 15.0;

    /**
     ** The initial position of the camera.  Default value is the point
     ** (1.0, 1.0, 1.0).
     **/
    private Point3d cameraInitialPosition = new Point3d(1.0, 1.0, 1.0);

    /**
     ** The initial focus position of the camera.  Default value is the point
     ** (0.0, 0.0, 0.0).
     **/
    private Point3d cameraInitialFocus = new Point3d(0.0, 0.0, 0.0);

    /**
     ** The initial up vector of the camera.  Default value is the vector
     ** (0.0, 0.0, 1.0).
     **/
    private Vector3d cameraInitialUpVector = new Vector3d(0.0, 0.0, 1.0);

    //------------------------------------------------------------------------
    // Static Constants
    //------------------------------------------------------------------------

    /**
     ** Indicates the rendering mode where polygons are rendered as points
     ** at polygon vertices.
     **/
    public static final int POINT = 1;

    /**
     ** Indicates the rendering mode where polygons are rendered as lines or
     ** wireframes. 
     **/
    public static final int LINE = 2;

    /**
     ** Indicates the rendering mode where polygons are rendered as flat
     ** polygons, possibly including internal wireframes and lighting.
     **/
    public static final int FLAT = 3;

    /**
     ** Indicates the rendering mode where polygons are rendered as shaded,
     ** solid polygons, possibly including lighting and interior detail.
     **/
    public static final int SHADED = 4;

    /**
     ** Indicates the rendering mode in which entities are drawn as collections
     ** of cylinders, as per the Peabody/Iowa rendering mode.
     **/
    public static final int PEABODY = 1;

    /**
     ** Indicates the rendering mode in which entities are drawn as polygonal
     ** meshes, as per the normal DALi rendering mode.
     **/
    public static final int MESH = 2;

    /**
     ** Indicates texture filtering occurs based on the texel nearest
     ** the computed coordinates in texture space.
     **/
    public static final int POINT_FILTERING = 1;

    /**
     ** Indicates that texture filtering occurs using linear interpolation
     ** of the "nearby" texels (4 of them) to compute the rendered color of
     ** a texture-mapped fragment.
     **/
    public static final int LINEAR_FILTERING = 2;

    //------------------------------------------------------------------------
    // Static initialization code.
    //------------------------------------------------------------------------

    static {
	// Keys must match settings-file property names exactly, including case; a property with no key
	// here is not read as a switch. Every switch from 0 to 18 has one key.
	propertySwitchMap.put("rendering.textures"   ,
			       new Integer(TEXTURES));
	propertySwitchMap.put("rendering.fog"   ,
			       new Integer(FOG));
	propertySwitchMap.put("rendering.lighting"   ,
			       new Integer(LIGHTING));
	propertySwitchMap.put("rendering.animations"   ,
			       new Integer(ANIMATIONS));
	propertySwitchMap.put("rendering.console"   ,
			       new Integer(CONSOLE));
	propertySwitchMap.put("rendering.sound"   ,
			       new Integer(SOUND));
	propertySwitchMap.put("rendering.camera"   ,
			       new Integer(CAMERA));
	propertySwitchMap.put("rendering.world"   ,
			       new Integer(WORLD));
	propertySwitchMap.put("rendering.picking",
			       new Integer(PICKING));
	propertySwitchMap.put("rendering.freelook",
			       new Integer(FREELOOK));
	propertySwitchMap.put("rendering.lod",
			       new Integer(LOD));
	propertySwitchMap.put("rendering.axis",
			       new Integer(AXIS));
	propertySwitchMap.put("rendering.rotation",
			       new Integer(ROTATION));
	
	propertySwitchMap.put("rendering.boundingLeaf",
			       new Integer(BOUNDING_LEAF));
	propertySwitchMap.put("rendering.autocomputeBounds",
			       new Integer(AUTOCOMPUTE_BOUNDS));
	propertySwitchMap.put("rendering.deformablesByReference",
			       new Integer(DEFORMABLES_BY_REFERENCE));
       
	propertySwitchMap.put("rendering.showFPS", new Integer(SHOW_FPS));
	propertySwitchMap.put("rendering.showPolyCount",
			       new Integer(SHOW_POLY_COUNT));
	propertySwitchMap.put("rendering.showEntityCount",
			       new Integer(SHOW_ENTITY_COUNT));
    }

    //------------------------------------------------------------------------
    // Public Constructors
    //------------------------------------------------------------------------

    /**
     ** Creates a Rendering object and assigns a number of default values
     ** (whose values are documented in the "Fields" section above).
     **/
    public Rendering() {
	// Field initializers already supply the mode, clip and camera defaults; this fills in all 19
	// switches.
	initializeDefaultSettings();
    }

    /**
     ** Creates a Rendering object, assigns a number of default values
     ** (whose values are documented in the "Fields" section above), and
     ** optionally reads in values from the file specified by the system
     ** property "dali.RenderingConfig".  When this property is not defined,
     ** then it is the same as calling the no-argument constructor.
     **/
    public Rendering( boolean loadFromProperty) {
	// Defaults are assigned first, so a missing, unreadable or partly read file still leaves every
	// setting defined.
	this();
	if( loadFromProperty) {
	String configFile = System.getProperty( "dali.RenderingConfig");
	if (configFile != null) {
	    try {
		// Any exception is swallowed and reported on standard output. Settings applied before the
		// failure stay applied, and the rest keep their defaults.
		initializeSettingsFromFile( configFile);
	    } catch (Exception e) {
		System.out.println("Couldn't load rendering settings from '" +
				   configFile + "'; using defaults.");
	    }
	}
	}
    }

    /**
     ** Creates a Rendering object, assigns a number of default values,
     ** and reads in values from the file specified by the given filename.
     ** (see {@link #initializeSettingsFromFile(java.lang.String)} for
     ** details.
     **/
    public Rendering(String filename) throws IOException {
	// Unlike the boolean constructor, a read failure here reaches the caller as IOException, after
	// the defaults are set.
	this();
	initializeSettingsFromFile( filename);
    }

    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------

    /**
     ** Assigns the default values of all the on/off switches of this
     ** Rendering object.
     **/
    public void initializeDefaultSettings() {
	// Disable all performance monitoring by default.
	booleanState[SHOW_FPS] = false;
	booleanState[SHOW_POLY_COUNT] = false;
	booleanState[SHOW_ENTITY_COUNT] = false;
	// Enable LOD by default.
	booleanState[LOD] = true;
	// Enable textures by default.
	booleanState[TEXTURES] = true;

	booleanState[FREELOOK] = true;
	booleanState[PICKING] = true;
	booleanState[ANIMATIONS] = true;
	// Disable the console by default
	booleanState[CONSOLE] = false;
	booleanState[SOUND] = true;
	booleanState[FOG] = true;
	booleanState[WORLD] = true;
	booleanState[LIGHTING] = false;
	booleanState[CAMERA] = true;
	booleanState[ROTATION] = false;
	booleanState[AXIS] = false;

	booleanState[AUTOCOMPUTE_BOUNDS] = true;

	// Enable BoundingLeaf and DeformablesByReference
	//	by default.
	booleanState[BOUNDING_LEAF] = true;
	booleanState[DEFORMABLES_BY_REFERENCE] = true; 
    }

    /**
     * Overrides only what the file names; anything absent or not recognised keeps its current
     * value. Switches are found through propertySwitchMap, and the other settings by fixed
     * property names.
     */
    public void initializeSettingsFromFile(String filename)
	throws IOException
    {
	SmartProperties props = new SmartProperties();
	props.load( filename);

	// First, load in all the switches
	Enumeration propertyNames = props.propertyNames();
	while( propertyNames.hasMoreElements()) {
	    String propertyName = (String) propertyNames.nextElement();
	    // Properties that are not switches give null here and are skipped by this step.
	    Integer switchNum = (Integer) propertySwitchMap.get(propertyName);
        if( switchNum != null) {
		Boolean setting = props.getBoolean(propertyName);
		// A null from getBoolean leaves the switch unchanged.
		if( setting != null) 
		    setSwitch( switchNum, setting.booleanValue());
	    }

	    // Now, get polygonRenderingMode
	    String polyModeString =props.getString("rendering.polygonRenderingMode");
	    if (polyModeString != null) {
		int polyMode = 0;
		// Trimmed and lower-cased first, so " Flat " selects FLAT (3). Any other word leaves
		// polyMode at 0, which no mode uses, so the current mode stays.
		polyModeString = polyModeString.trim().toLowerCase();
		if (polyModeString.equals("point"))
		    polyMode = POINT;
		else if (polyModeString.equals("line"))
		    polyMode = LINE;
		else if (polyModeString.equals("flat"))
		    polyMode = FLAT;
		else if (polyModeString.equals("shaded"))
		    polyMode = SHADED;
		if (polyMode != 0)
		    setPolygonRenderingMode( polyMode);
	    }

	    // Now, get entityRenderingMode
	    String entityModeString =props.getString("rendering.entityRenderingMode");
	    if (entityModeString != null) {
		int entityMode = 0;
		// Tokens split on '|' are OR-ed together: "peabody | mesh" gives 1 | 2 = 3, and "mesh"
		// alone gives 2. Unknown tokens add nothing; if none match, the mode stays as it was.
		StringTokenizer st = new StringTokenizer(entityModeString,"|");
		while( st.hasMoreTokens()){
		  String token = st.nextToken().trim().toLowerCase();
		  if( token.equals("peabody")){
		    entityMode |= PEABODY;
		  }else if( token.equals("mesh")){
		    entityMode |= MESH;
		  }
		}
		if (entityMode != 0)
		    setEntityRenderingMode( entityMode);
	    }

	    // Now, get textureFilteringMode
	    String textureModeString =props.getString("rendering.textureFilteringMode");
	    if (textureModeString != null) {
		int textureMode = 0;
		// Accepts "point" (1) or "linear" (2) after trimming and lower-casing. These are filtering
		// values, distinct from the polygon mode POINT that shares the number 1.
		textureModeString = textureModeString.trim().toLowerCase();
		if (textureModeString.equals("point"))
		    textureMode = POINT_FILTERING;
		else if (textureModeString.equals("linear"))
		    textureMode = LINEAR_FILTERING;
		if (textureMode != 0)
		    setTextureFilteringMode( textureMode);
	    }

	    // Now, get near clip plane distance
	    Double clipDistanceObj;

	    // Assigned directly, so the near < far and ratio checks in setClipPlaneDistances do not
	    // apply to file values, and each plane can be set on its own.
	    clipDistanceObj = props.getDouble("rendering.clipPlane.near");
	    if (clipDistanceObj != null)
		near_clip_plane_dist = clipDistanceObj.doubleValue();

	    // Now, get far clip plane distance
	    clipDistanceObj = props.getDouble("rendering.clipPlane.far");
	    if (clipDistanceObj != null)
		far_clip_plane_dist = clipDistanceObj.doubleValue();
	}
    }

    /**
     ** Returns the (initial) camera position, focus, and up vectors specified
     ** for this Rendering object.
     ** @param position a place to store the camera's intial position.
     ** @param focus a place to store the camera's initial focus point.
     ** @param upVector a place to store the camera's initial up vector.
     **/
    public void getInitialCameraInfo(Point3d position,
			       Point3d focus,
			       Vector3d upVector)
    {
	// Values are copied into caller-supplied objects, so the stored camera settings cannot be
	// altered through them; each argument must be non-null.
	position.set(cameraInitialPosition);
	focus.set(cameraInitialFocus);
	upVector.set(cameraInitialUpVector);
    }

    /**
     ** Sets the initial camera position, focus, and up vectors the camera will
     ** be attached to when using this Rendering object.
     ** @param position the camera's intial position.
     ** @param focus the camera's initial focus point.
     ** @param upVector the camera's initial up vector.
     **/
    public void setInitialCameraInfo(Point3d position,
			       Point3d focus,
			       Vector3d upVector)
    {
	// Components are copied, so later changes to the arguments do not affect this object.
	cameraInitialPosition.set(position);
	cameraInitialFocus.set(focus);
	cameraInitialUpVector.set(upVector);
    }
    
    /**
     ** Returns the Universe specifed by this rendering object.
     ** @return the Universe specifed by this rendering object.
     **/
    public Universe getUniverse() {
	return( universe);
    }

    /**
     ** Sets the Universe specified by this rendering object.
     ** @param u the Universe specified by this rendering object.
     **/
    public void setUniverse( Universe u) {
	universe = u;
    }

    /**
     ** Returns an integer representing the current polygon rendering mode of
     ** this Rendering object.  See {@link #POINT} for more details.
     ** @return an integer representing the current polygon rendering mode.
     **/
    public int getPolygonRenderingMode() {
	return( polygonRenderingMode);
    }

    /**
     ** Sets the renderer's polygonRenderingMode object to the specified
     ** one.
     ** @param prm an integer representing the renderer's new polygon
     **            rendering mode.
     ** @see #getPolygonRenderingMode()
     **/
    public void setPolygonRenderingMode(int prm) {
	polygonRenderingMode = prm;
    }

    /**
     ** Returns an integer representing the current entity rendering mode of
     ** this Rendering object.  See {@link #MESH} and {@link #PEABODY}
     ** for more details.
     ** @return an integer representing the current entity rendering mode.
     **/
    public int getEntityRenderingMode() {
	return( entityRenderingMode);
    }

    /**
     ** Sets this Rendering's entityRenderingMode object to the specified
     ** one.
     ** @param prm an integer representing this Rendering's new entity
     **            rendering mode.
     ** @see #getEntityRenderingMode()
     **/
    public void setEntityRenderingMode(int prm) {
	entityRenderingMode = prm;
    }

    /**
     ** Returns the current near clip plane distance (aka the number of world
     ** units between the camera and the near clip plane).
     ** @return the current near clip plane distance.
     **/
    public double getNearClipPlaneDistance() {
	return( near_clip_plane_dist);
    }

    /**
     ** Returns the current far clip plane distance (aka the number of world
     ** units between the camera and the far clip plane).
     ** @return the current far clip plane distance.
     **/
    public double getFarClipPlaneDistance() {
	return( far_clip_plane_dist);
    }

    /**
     ** Changes the clipping planes to be the given near/far clip plane
     ** distances from the camera.
     **/
    public void setClipPlaneDistances(double near, double far) {
	// Near must be below far, and far/near under 1000. The defaults give 15.0 / 0.03 = 500; near
	// 0.01 with far 15.0 gives 1500 and fails.
	GDebug.Assert(near < far);
	GDebug.Assert((far / near) < 1000);
	near_clip_plane_dist = near;
	far_clip_plane_dist = far;
    }

    /**
     ** Returns an integer representing the current texture filtering method of
     ** this Rendering object.  See {@link #POINT_FILTERING} for more details.
     ** @return an integer representing the current texture filtering method.
     **/
    public int getTextureFilteringMode() {
	return( textureFilteringMode);
    }

    /**
     ** Sets the renderer's textureFilteringMode object to the specified
     ** one.
     ** @param tm an integer representing the renderer's new texture filtering
     **           method.
     ** @see #getTextureFilteringMode()
     **/
    public void setTextureFilteringMode(int tm) {
	textureFilteringMode = tm;
    }

    //------------------------------------------------------------------------
    // Switch Accessors
    //------------------------------------------------------------------------

    // Various getter/setter methods for the boolean fields in
    // this object.  Manipulate the fields of the boolean array.

    /**
     ** Returns the current state of the specified switch.
     ** This method operates on the boolean array {@link #booleanState}.
     **
     ** @param switchNum  a static integer identifying the enum (switch).
     **
     ** @return  a boolean value representing the current state of the
     **          specified switch.
     **
     **/
    public boolean switchState( int switchNum) {
	// switchNum must lie in 0..SWITCH_COUNT-1; anything else throws
	// ArrayIndexOutOfBoundsException. The same holds for enableSwitch, disableSwitch and
	// setSwitch.
	return booleanState[ switchNum];
    }


    /**
     ** Turns on the specified switch.
     ** This and the other enable/disable/set switch operate on the boolean
     ** array {@link #booleanState}.
     **
     ** @param  switchNum  a static integer identifying the switch.
     **/
    public void enableSwitch( final int switchNum) {
	booleanState[ switchNum] = true;
    }


    /**
     ** Turns off the specified switch.
     ** This and the other enable/disable/set switch operate on the boolean
     ** array {@link #booleanState}.
     **
     ** @param  switchNum  a static integer identifying the switch.
     **/
    public void disableSwitch( final int switchNum) {
	booleanState[ switchNum] = false;
    }


    /**
     ** Sets the specified switch to the given state.
     ** This and the other enable/disable/set switch operate on the boolean
     ** array {@link #booleanState}.
     **
     ** @param  switchNum  a static integer identifying the switch.
     **/
    public void setSwitch( final int switchNum , final boolean state) {
	booleanState[ switchNum] = state;
    }

    /**
     ** Returns true if the specified {@link Rendering} object has the same
     ** switch states, texture filtering mode and polygon rendering mode as
     ** the invoking one.
     **
     ** @param rendering  An instance of the Rendering object whose state is
     *                    compared with the invoking object.
     **
     ** @return  true if all attributes are the same; false otherwise.
     **/
    public synchronized boolean equals (final Object rendering) {

	// Only switches, texture filtering mode and polygon rendering mode are compared; entity mode,
	// clip planes, camera values and universe are ignored. The classes must match exactly, so a
	// subclass instance never equals a plain Rendering. Only this object is locked, not the
	// argument.
	boolean isEqual = false;

	// Check the parameter
	if( rendering != null && rendering.getClass().equals( getClass())) {

	    // Compare the various boolean "switches"
	    isEqual = true;
	    for( int i = 0; i < SWITCH_COUNT ; i++ ) {
		if (switchState(i) != ((Rendering)rendering).switchState(i))
		    isEqual = false;
	    }

	    if(getTextureFilteringMode() !=
	    ((Rendering)rendering).getTextureFilteringMode() )
		isEqual = false;

	    if(getPolygonRenderingMode() !=
	    ((Rendering)rendering).getPolygonRenderingMode() )
		isEqual = false;
	}
	return isEqual;
    }

}
