package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * The SAML Condition Class.
 *
 */
public class Condition extends ConditionAbstractType {

	/** The SAML element name for the Condition object. */
	private static final String ELEMENT_NAME = "Condition";

	/**
	 * The base condition fields are read from the element during construction.
	 */
	public Condition(Element input) {
		super(ELEMENT_NAME);
		super.parseElement(input);
	}

}
