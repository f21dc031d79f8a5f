package com.jaltatia.security.iam.jaas;

/**
 * Digest parameter holding the response to a digest authentication challenge.
 */
public final class Response extends DigestParameter
{
	public Response(final String response)
	{
		super(response);
	}
}
