package com.jaltatia.security.iam.radius.core;

import com.jaltatia.security.iam.radius.util.Constants;

/**
 * The AccessRequestPacket class extends RequestPacket definition.
 *
 */
public class AccessRequestPacket extends RequestPacket
{
	private static final String CLASS_NAME = AccessRequestPacket.class.getName();

	/**
	 * The class constructor.
	 * 
	 */
	public AccessRequestPacket()
	{
		// RADIUS code 1 marks the packet on the wire as an Access-Request.
		this.code = Constants.PACKET_CODE_ACCESS_REQUEST;
	}
}
