package com.jaltatia.security.iam.radius.attrib;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.radius.core.InvalidDataException;
import com.jaltatia.security.iam.radius.core.StringAttribute;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PasswordAttribute class definition
 *
 */
public class PasswordAttribute extends StringAttribute
{
	/**
	 * Passwords are hidden in 16-byte blocks, matching the MD5 digest length that each block is
	 * XORed with.
	 */
	private static final int PASSWORD_LENGTH_MULTIPLE = 16;
	private static final String CLASS_NAME = PasswordAttribute.class.getName();
	private static com.jaltatia.common.logging.client.Logger logger = LogEventCode.getLogger();
	
    /**
     * The class constructor that uses the attribute name and attribute id.
     *
     * @param	name		the attribute name
     * @param	id			the attribute id
     */
	public PasswordAttribute(String name, Integer id) throws InvalidDataException
	{
		super(name, id);
	}
	
	
	@Override
	public byte[] getInternalValue()
	{
		// Both come from the enclosing packet and must be set before this is called, because they
		// seed the first digest.
		final byte[] sharedSecret = getSharedSecret();
		final byte[] reqAuth = getRequestAuthenticator();
		
		// 1. Padding
		final byte[] password = getValue();
		byte[] pwBuf = null;
		int remainder = 0;
		final int pwLength = password.length;
		
		// pad to a multiple of the passwordLengthMultiple and must be atleast that long.
	    if(pwLength < PASSWORD_LENGTH_MULTIPLE)
	    {
	    	// A short password is padded to exactly one block. An empty password becomes 16 zero
	    	// bytes.
	    	remainder = PASSWORD_LENGTH_MULTIPLE - pwLength;
	    }
	    else
	    {
	    	// Example: a 20-byte password gives 20 % 16 = 4, so 12 zero bytes pad it to 32, which
	    	// is two blocks.
	    	remainder = pwLength%PASSWORD_LENGTH_MULTIPLE;
	    	if (remainder != 0)
	    	{
	    		remainder = PASSWORD_LENGTH_MULTIPLE - remainder;
	    	}
	    }
	    
	    if (remainder != 0)
	    {
		    // password must be multiple of PASSWORD_LENGTH_MULTIPLE.
		    try
		    {
		    	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	baos.write(password);
		 
		    	for(int i=0; i<remainder; i++)
		    	{
		    		baos.write(0);
		    	}

		    	pwBuf = baos.toByteArray();
		    	
		    }
		    catch(java.io.IOException e)
		    {
		    	e.printStackTrace();
		    	logger.fine("PasswordAttribute - getInternalValue() exception " + e.getMessage());
		    	return null;
		    }
	    }
	    else
	    {
	    	pwBuf = password;
	    }
	    
	    // 2. Encrypt according to the algorithm mentioned in the RFC
	    MessageDigest md = null;
	    try
	    {
	    	md = MessageDigest.getInstance("MD5");
	    }
	    catch(NoSuchAlgorithmException e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }

	    final int numIters = pwBuf.length/PASSWORD_LENGTH_MULTIPLE;
	    // The first block is keyed on the request authenticator. Each later block is keyed on the
	    // previous ciphertext, so blocks cannot be reordered or decoded alone.
	    byte[] secondInput = reqAuth;
	    byte[] partialPW  = new byte[PASSWORD_LENGTH_MULTIPLE];
	    byte[] cipherText = new byte[PASSWORD_LENGTH_MULTIPLE];
	    byte[] digest = null;
	    final ByteArrayOutputStream output = new ByteArrayOutputStream();
	    for (int iterNum = 0; iterNum < numIters; iterNum++)
	    {
	    	md.reset();
	    	md.update(sharedSecret);
	    	md.update(secondInput);
	    	
	    	digest = md.digest();
	    	// pwBuf.length is a whole multiple of 16 at this point, so this copy always stays in
	    	// bounds.
	    	System.arraycopy(pwBuf, PASSWORD_LENGTH_MULTIPLE*iterNum, partialPW, 0, PASSWORD_LENGTH_MULTIPLE);

	    	// partialPW.length == digest.length == PASSWORD_LENGTH_MULTIPLE.
	    	for(int index=0; index < PASSWORD_LENGTH_MULTIPLE; index++)
	    	{
	    		// XOR each byte of the password block with the digest.
	    		cipherText[index] = (byte)(partialPW[index]^digest[index]);
	    	}
	    	
	    	// This is read by the next md.update before the array is overwritten, and output.write
	    	// has already taken its bytes.
	    	secondInput = cipherText;
	    	
	    	try
	    	{
	    		output.write(cipherText);
	    	}
	    	catch (IOException e)
	    	{
	    		e.printStackTrace();
	    		return null;
	    	}
		}
	    
		return output.toByteArray();
	}
}
