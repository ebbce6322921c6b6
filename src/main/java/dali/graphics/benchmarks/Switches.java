/*
 * Translates command-line switches into the static fields of State, so it has to run before
 * anything reads those fields. Each option is declared twice, once as a letter in the short-option
 * string and once as a LongOpt, and both forms meet in one switch on the letter's character code.
 * Most cases set or clear a single field, while -s, -P and -T map a case-insensitive word onto a
 * Java 3D constant. Help requests and bad -P or -T values end the process, and with -d the
 * resulting settings are echoed to stderr.
 */
package dali.graphics.benchmarks;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TransparencyAttributes;

public class Switches {

    /**
     * Options are handled left to right and each case only assigns, so a repeated switch such as
     * -#5 -#9 leaves the last value, 9.
     */
    static void parseArgs(String[] args) {
        int c;
        // Sized to exactly the 23 entries filled in below; adding an option means growing this
        // array and adding its letter to the string given to Getopt.
        LongOpt[] longopt = new LongOpt[23];
        StringBuffer sb = new StringBuffer();
        // --help returns the plain code 1, which no short letter produces, so only --help reaches
        // the long help text while -h gets the two-line message.
        longopt[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 1);
        longopt[1] = new LongOpt("debug", LongOpt.NO_ARGUMENT, null, 'd');
        // Options that take an argument pass sb as their flag, so their letter comes back through
        // sb in decimal; for --type that is "116", which the loop turns back into 't'. Options
        // without an argument pass null and return their letter directly.
        longopt[2] = new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, sb, 't');
        longopt[3] = new LongOpt("number", LongOpt.REQUIRED_ARGUMENT, sb, '#');
        longopt[4] = new LongOpt("complexity",LongOpt.REQUIRED_ARGUMENT,sb,'K');
        longopt[5] = new LongOpt("shading", LongOpt.REQUIRED_ARGUMENT, sb, 's');
        longopt[6] = new LongOpt("aalines", LongOpt.NO_ARGUMENT, null, 'l');
        longopt[7] = new LongOpt("aapoints", LongOpt.NO_ARGUMENT, null, 'p');  
        longopt[8] = new LongOpt("render", LongOpt.REQUIRED_ARGUMENT, sb, 'P');
        longopt[9] = new LongOpt("zbuffer", LongOpt.NO_ARGUMENT, null, 'z');
        longopt[10] = new LongOpt("transparency", LongOpt.REQUIRED_ARGUMENT, sb, 'T');
        longopt[11] = new LongOpt("nomaterial", LongOpt.NO_ARGUMENT, null, 'm');
        longopt[12] = new LongOpt("nolighting", LongOpt.NO_ARGUMENT, null, 'L');
        longopt[13] = new LongOpt("texture", LongOpt.NO_ARGUMENT, null, 'x');
        longopt[14] = new LongOpt("rotate", LongOpt.NO_ARGUMENT, null, 'r');
        longopt[15] = new LongOpt("verbose", LongOpt.NO_ARGUMENT, null, 'v');
        longopt[16] = new LongOpt("interactive", LongOpt.NO_ARGUMENT, null, 'i');
        longopt[17] = new LongOpt("circle", LongOpt.NO_ARGUMENT, null, 'c');
        longopt[18] = new LongOpt("fog", LongOpt.NO_ARGUMENT, null, 'f');
        longopt[19] = new LongOpt("animate", LongOpt.NO_ARGUMENT, null, 'a');
        longopt[20] = new LongOpt("pick", LongOpt.NO_ARGUMENT, null, 'k');
        longopt[21] = new LongOpt("compile", LongOpt.NO_ARGUMENT, null, 'j');
        longopt[22] = new LongOpt("fps", LongOpt.NO_ARGUMENT, null, 'o');

        // A letter followed by ':' takes an argument (t, #, K, s, P and T). The leading ':' makes
        // a missing argument come back as ':' rather than '?', so the two error cases below can be
        // told apart. "Main" is the program name Getopt puts in its messages.
        Getopt g = new Getopt("Main", args, ":hdt:#:K:s:lpP:zT:mLxrvicfakjo", longopt);

        // getopt returns -1 once the options are used up.
        while ((c = g.getopt()) != -1) {
            // A long option with the flag buffer returns 0 and leaves its letter's code in sb.
            if (c == 0) c = Integer.parseInt(sb.toString());
            // Each case label is a char literal, which compares as its int code, so a code
            // recovered from sb matches the same case as the short letter.
            switch (c) {
                // Only -h lands here. Both usage texts go to stdout and exit with status 0;
                // System.exit does not return, so the break after it is never reached.
                case 'h' :
                    System.out.println("Usage: java benchmarks.Main [OPTIONS]");
                    System.out.println("Try `java benchmarks.Main --help' for more information.");
                    System.exit(0);
                    break;

                case 1:
                    System.out.println("Usage: java benchmarks.Main [OPTIONS]");
                    System.out.println("Run Dali Java3D graphics benchmark.");
                    System.out.println("Example: java -native benchmarks.Main -tbox -# 50 -z -m -l -s gouraud");
                    System.out.println("\nBenchmark options:");
                    System.out.println("  -tTYPE, --type=TYPE    TYPE is object type to render.");
		    System.out.println("      TYPE must be one of the following:");
		    System.out.println("      cube - the default colored cube primitive");
		    System.out.println("      box - a box (the default)");
		    System.out.println("      cone - a regular cone");
		    System.out.println("      sphere - a regular sphere");
		    System.out.println("      text2 - a 2 dimension piece of text (a texture map on a polygon)");
		    System.out.println("      text3 - a 3 dimensional extruded piece of text");
		    System.out.println("      cont2 - a second cone implementation");
		    System.out.println("      cylinder2 - a second cylinder implementation");
		    System.out.println("      thickcylinder - a thick cylinder");
		    System.out.println("      knot - a knot");
		    System.out.println("      mobius - a mobius strip");
		    System.out.println("      shell - a spiral shell");
		    System.out.println("      sphere2 - a second sphere implementation");
		    System.out.println("      spiral - a spiral torus (a spring in the shape of a torus)");
		    System.out.println("      spring - a spring");
		    System.out.println("      torus - a torus (donut)");
                    System.out.println("      any - a random sample of all the above object types");
	            System.out.println("  All objects are approximately 0.25 meters in size (l/w/h)");
                    System.out.println("  -#N, --number=N        the number of objects in the scene (default 1)");
                    System.out.println("  -KN, --complexity=0.5  the `complexity' of the objects. (default 0.25)");
                    System.out.println("      The higher the complexity, the more polygons each object will have");
                    System.out.println("  -sS, --shading=S       how to shade objects");
                    System.out.println("      S is either FLAT or GOURAUD (default is GOURAUD)");
                    System.out.println("  -l, --aalines          render with antialiased lines (off by default)");
                    System.out.println("  -p, --aapoints         render antialiased points (off by default)");
                    System.out.println("      Antialiasing lines and points only matters when -P is not FILL");
		    System.out.println("  -PR, --render=R        describe how to render objects");
   		    System.out.println("      The value of R must be one of POINT, LINE, or FILL.");
   		    System.out.println("      FILL is the default.");
                    System.out.println("  -z, --zbuffer          disable the use of the Z buffer");
		    System.out.println("  -TV, --transparency=V  tune transparency");
		    System.out.println("      V is one of NONE, SCREEN, or BLENDED.");
		    System.out.println("      NONE means all objects are opaque.  SCREEN means that a ");
		    System.out.println("      `screen door' (stipple) algorithm is used.  BLENDED means");
		    System.out.println("       alpha blending will take place.");
		    System.out.println("  -m, --nomaterial       Dont't apply a random material to all objects");
		    System.out.println("      Each object normally has a random diffuse and specular color and");
		    System.out.println("      a random shininess.  This switch turns this behavior off.");
		    System.out.println("  -L, --nolighting       Don't render using lighting");
		    System.out.println("      Normally, ambiant light is added to the scene as well as");
		    System.out.println("      a single directional light.  This switches turns lighting off.");
		    System.out.println("  -x, --texture          Apply a random texture to all objects");
		    System.out.println("  -f, --fog              Add fog to the scene");
		    System.out.println("  -r, --rotate           Apply a random rotation to all objects");
		    System.out.println("  -i, --interactive      Display scene-graph");
		    System.out.println("  -a, --animate          Animate scene (replace shapes on the fly)");
                    System.out.println("  -k, --pick             Permit object picking and selective rotation");
                    System.out.println("  -j, --compile          Compile scene graph");
                    System.out.println("  -o, --fps              Show frames per second output");
                    System.out.println("\nMiscellaneous options:");
                    System.out.println("  -h              short help message");
                    System.out.println("  --help          this long help message");
                    System.out.println("  -d, --debug     turn on debugging output (via stderr)");
                    System.out.println("  -v, --verbose   turn on verbose output (via stderr)");
                    System.out.println("\nWith no switches, render a single, lit, colored, untextured box with");
                    System.out.println("gouraud shading, no antialiasing or transparency, with a random");
                    System.out.println("material, no rotation, no fog, no camera motion, no interaction,");
                    System.out.println("no animation, no picking, using the Z buffer.  Use the arrow keys,");
                    System.out.println("page up/down, -/+/= and the mouse with button one to move the camera.\n");
                    System.exit(0);
                    break;

                case 'd':
                    // debug
                    State.debug = true;
                    break;

                case 'o':
                    // fps
                    State.fps = true;
                    break;

                case 'j':
                    // compile
                    State.compile = true;
                    break;

                case 'k':
                    // pick
                    State.picking = true;
                    break;

                case 'a':
                    // animate
                    State.animate = true;
                    break;

                case 'i':
                    // interactive
                    State.interactive = true;
                    break;

                case 'c':
                    // circlecamera 
                    State.circlecamera = true;
                    break;

                case 'r':
                    // rotate
                    State.rotate = true;
                    break;

                case 'f':
                    // fog
                    State.fog = true;
                    break;

                // The name is stored verbatim; it is not lower-cased or compared with State.types
                // here.
                case 't':
                    // type
                    State.objectType = g.getOptarg();
                    break;

                // The text is parsed as a float and then widened into the double field, so -K0.1
                // stores about 0.10000000149 rather than 0.1. Text that is not a number throws
                // NumberFormatException out of parseArgs.
                case 'K':
                    // complexity
                    State.complexity = Float.parseFloat(g.getOptarg());
                    break;

                // Any int is stored as given, including zero or a negative count; non-numeric text
                // throws NumberFormatException.
                case '#':
                    // number
                    State.numObjects = Integer.parseInt(g.getOptarg());
                    break;

                case 's':
                    // shading
                    String s = g.getOptarg();
                    // Matching ignores case, so FLAT, Flat and flat all select flat shading. An
                    // unknown word throws a RuntimeException out of parseArgs and main, instead of
                    // the print-and-exit used for -P and -T.
                    if (s.toLowerCase().equals("flat"))
                        State.shading = ColoringAttributes.SHADE_FLAT;
                    else if (s.toLowerCase().equals("gouraud"))
                        State.shading = ColoringAttributes.SHADE_GOURAUD;
		    else
		        throw(new RuntimeException("Illegal -s argument, see help."));
                    break;

                case 'l':
                    // aalines
                    State.antialiasLines = true;
                    break;

                case 'p':
                    // aapoints
                    State.antialiasPoints = true;
                    break;

                // This switch turns the Z buffer off; useZBuffer defaults to true.
                case 'z':
                    // zbuffer
                    State.useZBuffer = false;
                    break;

                // -m and -L clear flags that default to true, the reverse of most switches here.
                case 'm':
                    // nomaterial
                    State.materialFlag = false;
                    break;

                case 'L':
                    // nolighting
                    State.lightingFlag = false;
                    break;

                case 'x':
                    // texture
                    State.textureFlag = true;
                    break;

                case 'v':
                    // verbose
                    State.verbose = true;
                    break;

                case 'P':
		    // render
                    String p = g.getOptarg();
		    // Matching ignores case. An unknown word prints to stderr and exits with status -1,
		    // which happens before Main starts the window thread.
		    if (p.toLowerCase().equals("point"))
		        State.polygonRender = PolygonAttributes.POLYGON_POINT;
		    else if (p.toLowerCase().equals("line"))
		        State.polygonRender = PolygonAttributes.POLYGON_LINE;
		    else if (p.toLowerCase().equals("fill"))
		        State.polygonRender = PolygonAttributes.POLYGON_FILL;
		    else {
		        System.err.println("Illegal -P argument, see help with -h.");
		        System.exit(-1);
		    }
                    break;

                case 'T':
		    // transparency
                    String t = g.getOptarg();
		    // Uses the same case-insensitive matching as -P. The word "screen" maps to
		    // SCREEN_DOOR, and an unknown word exits with status -1.
		    if (t.toLowerCase().equals("none"))
		        State.transparencyMode = TransparencyAttributes.NONE;
		    else if (t.toLowerCase().equals("screen"))
		        State.transparencyMode = TransparencyAttributes.SCREEN_DOOR;
		    else if (t.toLowerCase().equals("blended"))
		        State.transparencyMode = TransparencyAttributes.BLENDED;
		    else { 
		        System.err.println("Illegal -T argument, see help with -h.");
		        System.exit(-1);
		    }
		    break;

                // Reached when an argument-taking option comes last with nothing after it, e.g. a
                // trailing -t. The message is printed and parsing continues, so the field keeps
                // its default.
                case ':':
                    System.out.println("Error: You need an argument for option " + (char) g.getOptopt());
                    break;

                // An unknown option is reported on stdout and skipped, and the loop goes on with
                // the next argument.
                case '?':
                    System.out.println("The option '" + (char) g.getOptopt() + "' is not valid");
                    break;

                // Reached only by a code that no case above handles; it ends the process with
                // status -1.
                default:
                    System.err.println("Error: getopt() returned "+c);
                    System.exit(-1);
            }
        }

	// Runs after the loop, so it shows the final values once every switch, repeats included, has
	// been applied. It writes to stderr, whereas the help text goes to stdout.
	if (State.debug) {
            System.err.println("Our options are set as follows:");
	    System.err.println("\tdebug=" + State.debug);
	    System.err.println("\tverbose=" + State.verbose);
	    System.err.println("\tobject type=" + State.objectType);
	    System.err.println("\tnumber of objects to render=" + State.numObjects);
	    System.err.println("\tobject complexity=" + State.complexity);
	    System.err.print("\tshading=");
	    // Any shading value other than SHADE_FLAT prints as gouraud. Likewise, the render and
	    // transparency blocks below print their last label for any value that matches none of the
	    // earlier tests.
	    if (State.shading == ColoringAttributes.SHADE_FLAT)
	        System.err.println("flat");
	    else
	        System.err.println("gouraud");
	    System.err.println("\tantialias lines=" + State.antialiasLines);
	    System.err.println("\tantialias points=" + State.antialiasPoints);
	    System.err.print("\trender polygons as="); 
	    if (State.polygonRender == PolygonAttributes.POLYGON_POINT)
	        System.err.println("points");
	    else if (State.polygonRender == PolygonAttributes.POLYGON_LINE)
	        System.err.println("lines");
	    else
	        System.err.println("filled polygons");
	    System.err.println("\tuse Z buffer=" + State.useZBuffer);
	    System.err.print("\ttransparency mode=");
	    if (State.transparencyMode == TransparencyAttributes.SCREEN_DOOR)
	        System.err.println("screen door (stippled)");
	    else if (State.transparencyMode == TransparencyAttributes.BLENDED)
	        System.err.println("blended");
	    else
	        System.err.println("none");
	    System.err.println("\tmaterial=" + State.materialFlag);
	    System.err.println("\tlighting=" + State.lightingFlag);
	    System.err.println("\ttexture=" + State.textureFlag);
	    System.err.println("\tfog=" + State.fog);
	    System.err.println("\trotate=" + State.rotate);
	    System.err.println("\tcircle camera=" + State.circlecamera);
	    System.err.println("\tinteractive=" + State.interactive);
	    System.err.println("\tanimate=" + State.animate);
	    System.err.println("\tpick=" + State.picking);
	    System.err.println("\tcompile=" + State.compile);
	    System.err.println("\tfps=" + State.fps);
	}
    }
};
