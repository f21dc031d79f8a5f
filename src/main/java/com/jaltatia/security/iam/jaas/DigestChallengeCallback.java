package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler whether digest authentication is required.
 */
public class DigestChallengeCallback implements Callback
{
	private boolean m_Required = false;
	
	public boolean isRequired()
	{
		return m_Required;
	}
	
	public void setRequired(final boolean required)
	{
		m_Required = required;
	}
}
