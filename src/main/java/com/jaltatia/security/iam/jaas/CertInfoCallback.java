/*
 * Carries a client certificate chain and a remote IP address, set by a callback handler and read
 * back through the getters.
 */
package com.jaltatia.security.iam.jaas;

import java.security.cert.Certificate;

import javax.security.auth.callback.Callback;

public class CertInfoCallback implements Callback {

	private Certificate[] clientCert = null;
	/**
	 * This starts as an empty string, so an unset IP reads as "" and not null.
	 */
	private String remoteIPAddr = "";
	
	public void setClientCertificate(Certificate[] cert) {
		clientCert = cert;
	}
	
	public Certificate[] getClientCertificate() {
		return clientCert;
	}
	
	public void setRemoteIP(String remoteIP) {
		remoteIPAddr = remoteIP;
	}
	
	public String getRemoteIP() {
		return remoteIPAddr;
	}
}
