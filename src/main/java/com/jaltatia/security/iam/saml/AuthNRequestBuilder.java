/*
 * Factory returning a fresh AuthNRequestImpl through the AuthNRequest interface.
 */
package com.jaltatia.security.iam.saml;

public class AuthNRequestBuilder {
	public static AuthNRequest buildAuthNRequest() {
		return new AuthNRequestImpl();
	}
}
