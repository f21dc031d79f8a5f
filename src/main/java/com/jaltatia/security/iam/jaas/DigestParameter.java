package com.jaltatia.security.iam.jaas;

/**
 * Base class of the parameters of WWW-Authenticate and Authorization digest headers.
 */
public class DigestParameter
{
	private final String m_Value;
	
	public DigestParameter(final String value)
	{
		m_Value = value;
	}
	
	/**
	 * @return the parameter's value as it appears in the header, <code>null</code> when absent.
	 */
	public String getValue()
	{
		return m_Value;
	}
	
	@Override
	public String toString()
	{
		return m_Value;
	}
}
