package com.jaltatia.security.iam.saml;

/**
 * The SAML Artifact Resolve Request Interface.
 *
 */
public interface ArtifactResolve extends Request {

    /**
	 * The name of the "Artifact" XML element contained in a SAML
	 * ArtifactResolve request.
	 */
	static final String ARTIFACT_LOCAL_NAME = "Artifact";

	/**
	 * Returns the value of the "Artifact" SAML attribute.
	 * 
	 * @return - a String containing the value for the "Artifact" SAML
	 *         attribute.
	 */
	public String getArtifact();

}
