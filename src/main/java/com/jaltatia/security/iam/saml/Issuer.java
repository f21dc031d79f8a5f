/*
 * An Issuer name element, created empty or filled from a DOM element by the inherited
 * parseElement.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

public class Issuer extends NameIDType
{
	private static final String ELEMENT_NAME = "Issuer";
	
	public Issuer(Element input)
	{
		super(ELEMENT_NAME);
		super.parseElement(input);
	}

	public Issuer()
	{
		super(ELEMENT_NAME);

	}
}
