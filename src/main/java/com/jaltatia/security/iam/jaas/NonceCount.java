/*
 * Holds a nonce-count string as a digest parameter, stored by the superclass constructor.
 */
package com.jaltatia.security.iam.jaas;

public final class NonceCount extends DigestParameter
{
	public NonceCount(final String nonceCount)
	{
		super(nonceCount);
	}
}
