/*
 * Parses an authentication-context element and keeps only its AuthnContextClassRef child from the
 * SAML 2.0 assertion namespace, wrapped as a URI value. All other children are ignored. The name
 * given to the constructor is stored only for getElementName.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SAML AuthenticationContext abstract Class
 *
 */
public abstract class AuthnContextType {
	/** The name of the element. */
	private String elementName = null;
	/** The "AuthnContextClassRef" XML element contained in the SAML Assertion */
	private AuthnContextClassRef mAuthnCtxtClassRef = null;

	public AuthnContextType(String name) {
		this.elementName = name;
	}

	void parseElement(Element input) {
		String localName = null;
		String namespace = null;
		NodeList childNodes = input.getChildNodes();
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				localName = childNode.getLocalName();
				namespace = childNode.getNamespaceURI();
				// The node type is checked before equals because non-element children have a null
				// local name. With several matching children, the last one wins.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					if (localName.equals("AuthnContextClassRef")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						mAuthnCtxtClassRef = new AuthnContextClassRef(
								childNode.getTextContent());
					}
				}
			}
		}
	}

	public String getElementName() {
		return elementName;
	}

	public AuthnContextClassRef getAuthnCtxtClassRef() {
		return mAuthnCtxtClassRef;
	}

	public void setAuthnCtxtClassRef(AuthnContextClassRef authnCtxtClassRef) {
		this.mAuthnCtxtClassRef = authnCtxtClassRef;
	}
}
