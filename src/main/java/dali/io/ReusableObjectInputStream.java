package dali.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * A variant of the "java.io.ObjectInputStream" class that has a
 * "setByteArray" method.
 *
 */
public class ReusableObjectInputStream extends ObjectInputStream
   implements ReusableObjectStreamConstants
{
   /**
    * Byte sequence for initializing a new stream.
    */
   private static byte[] initializationBytes = null;

   /**
    * Byte sequence representing a writeObject(null).
    */
   private static byte[] nullBytes = null;

   /**
    * ByteArrayInputStream wrapped by this stream.
    */
   private ReusableByteArrayInputStream byteArrayStream;

   /**
    * Class loader used to resolve classes; null means the default lookup.
    */
   private ClassLoader classLoader;

   /**
    * Common way of getting a stream without having a backing byte array yet.
    *
    * @return  A ReusableObjectInputStream.
    *
    * @exception  IOException  if there is a problem creating the stream.
    */
   public static synchronized ReusableObjectInputStream getStream()
      throws IOException
   {
      checkBytes();

      try
      {
         ReusableObjectInputStream stream = getStream(nullBytes);
         stream.readObject();
         return stream;
      }
      catch (StreamCorruptedException se)
      {
         throw new RuntimeException("There's something wrong with your VM; " +
                                    "you can't get an unprepared " +
                                    "ReusableObjectInputStream!");
      }
      catch (ClassNotFoundException cnfe)
      {
         throw new RuntimeException("There's something wrong with your VM; " +
                                    "you can't get an unprepared " +
                                    "ReusableObjectInputStream!");
      }
   }

   /**
    * Factory method for creating ReusableObjectInputStreams.
    *
    * @param  bytes  A byte array representing an object.
    * @return  A ReusableObjectInputStream tied to the specified byte array.
    *
    * @exception  IOException  if there is a problem creating the stream.
    */
   public static synchronized ReusableObjectInputStream getStream(byte[] bytes)
      throws IOException, StreamCorruptedException
   {
      return getStream(bytes, 0, bytes.length);
   }

   /**
    * Factory method for creating ReusableObjectInputStreams.
    *
    * @param  bytes   A byte array representing an object.
    * @param  offset  Where to start in the buffer.
    * @param  length  Number of bytes to read.
    * @return  A ReusableObjectInputStream tied to the specified byte array.
    *
    * @exception  IOException  if there is a problem creating the stream.
    */
   public static synchronized ReusableObjectInputStream getStream(byte[] bytes,
                                                                  int offset,
                                                                  int length)
      throws IOException, StreamCorruptedException
   {
      checkBytes();

      ReusableObjectInputStream stream =
         new ReusableObjectInputStream(new ReusableByteArrayInputStream(initializationBytes));
      stream.setByteArray(bytes, offset, length);
      // Don't need to read header info, that comes along with whatever
      // object was written by original stream.
      return stream;
   }

   /**
    * Private method that writes an object to a byte stream to capture the
    * correct header information.
    */
   private static synchronized void checkBytes()
   {
      // If we don't have the bytes for stream initialization, we need to create
      // them by creating a real ReusableObjectOutputStream.
      if (initializationBytes == null)
      {
         try
         {
            ReusableObjectOutputStream stream =
               new ReusableObjectOutputStream(new ByteArrayOutputStream());
            stream.writeObject(null);
            stream.flush();
            byte[] initBytes = stream.getByteArrayStream().toByteArray();
            initializationBytes = new byte[initBytes.length];
            System.arraycopy(initBytes, 0, initializationBytes, 0,
                             initBytes.length);

            // Now let's capture the bytes of a "null".
            stream.reset();
            stream.writeObject(null);
            stream.flush();
            byte[] nullStreamBytes = stream.getByteArrayStream().toByteArray();
            nullBytes = new byte[nullStreamBytes.length];
            System.arraycopy(nullStreamBytes, 0, nullBytes, 0,
                             nullStreamBytes.length);
         }
         catch (Exception e)
         {
            throw new RuntimeException("Exception while initializing " +
                                       "ReusableObjectInputStream class:" + e);
         }
      }
   }

   /**
    * Constructor.  Shouldn't use directly.
    *
    * @param  byteArrayStream  Underlying stream.
    * @exception  IOException  On a stream error.
    * @exception  StreamCorruptedException  On a corrupted stream.
    */
   protected ReusableObjectInputStream(ReusableByteArrayInputStream byteArrayStream)
      throws IOException, StreamCorruptedException
   {
      super(byteArrayStream);
      this.byteArrayStream = byteArrayStream;
      classLoader = null;
   }

   /**
    * Called by ObjectInputStream constructor.  Need to get the protocol version
    * straight.
    *
    * @exception  IOException  On a stream error.
    * @exception  StreamCorruptedException  On a corrupted stream.
    */
   protected void readStreamHeader() throws IOException
   {
      // Check that the version bytes are as we expect.
      if ((!readUTF().equals(HEADER_STRING)) ||
          readByte() > VERSION_BYTE)
      {
         throw new StreamCorruptedException("Unrecognized header on " +
                                            "ReusableObjectInputStream.");
      }

      // Then let the superclass read its own stream header.
      super.readStreamHeader();
   }

   /**
    * Resolves the class for the specified class descriptor.  This version also
    * supports the setting of class loaders.
    *
    * @param  desc  A class descriptor.
    *
    * @return  A loaded class.
    *
    * @exception  ClassNotFoundException  If the class cannot be found in the
    *      default files or the class loader.
    */
   protected Class resolveClass(ObjectStreamClass desc)
      throws IOException, ClassNotFoundException
   {
      if (classLoader == null)
      {
         return Class.forName(desc.getName());
      }
      else 
      {
         return classLoader.loadClass(desc.getName());
      }
   }

   /**
    * Retrieves the ReusableByteArrayInputStream object wrapped by this stream.
    *
    * @return  The ReusableByteArrayInputStream object wrapped by this stream.
    */
   public ReusableByteArrayInputStream getByteArrayStream()
   {
      return byteArrayStream;
   }

   /**
    * Sets the ClassLoader to be used when loading Classes.
    * This stream will only accept the first ClassLoader passed to it; after
    * that this method will do nothing.
    *
    * @param  classLoader  A ClassLoader.
    */
   public void setClassLoader(ClassLoader classLoader)
   {
      if (this.classLoader == null)
      {
         this.classLoader = classLoader;
      }
   }

   /**
    * Sets the byte array input to read.
    *
    * @param  bytes  A byte array describing an object.
    *
    * @exception  IOException  On a stream error.
    * @exception  StreamCorruptedException  On a corrupted stream.
    */
   public void setByteArray(byte[] bytes) throws IOException, StreamCorruptedException
   {
      setByteArray(bytes, 0, bytes.length);
   }

   /**
    * Sets the byte array input to read.
    *
    * @param  bytes   A byte array describing an object.
    * @param  offset  Where to start in the buffer.
    * @param  length  How many bytes to read.
    *
    * @exception  IOException  On a stream error.
    * @exception  StreamCorruptedException  On a corrupted stream.
    */
   public void setByteArray(byte[] bytes, int offset, int length)
      throws IOException, StreamCorruptedException
   {
      byteArrayStream.setByteArray(bytes, offset, length);

      Object header = null;

      try
      {
         header = readObject();
      }
      catch (ClassNotFoundException cnfe)
      {
         throw new StreamCorruptedException(cnfe.toString());
      }

      if (header != null)
      {
         throw new StreamCorruptedException("Unrecognized header on " +
                                            "ReusableObjectInputStream");
      }

      // Read the header that follows the null marker written on reset.
      readStreamHeader();
   }
}
