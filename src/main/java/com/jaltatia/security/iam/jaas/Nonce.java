/*
 * Holds a nonce string as a digest parameter, passed unchanged to the superclass.
 */
package com.jaltatia.security.iam.jaas;

public final class Nonce extends DigestParameter
{
	public Nonce(final String nonce)
	{
		super(nonce);
	}
}
