package com.jaltatia.security.iam.jaas;

/**
 * Represents 'qop' parameter of WWW-Authenticate and Authorization headers.
 */
public final class Qop extends DigestParameter
{
	/**
	 * Static instance with only 'auth' allowed.
	 */
	public final static Qop AUTH = new Qop("auth");
	
	/**
	 * Static instance with only 'auth-int' allowed.
	 */
	public final static Qop AUTH_INT = new Qop("auth-int");
	
	/**
	 * Static instance with both 'auth' and 'auth-int' allowed.
	 */
	public final static Qop AUTH_AND_AUTH_INT = new Qop("auth, auth-int");
	
	private final boolean m_Authint;
	
	public Qop(final String qop)
	{
		super(qop);
		if ("auth-int".equalsIgnoreCase(qop))
			m_Authint = true;
		else
			m_Authint = false;
	}
	
	/**
	 * @return <code>true</code> if <i>auth-int</i> style authentication is used, <code>false</code>
	 * otherwise.
	 */
	public boolean isAuthInt()
	{
		return m_Authint;
	}
}
