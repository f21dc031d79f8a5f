package com.jaltatia.security.iam.jaas;

import java.security.InvalidAlgorithmParameterException;

/**
 * Represents the request information (URI and method) of a client request.
 * An instance can be set in a RequestInfoCallback, which can be sent to a callback handler.
 */

public class RequestInfo {
	
	private Method m_Method;
	
	private DigestUri m_URI;
	
	private String m_RequestInfoString = null;
	
	
	
	public RequestInfo(final Method method, final DigestUri uri) throws InvalidAlgorithmParameterException {
												
		if (uri == null || uri.getValue() == null)
			throw new InvalidAlgorithmParameterException("uri parameter cannot be null");
				
		this.m_URI = uri;
		
		this.m_Method = method;
	}
	
	@Override
    public String toString()
    {
        return getRequestInfoString();
    }
	
	/**
	 * Returns the string representation of the form:
	 * <p><code><i>URI=</i>"<i>uri</i>",<i>Method</i><i>=</i>"<i>method_value</i>"</code>
	 * 
	 * @return
	 *     A {@link String} representation of this parameters objects. The value will never
	 *     be <code>null</code>.
	 */
	public String getRequestInfoString()
    {
        if (m_RequestInfoString == null)
        {
            m_RequestInfoString =
            		new StringBuilder().append("URI=\"")
            					  .append(m_URI.getValue()).append("\",")
                                  .append("Method=\"")
                                  .append(m_Method.getValue()).append("\"")
                                  .toString();
        }
        return m_RequestInfoString;
    }


	public Method getM_Method() {
		return m_Method;
	}


	public DigestUri getM_URI() {
		return m_URI;
	}

	
	
}
