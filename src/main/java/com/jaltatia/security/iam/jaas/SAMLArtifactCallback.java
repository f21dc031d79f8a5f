package com.jaltatia.security.iam.jaas;

import javax.security.auth.callback.Callback;

/**
 * SAMLArtifactCallback is a Callback implementation
 * which provides an artifact attribute. 
 */
public class SAMLArtifactCallback implements Callback
{
	private String artifact = null;

	/**
	 * Get artifact from this callback.
	 * @return artifact
	 */
	public String getArtifact() {
		return artifact;
	}

	/**
	 * Set artifact in this callback.
	 * @param artifact the artifact
	 */
	public void setArtifact(String artifact) {
		this.artifact = artifact;
	}

}
