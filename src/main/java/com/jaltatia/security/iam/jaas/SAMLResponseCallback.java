package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

/**
 * SAMLResponseCallback is a Callback implementation
 * which provides a SAML assertionResponse attribute. 
 */
public class SAMLResponseCallback implements Callback
{
	private String assertionResponse = null;

	/**
	 * Get assertion from this callback.
	 * @return the assertion response
	 */
	public String getAssertionResponse() {
		return assertionResponse;
	}

	/**
	 * Set assertion in this callback.
	 * @param assertion the assertion
	 */
	public void setAssertion(String assertion) {
		this.assertionResponse = assertion;
	}

}
