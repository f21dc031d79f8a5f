package com.jaltatia.security.iam.saml;

/**
 * An xsd:anyURI value of a SAML element or attribute, kept with that element's or attribute's name.
 */
public class AnyURI
{
	private String name;
	private String value;

	public AnyURI(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
