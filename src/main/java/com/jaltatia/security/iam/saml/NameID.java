/*
 * A NameID element, parsed from a DOM element by the inherited NameIDType parseElement.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

public class NameID extends NameIDType
{
	private static final String ELEMENT_NAME = "NameID";
	
	public NameID(Element input)
	{
		super(ELEMENT_NAME);
		super.parseElement(input);
	}
}
