package com.jaltatia.security.iam.jaas;

/**
 * Digest parameter holding a realm value to use with the specified username.
 */
public final class Realm extends DigestParameter
{
	public Realm(final String realm)
	{
		super(realm);
	}
}
