/*
 * Passes the fixed name "Consent" and the given value to AnyURI.
 */
package com.jaltatia.security.iam.saml;

public class Consent extends AnyURI
{
	public Consent(String value)
	{
		super("Consent", value);
		
	}

}
