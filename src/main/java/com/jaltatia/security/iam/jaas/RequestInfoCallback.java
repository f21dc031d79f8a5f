package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

/**
 * A callback which holds information corresponding to a client request.
 */
public class RequestInfoCallback implements Callback {

	/**
	 * A lock to prevent concurrent access to the {@link #m_RequestInfo} from several parties.
	 */
	private final Object m_Lock = new Object();
	
	/**
	 * Holds the information related to the client request.
	 * 
	 */
	private RequestInfo m_RequestInfo = null;
	
	/**
	 * Getter method
	 * @return the RequestInfo object
	 */
	public RequestInfo getRequestInfo() {
		synchronized (m_Lock) {
			return m_RequestInfo;
		}
	}
	
	/**
	 * Setter method
	 * @param a_requestInfo the RequestInfo object to be set
	 */
	public void setRequestInfo(final RequestInfo a_requestInfo) {
		synchronized (m_Lock) {
			this.m_RequestInfo = a_requestInfo;
		}
	}
	
}
