/*
 * Holds an AuthnContextClassRef element's text as an AnyURI value.
 */
package com.jaltatia.security.iam.saml;

/**
 * The SAML AuthenticationContextClassRef Class.
 *
 */
public class AuthnContextClassRef extends AnyURI {

	public AuthnContextClassRef(String value) {
		super("AuthnContextClassRef", value);
	}

}
