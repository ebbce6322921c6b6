package dali.io;

import java.io.ByteArrayInputStream;

/**
 * A variant of the "java.io.ByteArrayInputStream" class with a method to set
 * its internal array to a new byte array (thus reusing the stream).
 *
 */
public class ReusableByteArrayInputStream extends ByteArrayInputStream
{
   /**
    * Shouldn't make one of these.
    */
   ReusableByteArrayInputStream() throws RuntimeException
   {
      super(new byte[1]);
      throw new RuntimeException("Default constructor called for " +
                                 "ReusableByteArrayInputStream.");
   }

   /**
    * Constructor.
    *
    * @param  buf  The initial buffer.
    */
   public ReusableByteArrayInputStream(byte[] buf)
   {
      super(buf);
   }

   /**
    * Constructor.
    *
    * @param  buf     The initial buffer.
    * @param  offset  Where to start in the buffer.
    * @param  length  The length of the buffer.
    */
   public ReusableByteArrayInputStream(byte[] buf, int offset,
                                       int length)
   {
      super(buf, offset, length);
   }

   /**
    * Retrieves the byte array backing this stream.
    */
   public synchronized byte[] getByteArray()
   {
      return buf;
   }

   /**
    * Gets all the bytes remaining in the stream.
    *
    * @return  Bytes remaining in the stream.
    */
   public synchronized byte[] getRemainingBytes()
   {
      int remaining = count - pos;
      byte[] remainingBytes = new byte[remaining];
      System.arraycopy(buf, pos, remainingBytes, 0, remaining);

      return remainingBytes;
   }

   /**
    * Sets the stream to read from the specified byte array.
    *
    * @param  buf         The buffer to read from.
    */
   public void setByteArray(byte[] buf)
   {
      this.buf = buf;
      count = buf.length;
      mark = 0;
      pos = 0;
   }

   /**
    * Sets the stream to read from the specified byte array.
    *
    * @param  buf     The buffer to read from.
    * @param  pos     Where the data begins.
    * @param  length  The length of the data.
    */
   public synchronized void setByteArray(byte[] buf, int pos, int length)
   {
      this.buf = buf;
      count = pos + length;
      mark = 0;
      this.pos = pos;
   }
}
