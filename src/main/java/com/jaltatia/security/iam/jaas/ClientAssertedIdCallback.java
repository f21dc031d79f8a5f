/*
 * A Callback that holds an asserted ID string, which is set at construction or through the setter
 * and read with getAssertedId.
 */
package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

public class ClientAssertedIdCallback implements Callback {

	private String m_AssertedId;

	public ClientAssertedIdCallback(String a_AssertedId) {
		this.m_AssertedId = a_AssertedId;
	}

	public String getAssertedId() {
		return m_AssertedId;
	}

	public void setAssertedId(String a_AssertedId) {
		this.m_AssertedId = a_AssertedId;
	}
}
