package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * The SAML AuthenticationContext Class
 *
 */
public class AuthnContext extends AuthnContextType {

	/** The SAML element name for the AuthnContext object. */
	private static final String ELEMENT_NAME = "AuthnContext";

	/**
	 * The AuthnContextClassRef child is read from the element during construction.
	 */
	public AuthnContext(Element input) {
		super(ELEMENT_NAME);
		super.parseElement(input);
	}

}
