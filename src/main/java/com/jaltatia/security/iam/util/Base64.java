package com.jaltatia.security.iam.util;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet) of SAML messages.
 */
public class Base64
{
	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Decodes base64 text; line breaks and other characters outside the alphabet are skipped.
	 *
	 * @return the decoded bytes, or null if the text is not base64.
	 */
	public static byte[] decode(String source)
	{
		try
		{
			return java.util.Base64.getMimeDecoder().decode(source);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
