package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The SAML Assertion Class
 *
 */
public class Assertion extends AssertionType {

	/** The SAML element name for the Assertion object. */
	private static final String ELEMENT_NAME = "Assertion";

	/**
	 * Parsing runs in the constructor, so a malformed IssueInstant makes construction throw and no
	 * object is returned.
	 */
	public Assertion(Element input) throws DOMException,
			DatatypeConfigurationException {
		super(ELEMENT_NAME);
		super.parseElement(input);

	}

}
