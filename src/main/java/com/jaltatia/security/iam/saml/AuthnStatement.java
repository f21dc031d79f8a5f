package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The SAML AuthenticationStatement Class.
 *
 */
public class AuthnStatement extends AuthnStatementType {

	/** The SAML element name for the AuthnStatement object. */
	private static final String ELEMENT_NAME = "AuthnStatement";

	/**
	 * Parsing runs in the constructor, so a malformed AuthnInstant or SessionNotOnOrAfter makes
	 * construction throw.
	 */
	public AuthnStatement(Element input) throws DOMException,
			DatatypeConfigurationException {
		super(ELEMENT_NAME);
		super.parseElement(input);

	}

}
