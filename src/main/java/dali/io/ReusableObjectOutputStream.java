package dali.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Same as ObjectOutputStream, except its backing ByteArrayOutputStream is
 * accessible.  This allows us to reuse the same stream, with all the needed
 * header and initialization information, without creating a new stream.
 *
 */
public class ReusableObjectOutputStream extends ObjectOutputStream
   implements ReusableObjectStreamConstants
{
   /**
    * Underlying byte array stream.
    */
   private ByteArrayOutputStream byteArrayStream;

   /**
    * Factory method for creating a stream wrapping a ByteArrayOutputStream.
    *
    * @return  The ReusableObjectOutputStream tied to a new ByteArrayOutputStream.
    *
    * @exception  IOException  If there is a problem creating the stream.
    */
   public static ReusableObjectOutputStream getStream() throws IOException
   {
      return getStream(new ByteArrayOutputStream());
   }

   /**
    * Factory method that uses a specified ByteArrayOutputStream.
    *
    * @param  byteArrayStream  The nested ByteArrayOutputStream for this
    *   ReusableObjectOutputStream.
    *
    * @return  The ReusableObjectOutputStream.
    *
    * @exception  IOException  If there is a problem creating the stream.
    */
   public static ReusableObjectOutputStream getStream(ByteArrayOutputStream byteArrayStream)
      throws IOException
   {
      ReusableObjectOutputStream output = new ReusableObjectOutputStream(
                                                 byteArrayStream);
      output.writeObject(null);
      output.reset();

      return output;
   }

   /**
    * Constructor.  Not supposed to use this directly.
    *
    * @param  byteArrayStream  Underlying stream.
    * @exception  IOException  On a stream error.
    */
   protected ReusableObjectOutputStream(ByteArrayOutputStream byteArrayStream)
      throws IOException
   {
      super(byteArrayStream);
      this.byteArrayStream = byteArrayStream;
   }

   /**
    * Reset this ObjectStream, but make sure to reinsert the header.
    */
   public void reset() throws IOException
   {
      super.flush();
      byteArrayStream.reset();
      super.reset();

      // Write a null marker followed by a fresh header so readers can start
      // over from the emptied buffer.
      writeObject(null);
      writeStreamHeader();
   }

   /**
    * Writes the header information.  Necessary at the beginning of a stream
    * and whenever the stream is reset.
    *
    * @exception  IOException  if an I/O error occurrs.
    */
   protected void writeStreamHeader() throws IOException
   {
      writeUTF(HEADER_STRING);
      writeByte(VERSION_BYTE);

      // Followed by the superclass's own stream header.
      super.writeStreamHeader();
   }

   /**
    * Retrieves the ByteArrayOutputStream object wrapped by this stream.
    *
    * @return  The ByteArrayOutputStream object wrapped by this stream.
    */
   public ByteArrayOutputStream getByteArrayStream()
   {
      return byteArrayStream;
   }
}
