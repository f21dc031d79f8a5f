/*
 * Wraps an Audience element's text as an AnyURI named Audience.
 */
package com.jaltatia.security.iam.saml;

public class Audience extends AnyURI {

	public Audience(String value) {
		super("Audience", value);

	}

}
