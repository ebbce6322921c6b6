package dali.io;

/**
 * Constants shared by the reusable object streams.
 */
interface ReusableObjectStreamConstants
{
   /**
    * String that must occur at the beginning of the stream.
    */
   String HEADER_STRING = "DALiV0";

   /**
    * Version byte written after the header string.
    */
   byte VERSION_BYTE = 0x00;
}
