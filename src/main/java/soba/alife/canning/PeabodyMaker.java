package soba.alife.canning;

import dali.loaders.PzmLoader;
import dali.loaders.SklLoader;
import dali.physics.Peabody;

import idebug.Assert;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

/**
 * PeabodyMaker is a command-line application used to read in
 * skeleton data from a .skl file and model data from a .pzm file,
 * join the two together into a complete canned Peabody, and then
 * save that Peabody to a .pb file.
 *
 * All arguments are required, except for -nodimensions
 *
 */
public class PeabodyMaker {
    /** stores the name of the .skl file to create from */
    static String sklFileName = null;

    /** stores the name of the .pzm file to create from */
    static String pzmFileName = null;

    /** stores the name of the .pb file where the
        Peabody will be output to */
    static String pbFileName = null;

    /** perform dimension-analysis on the canned peabody and display results */
    static boolean dimensions = true;

    /** strength multiplier passed to the SklLoader when the
        Peabody is generated */
    static float strengthMultiplier = 150f;

    /**
     * Main method.  Parses the commandline parameters, opens up the
     * specified input files, joins the skl and pzm data to create the
     * Peabody, and then outputs that Peabody in serialized form to a
     * .pb file.
     */
    public static void main(String[] args) {
        FileInputStream sklInput = null;
        FileInputStream pzmInput = null;
        Peabody peabody = null;

        /* process command line arguments */
        processArgs(args);
        // processArgs exits the program when any file name is missing, so these asserts hold once
        // it returns.
        Assert.assert_(sklFileName != null);
        Assert.assert_(pzmFileName != null);
        Assert.assert_(pbFileName != null);

        // Open up the .skl file
        System.out.print("Opening .skl file '" + sklFileName +
                           "'...  ");
        try {
            // Every failure path below prints the stack trace to stdout and exits with -1, so each
            // later step can assume the earlier ones succeeded.
            sklInput = new FileInputStream(sklFileName);
            System.out.println("Success.");
        } catch (Exception e) {
            System.out.println("Failure.  Reason:");
            e.printStackTrace(System.out);
            System.exit(-1);
        }

        // Open up the .pzm file
        System.out.print("Opening .pzm file '" + pzmFileName +
                           "'...  ");
        try {
            pzmInput = new FileInputStream(pzmFileName);
            System.out.println("Success.");
        } catch (Exception e) {
            System.out.println("Failure.  Reason:");
            e.printStackTrace(System.out);
            System.exit(-1);
        }

        // Use the input files to create the Peabody
        System.out.print("Generating Peabody...  ");
        try {
            // The pzm loader is built first because SklLoader takes it as an argument and joins
            // skeleton and model data itself.
            PzmLoader pzmLoader = new PzmLoader(pzmInput);
            SklLoader sklLoader = new SklLoader(sklInput,
                                                pzmLoader,
                                                strengthMultiplier); 
            peabody = sklLoader.getPeabody();
            System.out.println("Success.");
        } catch (Exception e) {
            System.out.println("Failure.  Reason:");
            e.printStackTrace(System.out);
            System.exit(-1);
        }
        
        // Any exception above ends the program, so only a null return from getPeabody could leave
        // peabody unset here.
        Assert.assert_(peabody != null);
        
        /* perform analysis on the loaded Peabody */
        if (dimensions) {
            /* use the bounding-box to perform dimension analysis */
            BoundingBox bounds = dali.physics.collision.BoundingBox.CalculateBoundingBox(peabody);
            Point3d bounds_upper = new Point3d();
            Point3d bounds_lower = new Point3d();
            bounds.getUpper(bounds_upper);
            bounds.getLower(bounds_lower);
            // Length is taken along z, width along y and height along x; e.g. upper z 2.5 and
            // lower z -0.5 give a length of 3.0.
            float length = (float)(bounds_upper.z - bounds_lower.z);
            float width = (float)(bounds_upper.y - bounds_lower.y);
            float height = (float)(bounds_upper.x - bounds_lower.x);
            
            /* write out dimension analysis */
            System.out.println("Peabody Dimensions: Length = " + length +
                               ", Width = " + width +
                               ", Height = " + height);
        }

        // Open up the output Peabody .pb file
        System.out.print("Writing Peabody to .pb file '" + pbFileName +
                           "'...  ");
        try {
            FileOutputStream pbFileOutput = new FileOutputStream(pbFileName);
            // writeObject needs the Peabody and everything it references to be serializable,
            // otherwise the exception lands in the catch below.
            ObjectOutputStream objectOutput = new ObjectOutputStream(pbFileOutput);
            objectOutput.writeObject(peabody);
            // Flushing pushes buffered bytes to the file before success is reported.
            objectOutput.flush();
            System.out.println("Success.");            
        } catch (Exception e) {
            System.out.println("Failure.  Reason:");
            e.printStackTrace(System.out);
            System.exit(-1);
        }

        // all done!
        System.out.println("All done!");
    }

    /**
     * Parse the commandline parameters for specified fileNames to
     * open, and other options.  If there is a problem with the args,
     * then this function will display the usage and exit.
     */
    protected static void processArgs(String[] args) {
        try {

            // parse the args
            for (int i = 0; i < args.length; i++) {
                // -skl <filename>
                if (args[i].equals("-skl")) {
                    // Advancing i consumes the file name; if the flag is the last argument,
                    // args[i] throws ArrayIndexOutOfBoundsException, which the catch reports as an
                    // invalid argument. A repeated flag keeps its last value.
                    i++;
                    sklFileName = args[i];
                }
                // -pzm <filename>
                else if (args[i].equals("-pzm")) {
                    i++;
                    pzmFileName = args[i];
                }
                // -pb <filename>
                else if (args[i].equals("-pb")) {
                    i++;
                    pbFileName = args[i];
                }
                // -strength <float>
                else if (args[i].equals("-strength")) {
                    i++;
                    strengthMultiplier = Float.parseFloat(args[i]);
                }
                // -nodimensions
                else if (args[i].equals("-nodimensions")) {
                    dimensions = false;
                }
                // default
                else {
                    // Any unrecognised token, including a stray file name, ends parsing through
                    // the catch below.
                    throw new Exception();
                }
            }   
        } catch (Exception e) {
            // if there's a problem, then show the usage
            System.out.println("An invalid argument was detected.");
            showUsage();
            System.exit(-1);
        }
        
        /* insure requirments were met */
        if ( (sklFileName == null) ||
             (pzmFileName == null) ||
             (pbFileName == null) ) {
            System.out.println("At least one required argument is missing.\n");
            showUsage();
            System.exit(-1);
        }
    }

    /**
     * Prints the usage of the commandline arguments.
     */
    protected static void showUsage() {
        System.out.println("Usage:");
        System.out.println();
        System.out.println("-skl <filename>");
        System.out.println("\tThis required argument specifies the filename of");
        System.out.println("\ta .skl file containing Peabody skeleton data.");
        System.out.println();
        System.out.println("-pzm <filename>");
        System.out.println("\tThis required argument specifies the filename of");
        System.out.println("\tan .pzm file containing graphical object data.");
        System.out.println();
        System.out.println("-pb <filename>");
        System.out.println("\tThis required argument specifies the filename to");
        System.out.println("\twrite the serialized Peabody to after loading.");
        System.out.println();
        System.out.println(" -nodimensions");
        System.out.println("\tDon't print out the dimensions of the generated peabody.");
        System.out.println();
        System.out.println(" -strength <float>");
        System.out.println("\tSpecify the strength-multiplier.  The default is 40.0.");
    }

}
