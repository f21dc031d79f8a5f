package com.jaltatia.security.iam.jaas;

/**
 * Represents 'method' parameter used in authentication and authorization methods.
 *
 */
public final class Method extends DigestParameter
{
	public static final Method INVITE = new Method("INVITE");
	public static final Method REGISTER = new Method("REGISTER");
	
	public Method(final String method)
	{
		super(method);
	}
}
