package com.jaltatia.security.iam.radius.core;

/**
 * The AccessAcceptPacket class extends ReplyPacket definition.
 *
 */
public class AccessAcceptPacket extends ReplyPacket
{
	/**
	 * No members are added. An accepted reply is told apart only by this subtype.
	 */
	private static final String CLASS_NAME = AccessAcceptPacket.class.getName();
}
