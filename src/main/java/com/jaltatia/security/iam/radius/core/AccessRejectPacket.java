package com.jaltatia.security.iam.radius.core;

/**
 * The AccessRejectPacket class extends ReplyPacket definition.
 *
 */
public class AccessRejectPacket extends ReplyPacket
{
	/**
	 * No members are added. A rejected reply is recognised only by this subtype.
	 */
	private static final String CLASS_NAME = AccessRejectPacket.class.getName();
}
