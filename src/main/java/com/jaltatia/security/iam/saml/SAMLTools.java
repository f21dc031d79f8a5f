package com.jaltatia.security.iam.saml;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helpers for building SAML messages: identifiers and instants.
 */
public class SAMLTools
{
	private static final SecureRandom random = new SecureRandom();

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Returns a new random identifier (160 bits), usable as an xsd:ID: an underscore followed by
	 * 40 hex digits.
	 */
	public static String generateID()
	{
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder("_");
		for (byte b : bytes)
		{
			id.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return id.toString();
	}

	/**
	 * Formats the given instant as an xsd:dateTime in UTC, as SAML requires, e.g.
	 * 2024-05-01T12:00:00Z.
	 */
	public static String formatDate(Calendar date)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date.getTime());
	}
}
