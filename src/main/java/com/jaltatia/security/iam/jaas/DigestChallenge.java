/*
 * Holds the parameters a server sends in a digest challenge and renders them, through toString, as
 * the value of a WWW-Authenticate header; DigestChallengeException carries one back to the caller
 * of the login.
 */
package com.jaltatia.security.iam.jaas;

/**
 * A digest authentication challenge, the parameters of a WWW-Authenticate header.
 */
public class DigestChallenge
{
	private final Realm m_Realm;
	private final Qop m_Qop;
	private final Opaque m_Opaque;
	private final Nonce m_Nonce;
	private final Algorithm m_Algorithm;
	/**
	 * Boxed so it may be null; isStale reads null as false.
	 */
	private final Boolean m_Stale;
	
	public DigestChallenge(final Realm realm, final Qop qop, final Opaque opaque, final Nonce nonce,
			final Algorithm algorithm, final Boolean stale)
	{
		m_Realm = realm;
		m_Qop = qop;
		m_Opaque = opaque;
		m_Nonce = nonce;
		m_Algorithm = algorithm;
		m_Stale = stale;
	}
	
	public Realm getRealm()
	{
		return m_Realm;
	}
	
	public Qop getQop()
	{
		return m_Qop;
	}
	
	public Opaque getOpaque()
	{
		return m_Opaque;
	}
	
	public Nonce getNonce()
	{
		return m_Nonce;
	}
	
	public Algorithm getAlgorithm()
	{
		return m_Algorithm;
	}
	
	public boolean isStale()
	{
		return m_Stale != null && m_Stale.booleanValue();
	}
	
	/**
	 * @return the challenge in the form of a WWW-Authenticate header value.
	 */
	@Override
	public String toString()
	{
		// Calls getValue on realm, qop, nonce, opaque and algorithm, so each must be non-null;
		// algorithm stays unquoted and stale=true is added only when set.
		return "Digest realm=\"" + m_Realm.getValue() + "\", qop=\"" + m_Qop.getValue() + "\", nonce=\""
				+ m_Nonce.getValue() + "\", opaque=\"" + m_Opaque.getValue() + "\", algorithm="
				+ m_Algorithm.getValue() + (isStale() ? ", stale=true" : "");
	}
}
