package dali.graphics.benchmarks;

import com.sun.j3d.utils.universe.PlatformGeometry;

import java.util.Vector;

import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Settings shared by the whole benchmark as static fields. Switches.parseArgs overwrites the
 * switch fields below. Their initial values are the defaults that the long help text describes, so
 * a change here should be matched there.
 */
public class State {
    /**
     * Colour components run from 0 to 1.
     */
    static Color3f white = new Color3f(1.0f,1.0f,1.0f);
    static Color3f black = new Color3f(0.0f,0.0f,0.0f);
    static Color3f red = new Color3f(0.8f,0.0f,0.0f);
    static Color3f green = new Color3f(0.0f,0.8f,0.0f);
    static Color3f greenblue = new Color3f(0.0f,0.3f,0.3f);
    static Color3f blue = new Color3f(0.0f,0.0f,0.8f);
    static Color3f darkblue = new Color3f(0.0f,0.0f,0.25f);
    static Color3f ambient = new Color3f(0.2f,0.2f,0.2f);
    static Color3f diffuse = new Color3f(0.7f,0.7f,0.7f);
    static Color3f specular = new Color3f(0.7f,0.7f,0.7f);

    /**
     * Stays null until some code assigns a canvas, so reading it before then gives null.
     */
    static Canvas3D canvas3D = null;
    /**
     * Bounds sphere of radius 100 centred at the origin.
     */
    static BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0),100.0);

    // The ViewPlatform bounding leaf
    static BoundingLeaf vpBoundingLeaf = new BoundingLeaf();

    // The platform geometry for the universe
    static PlatformGeometry platformGeometry = new PlatformGeometry();

    /**
     * These Vectors are untyped, so elements must be cast when read.
     */
    static Vector textures = new Vector();
    // A list of object types
    static String[] types = { "cube", "box", "cylinder", "sphere",
                              "text2", "text3", "cone2", "cylinder2",
                              "thickcylinder", "knot", "mobius", "shell",
                              "sphere2", "spiral", "spring", "torus" };

    // Switches
    // debug
    static boolean debug = false;
    // verbose
    static boolean verbose = false;
    // type of the objects
    static String objectType = "box";
    // number of objects
    static int numObjects = 1;
    // complexity of the objects
    static double complexity = 0.25d;
    // shading
    static int shading = ColoringAttributes.SHADE_GOURAUD;
    // use of line antialiasing
    static boolean antialiasLines = false;
    // use of point antialiasing
    static boolean antialiasPoints = false;
    // render mechanism
    static int polygonRender = PolygonAttributes.POLYGON_FILL;
    // use of Z buffer
    static boolean useZBuffer = true;
    // transparency mode
    static int transparencyMode = TransparencyAttributes.NONE;
    // material
    static boolean materialFlag = true;
    // lighting
    static boolean lightingFlag = true;
    // texture
    static boolean textureFlag = false;
    // rotation
    static boolean rotate = false;
    // camera rotation
    static boolean circlecamera = false;
    // fog
    static boolean fog = false;
    // interactive
    static boolean interactive = false;
    // animate
    static boolean animate = false;
    // picking
    static boolean picking = false;
    // compile
    static boolean compile = false;
    // fps
    static boolean fps = false;

    // list of transforms
    static Vector transforms = new Vector();
    // list of appearances
    static Vector appearances = new Vector();
    // list of objects
    static Vector objects = new Vector();
};
