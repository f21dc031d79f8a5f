/*
 * A OneTimeUse condition whose text content is captured by the inherited ConditionAbstractType
 * parseElement.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

public class OneTimeUse extends OneTimeUseType
{
	private static final String ELEMENT_NAME = "OneTimeUse";
	public OneTimeUse(Element input)
	{
		super(ELEMENT_NAME);
		super.parseElement(input);
	}

}
