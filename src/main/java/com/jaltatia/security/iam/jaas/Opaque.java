package com.jaltatia.security.iam.jaas;

/**
 * Represents 'opaque' parameter of WWW-Authenticate and Authorization headers.
 */
public final class Opaque extends DigestParameter
{
	public Opaque(final String opaque)
	{
		super(opaque);
	}
}
