package com.jaltatia.security.iam.jaas;

/**
 * Represents 'username' parameter of the Authorization header.
 */
public final class Username extends DigestParameter
{
	public Username(final String username)
	{
		super(username);
	}
}
