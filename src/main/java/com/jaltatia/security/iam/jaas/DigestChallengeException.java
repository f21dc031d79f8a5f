package com.jaltatia.security.iam.jaas;

import javax.security.auth.login.LoginException;

/**
 * Thrown by a login module to hand a digest challenge back to the caller of the login,
 * which sends it to the client.
 */
public class DigestChallengeException extends LoginException
{
	private final DigestChallenge m_DigestChallenge;
	
	public DigestChallengeException(final DigestChallenge digestChallenge)
	{
		super(digestChallenge.toString());
		m_DigestChallenge = digestChallenge;
	}
	
	public DigestChallenge getDigestChallenge()
	{
		return m_DigestChallenge;
	}
}
