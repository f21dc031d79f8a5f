package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for the client's answer to a digest challenge; it stays
 * <code>null</code> when the client sent none.
 */
public class DigestResponseCallback implements Callback
{
	private DigestResponse m_DigestResponse = null;
	
	public DigestResponse getDigestResponse()
	{
		return m_DigestResponse;
	}
	
	public void setDigestResponse(final DigestResponse digestResponse)
	{
		m_DigestResponse = digestResponse;
	}
}
