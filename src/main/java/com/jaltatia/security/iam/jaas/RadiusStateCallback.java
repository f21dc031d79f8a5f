package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

/**
 * A callback that can be used to provide RADIUS <i>state</i> attribute from any external source.
 * This may be especially needed for Radius challenge/response authentication where Radius server
 * needs client to return the <i>state</i> attribute back.
 * <p>This callback is either read-only to provide state to some party, or read-write to
 * receive state from some party.
 */
public class RadiusStateCallback implements Callback
{
	/**
	 * The RADIUS state to be returned this time.
	 */
	private byte[] m_State;
	
	/**
	 * Read-only or read-write.
	 */
	private final boolean m_ReadOnly;
	
	public RadiusStateCallback(final byte[] a_State)
	{
		m_State = a_State;
		
		m_ReadOnly = true;
	}
	
	public RadiusStateCallback()
	{
		m_ReadOnly = false;
	}
	
	public byte[] getState()
	{
		return m_State;
	}
	
	/**
	 * Sets RADIUS state.
	 * @throws UnsupportedOperationException if this callback is in read-only mode
	 *     (in such mode RADIUS state can be set in constructor only).
	 */
	public void setState(final byte[] a_State)
	{
		if (m_ReadOnly)
			throw new UnsupportedOperationException("Callback is in read-only mode.");
		m_State = a_State;
	}
	
	/**
	 * @return <code>true</code> if this callback is in read-only mode, 
	 *     false if it is in read-write mode. 
	 */
	public boolean isReadOnly()
	{
		return m_ReadOnly;
	}
}
