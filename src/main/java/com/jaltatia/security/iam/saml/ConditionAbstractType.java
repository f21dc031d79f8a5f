/*
 * Holds a condition element's name, fixed by the subclass constructor, and its text content, which
 * parseElement captures from a DOM element.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

public abstract class ConditionAbstractType
{
	private String elementName = null;
	private String mValue = null;
	
	public ConditionAbstractType(String name)
	{
		this.elementName = name;
	}	
	
	void parseElement(	Element input)
	{
		mValue = input.getTextContent();
	}
	
	public String getValue()
	{
		return (mValue);
	}

	public String getElementName() {
		return elementName;
	}

    

}
