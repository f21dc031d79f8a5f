/*
 * Holds the parameters of a client's Authorization header, checking at construction that the five
 * the login module cannot do without are present, and renders them back as a header-style string
 * for logging. The string is built once and cached, which holds because every parameter field is
 * final.
 */
package com.jaltatia.security.iam.jaas;

import java.security.InvalidAlgorithmParameterException;

/**
 * The client's answer to a digest challenge, the parameters of an Authorization header.
 */
public class DigestResponse
{
	private final Response m_Response;
	private final Username m_Username;
	private final Realm m_Realm;
	private final Nonce m_Nonce;
	private final NonceCount m_NonceCount;
	private final CNonce m_CNonce;
	private final Qop m_Qop;
	private final Opaque m_Opaque;
	private final Method m_Method;
	private final DigestUri m_URI;
	private final Algorithm m_Algorithm;
	
	/**
	 * Cache filled on the first call to getDigestString.
	 */
	private String m_DigestString = null;
	
	public DigestResponse(final Response response, final Username username, final Realm realm,
			final Nonce nonce, final NonceCount nonceCount, final CNonce cnonce, final Qop qop,
			final Opaque opaque, final Method method, final DigestUri uri, final Object entityBody,
			final Algorithm algorithm) throws InvalidAlgorithmParameterException
	{
		// Only these five must carry a value; nc, cnonce, qop, opaque, method and algorithm may be
		// null, so callers must check them.
		checkPresent(response, "response");
		checkPresent(username, "username");
		checkPresent(realm, "realm");
		checkPresent(nonce, "nonce");
		checkPresent(uri, "uri");
		m_Response = response;
		m_Username = username;
		m_Realm = realm;
		m_Nonce = nonce;
		m_NonceCount = nonceCount;
		m_CNonce = cnonce;
		m_Qop = qop;
		m_Opaque = opaque;
		m_Method = method;
		m_URI = uri;
		m_Algorithm = algorithm;
	}
	
	private static void checkPresent(final DigestParameter parameter, final String name)
			throws InvalidAlgorithmParameterException
	{
		// Fails both on a missing parameter and on one whose value is null.
		if (parameter == null || parameter.getValue() == null)
			throw new InvalidAlgorithmParameterException(name + " parameter cannot be null");
	}
	
	public Response getResponse() { return m_Response; }
	
	public Username getUsername() { return m_Username; }
	
	public Realm getRealm() { return m_Realm; }
	
	public Nonce getNonce() { return m_Nonce; }
	
	public NonceCount getNonceCount() { return m_NonceCount; }
	
	public CNonce getCNonce() { return m_CNonce; }
	
	public Qop getQop() { return m_Qop; }
	
	public Opaque getOpaque() { return m_Opaque; }
	
	public Method getMethod() { return m_Method; }
	
	public DigestUri getURI() { return m_URI; }
	
	public Algorithm getAlgorithm() { return m_Algorithm; }
	
	/**
	 * @return the parameters in the form of an Authorization header value, for the log.
	 */
	public String getDigestString()
	{
		if (m_DigestString == null)
		{
			StringBuilder sb = new StringBuilder("Digest");
			DigestParameter[] values = {m_Username, m_Realm, m_Nonce, m_URI, m_Response, m_Algorithm,
					m_CNonce, m_Opaque, m_Qop, m_NonceCount, m_Method};
			String[] names = {"username", "realm", "nonce", "uri", "response", "algorithm",
					"cnonce", "opaque", "qop", "nc", "method"};
			for (int i = 0; i < names.length; i++)
			{
				// Absent parameters are skipped; username is always present after construction, so
				// index 0 always opens the list with a space.
				if (values[i] != null && values[i].getValue() != null)
					sb.append(i == 0 ? " " : ", ").append(names[i]).append("=\"").append(values[i].getValue()).append('"');
			}
			m_DigestString = sb.toString();
		}
		return m_DigestString;
	}
	
	@Override
	public String toString()
	{
		return getDigestString();
	}
}
