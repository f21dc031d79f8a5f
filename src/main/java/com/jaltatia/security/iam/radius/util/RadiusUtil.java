package com.jaltatia.security.iam.radius.util;

/**
 * Helper method for the radius server functionality - provides a set of methods for packing and unpacking
 * data accordingly to radius specification.
 *
 */
public class RadiusUtil 
{
	private static final String CLASS_NAME = RadiusUtil.class.getName();
	
	/**
	 * Always 4 bytes, so only the low 32 bits of the value survive.
	 */
	public static byte[] convertLongToBytes(final long in)
	{
		return getBytesFromLong(in, 4);
	}	
	/*!
	     * Converts a long into an array of bytes.
	     * The resulting array will be BIG-endian.
	     *
	     * @param in            The long to be converted into a byte[]
	     * @param numBytes      The number of bytes to use.
	     * @return              A byte array that is the return value.
	     */

	    public static byte[] getBytesFromLong(final long in, final int numBytes)
	    {
	        final byte[] output = new byte[numBytes];

	        for(int i = 0; i < numBytes; i++)
	        {
	            // The lowest byte goes last, e.g. 0x1234 with 4 bytes gives 00 00 12 34.
	            output[numBytes - 1 - i] = ((byte)(in >> (i*8)));

	        }

	        return output;

	    }
	    
	/**
	 * Inverse of getBytesFromLong: reads length big-endian unsigned bytes from startPos, e.g. 01
	 * 02 gives 258.
	 */
	public static long getLongFromBytes(final byte[] inBytes, final int startPos, final int length)
	{
		long result = 0;
		
		for (int byteNumber = 0; byteNumber < length; byteNumber++)
		{
			long currByteValue = unsignedByteToLong(inBytes[startPos+length-1-byteNumber]);
			long intermediateValue = currByteValue << (byteNumber*8);
			result +=  intermediateValue;
		}
		
		return result;
	}
	
	public static long unsignedByteToLong(final byte b)
	{
		// The mask drops sign extension, so byte -1 becomes 255.
		return (long)b & 0xFF;
	}	
}
