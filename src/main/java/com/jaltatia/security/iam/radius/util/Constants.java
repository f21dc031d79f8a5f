package com.jaltatia.security.iam.radius.util;

/**
 * The class containing all general constants needed for creating or parsing radius packets.
 */
public class Constants 
{
	public static final String ALGORITHM_MD5 = "MD5";
	
	//Radius related constants
	public static final byte PACKET_CODE_ACCESS_REQUEST = 1;
	public static final byte PACKET_CODE_ACCESS_ACCEPT = 2;
	public static final byte PACKET_CODE_ACCESS_REJECT = 3;
	public static final byte PACKET_CODE_ACCESS_CHALLENGE = 11;
	public static final int PORT_AUTHENTICATION_DEFAULT = 1812;
	public static final int PORT_ACCOUNTING_DEFAULT = 1813;
	/**
	 * Largest packet size the RADIUS protocol allows.
	 */
	public static final int MAX_PACKET_LENGTH = 4096;
	/**
	 * The RADIUS header is code (1), identifier (1), length (2) and authenticator (16) bytes, so
	 * attributes begin at offset 20.
	 */
	public static final int PACKET_ATTRIBUTE_START_POS = 20;
}
