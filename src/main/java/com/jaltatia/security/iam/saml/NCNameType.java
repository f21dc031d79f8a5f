package com.jaltatia.security.iam.saml;

/**
 * An xsd:NCName value of a SAML attribute, kept with that attribute's name.
 */
public class NCNameType
{
	private String name;
	private String value;

	public NCNameType(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
