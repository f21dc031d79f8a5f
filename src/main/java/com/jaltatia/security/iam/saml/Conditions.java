/*
 * Builds a Conditions object, either empty or from a DOM element that the inherited parseElement
 * reads for validity times and child conditions.
 */
package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class Conditions extends ConditionsType
{
	private static final String ELEMENT_NAME = "Conditions";	

	public Conditions(	Element input) throws DOMException, DatatypeConfigurationException
	{
		super(ELEMENT_NAME);
		super.parseElement(input);
	}
	
	public Conditions()
	{
		super(ELEMENT_NAME);
	}
}
