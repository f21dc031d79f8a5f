package com.jaltatia.security.iam.radius.core;

/**
 * The AccessChallengePacket class extends ReplyPacket definition.
 *
 */
public class AccessChallengePacket extends ReplyPacket
{
	/**
	 * No members are added. A challenge reply is recognised only by this subtype.
	 */
	private static final String CLASS_NAME = AccessChallengePacket.class.getName();
}
