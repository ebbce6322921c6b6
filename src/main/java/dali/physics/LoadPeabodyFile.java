/*
 * Command-line check that a file deserializes as a Peabody: it reads one serialized object, casts
 * it and discards it, and prints a stack trace on any failure.
 */
package dali.physics;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class LoadPeabodyFile
{
    public LoadPeabodyFile()
    {
    }

    public static void main(String[] argv)
    {
        if (argv.length != 1)
        {
            System.out.println("This program requires a single argument,");
            System.out.println("the filename of the peabody file to load.");

            System.exit(-1);
        }

        try
        {
            FileInputStream fis = new FileInputStream(argv[0]);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // If the object read is not a Peabody, the cast throws ClassCastException, which the
            // catch below reports.
            Peabody result = (Peabody) ois.readObject();
        }
        catch (Exception e)
        {
            System.out.println("Couldn't open specified file.  Reason:");
            e.printStackTrace(System.out);
        }
    }
}
