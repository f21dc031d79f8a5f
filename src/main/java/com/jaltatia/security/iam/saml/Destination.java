/*
 * Passes the fixed name "Destination" and the given value to AnyURI.
 */
package com.jaltatia.security.iam.saml;

public class Destination extends AnyURI
{
	public Destination(String value)
	{
		super("Destination", value);
		
	}

}
