/*
 * Round-trips a String and a Long through the reusable object streams in three separate checks,
 * each printing success or failure to standard error and catching its own exceptions so one
 * failure doesn't stop the later checks. The first reads a freshly written buffer through an input
 * stream created empty. The second feeds buffers from two separate output streams through one
 * input stream. The third resets one output stream between writes and reads each buffer with its
 * own input stream. Every buffer given to an input stream comes from an output stream that has
 * been reset, so the null marker and fresh header that reset wrote come before the objects.
 */
package dali.io;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;

/**
 * Tests the variant Object streams I created by creating an ObjectOutputStream,
 * serializing some objects, and then recreating them with an
 * ObjectInputStream.
 *
 */
public class ReusableObjectStreamTester
{
   /**
    * Test string.
    */
   public static String TEST_STRING = "This is a test string.";

   /**
    * Test Long object.
    */
   public static Long TEST_LONG = new Long(3141592653589L);

   /**
    * Runs the tests.
    */
   public static void main(String[] args)
   {
      // Placeholder arrays; each test replaces them before they are read.
      byte bytesOut[] = new byte[1];
      byte bytesCopy[] = new byte[1];

      // Test straight reading/writing.
      try
      {
         ReusableObjectOutputStream output =
            ReusableObjectOutputStream.getStream();

         output.writeObject(TEST_STRING);
         output.writeObject(TEST_LONG);
         // Flushing pushes the buffered object data into the byte array stream; without it
         // toByteArray could miss the objects just written.
         output.flush();

         bytesOut = output.getByteArrayStream().toByteArray();
         bytesCopy = new byte[bytesOut.length];
         System.arraycopy(bytesOut, 0, bytesCopy, 0, bytesOut.length);

         // The no-arg factory primes itself on a serialized null, so it must be given real data
         // through setByteArray before any object is read.
         ReusableObjectInputStream input =
            ReusableObjectInputStream.getStream();

         // setByteArray consumes the leading null marker and header, leaving the stream positioned
         // at the string.
         input.setByteArray(bytesCopy);

         // Objects come back in the order they were written, so the casts must follow that order:
         // String, then Long.
         String text = (String) input.readObject();
         Long number = (Long) input.readObject();

         if (text.equals(TEST_STRING) && number.equals(TEST_LONG))
         {
            System.err.println("Test 1 Completed Successfully.");
         }
         else
         {
            System.err.println("Test 1 FAILED - Data Inconsistency");
         }
      }
      catch (Exception e)
      {
         System.err.println("Test 1 FAILED - Exception: ");
         e.printStackTrace();
      }

      // Test stream reusability.
      try
      {
         ReusableObjectOutputStream output =
            ReusableObjectOutputStream.getStream(new ByteArrayOutputStream());

         output.writeObject(TEST_STRING);
         output.writeObject(TEST_LONG);
         output.flush();

         bytesOut = output.getByteArrayStream().toByteArray();
         bytesCopy = new byte[bytesOut.length];
         System.arraycopy(bytesOut, 0, bytesCopy, 0, bytesOut.length);

         // This factory reads the initialization header from its own stored bytes, then points the
         // stream at bytesCopy and consumes that buffer's null marker and header.
         ReusableObjectInputStream input =
            ReusableObjectInputStream.getStream(bytesCopy);

         String text = (String) input.readObject();
         Long number = (Long) input.readObject();

         // Second pass.
         output = ReusableObjectOutputStream.getStream(new ByteArrayOutputStream());

         output.writeObject(TEST_STRING);
         output.writeObject(TEST_LONG);
         output.flush();

         bytesOut = output.getByteArrayStream().toByteArray();
         bytesCopy = new byte[bytesOut.length];
         System.arraycopy(bytesOut, 0, bytesCopy, 0, bytesOut.length);

         // The same input stream can take a second output stream's bytes because each buffer
         // carries its own null marker and header.
         input.setByteArray(bytesCopy);

         String text2 = (String) input.readObject();
         Long number2 = (Long) input.readObject();

         if (text.equals(TEST_STRING) && number.equals(TEST_LONG) &&
            text2.equals(TEST_STRING) && number2.equals(TEST_LONG))
         {
            System.err.println("Test 2 Completed Successfully.");
         }
         else
         {
            System.err.println("Test 2 FAILED - Data Inconsistency");
         }
      }
      catch (Exception e)
      {
         System.err.println("Test 2 FAILED - Exception: ");
         e.printStackTrace();
      }

      // Test stream mixing.
      try
      {
         ReusableObjectOutputStream output =
            ReusableObjectOutputStream.getStream(new ByteArrayOutputStream());

         output.writeObject(TEST_STRING);
         output.writeObject(TEST_LONG);
         output.flush();

         bytesOut = output.getByteArrayStream().toByteArray();
         bytesCopy = new byte[bytesOut.length];
         System.arraycopy(bytesOut, 0, bytesCopy, 0, bytesOut.length);

         // Declared as a plain ObjectInputStream, so the reads below go through the base type.
         ObjectInputStream input =
            ReusableObjectInputStream.getStream(bytesCopy);

         String text = (String) input.readObject();
         Long number = (Long) input.readObject();

         // Second pass.
         output.reset();

         // reset emptied the byte array, cleared the written-object table and wrote a new null
         // marker and header, so these objects are written out in full rather than as references
         // back to the first pass.
         output.writeObject(TEST_STRING);
         output.writeObject(TEST_LONG);
         output.flush();

         bytesOut = output.getByteArrayStream().toByteArray();
         bytesCopy = new byte[bytesOut.length];
         System.arraycopy(bytesOut, 0, bytesCopy, 0, bytesOut.length);

         ObjectInputStream input2 =
            ReusableObjectInputStream.getStream(bytesCopy);

         String text2 = (String) input2.readObject();
         Long number2 = (Long) input2.readObject();

         if (text.equals(TEST_STRING) && number.equals(TEST_LONG) &&
            text2.equals(TEST_STRING) && number2.equals(TEST_LONG))
         {
            System.err.println("Test 3 Completed Successfully.");
         }
         else
         {
            System.err.println("Test 3 FAILED - Data Inconsistency");
         }
      }
      catch (Exception e)
      {
         System.err.println("Test 3 FAILED - Exception: ");
         e.printStackTrace();
      }
   }
}
