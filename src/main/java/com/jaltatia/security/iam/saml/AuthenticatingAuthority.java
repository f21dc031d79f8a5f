/*
 * Wraps an AuthenticatingAuthority value as an AnyURI.
 */
package com.jaltatia.security.iam.saml;

/**
 * The SAML AuthenticatingAuthority Class
 *
 */
public class AuthenticatingAuthority extends AnyURI {

	/**
	 * The name argument is unused; the element name is fixed.
	 */
	public AuthenticatingAuthority(String name, String value)
			throws InvalidContentException {
		super("AuthenticatingAuthority", value);
	}

}
