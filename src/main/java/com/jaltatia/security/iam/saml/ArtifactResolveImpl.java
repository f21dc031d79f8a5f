package com.jaltatia.security.iam.saml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

 /**
 * The SAML Artifact Resolve Class.
 *
 */
public class ArtifactResolveImpl extends RequestImpl implements
		ArtifactResolve {

	/** The "Artifact" XML element contained in the request */
	private String mArtifact = null;

	/**
	 * The name of the "ArtifactResolve" XML element.
	 */
	private static final String LOCAL_NAME = "ArtifactResolve";

	/**
	 * An Artifact Resolve Request accepts an Artifact.
	 * 
	 * @param artifact
	 *            - a String containing the value for the Artifact.
	 */
	public ArtifactResolveImpl(String artifact) {
		super();
		this.mArtifact = artifact;
	}

	/**
	 * @see {@link Request#getElement(Document)}
	 */
	@Override
	public Element getElement(Document doc) {
		// The element uses the SAML protocol namespace with the fixed "samlp" prefix. The matching
		// prefix declaration is added at the end of this method.
		Element result = doc.createElementNS(
				"urn:oasis:names:tc:SAML:2.0:protocol", "samlp:"
						+ LOCAL_NAME);

		// Base-class content is added first, so the Artifact child is appended after whatever
		// populateElement adds.
		result = super.populateElement(doc, result);

		// A null artifact produces no Artifact child at all, not an empty one.
		if (mArtifact != null) {
			Element artNode = doc.createElementNS(
					"urn:oasis:names:tc:SAML:2.0:protocol", "samlp:"
							+ ARTIFACT_LOCAL_NAME);
			artNode.setTextContent(mArtifact);
			result.appendChild(artNode);
		}
		// Declares the samlp prefix on this element, so it still serializes with its namespace
		// when moved into another document.
		result.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:samlp",
				"urn:oasis:names:tc:SAML:2.0:protocol");
		return result;
	}
	
	/**
	 * @see {@link Request#parseElement(Element)}
	 */
	@Override
	public void parseElement(Element in) {
		return;
	}

	/**
	 * @see {@link Request#parseDocument(Document)}
	 */
	@Override
	public void parseDocument(Document in) {
		return;
	}

	/**
	 * @see {@link Request#parseXML(String)}
	 */
	@Override
	public void parseXML(String in) {
		return;
	}

	/**
	 * @see {@link ArtifactResolve#getArtifact()}
	 */
	@Override
	public String getArtifact() {
		return mArtifact;
	}

	/**
	 * Sets the value of the "Artifact" SAML attribute.
	 * 
	 * @param artifact
	 *            - a String containing the value for the "Artifact" SAML
	 *            attribute.
	 */
	public void setArtifact(String artifact) {
		this.mArtifact = artifact;
	}

}
