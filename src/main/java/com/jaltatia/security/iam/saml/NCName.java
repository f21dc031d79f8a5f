/*
 * Forwards a name and value unchanged to the NCNameType constructor.
 */
package com.jaltatia.security.iam.saml;

public class NCName extends NCNameType
{

	public NCName(	String name,
					String value)
	{
		super(name, value);
	}
	
}
