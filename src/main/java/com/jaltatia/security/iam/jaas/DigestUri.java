package com.jaltatia.security.iam.jaas;

/**
 * Represents 'uri' parameter of the Authorization header, or the URI of a request.
 */
public final class DigestUri extends DigestParameter
{
	public DigestUri(final String uri)
	{
		super(uri);
	}
}
