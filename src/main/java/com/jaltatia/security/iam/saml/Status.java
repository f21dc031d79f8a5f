package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * 
 * Defines the Status object in the SAML protocol assertion.
 *
 */
public class Status extends StatusType {
	private static final String ELEMENT_NAME = "Status";
	
	/**
	 * Creates a Status element.
	 */
	public Status(Element input)  {
		super(ELEMENT_NAME);
		// Parsing runs only after the base constructor has set the element name.
		super.parseElement(input);
	}
}
