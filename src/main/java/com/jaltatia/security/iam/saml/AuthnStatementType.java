/*
 * Adds an authentication statement's data to the statement base. parseElement first lets the
 * superclass read the element, then reads the AuthnInstant, SessionIndex and SessionNotOnOrAfter
 * attributes. It then reads the SubjectLocality and AuthnContext children in the SAML 2.0
 * assertion namespace, each handed to its own class's constructor, which parses it in turn. Fields
 * stay null when the matching attribute or child is absent.
 */
package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SAML AuthenticationStatement abstract Class
 *
 */
public abstract class AuthnStatementType extends StatementAbstractType {

	/** The "SubjectLocality" XML element contained in the SAML Assertion */
	private SubjectLocality mSubjLocality = null;
	/** The "AuthnContext" XML element contained in the SAML Assertion */
	private AuthnContext mAuthNCtxt = null;
	/** The "SessionIndex" XML attribute contained in the SAML Assertion */
	private String mSessionIndex = null;
	/** The "AuthnInstant" XML attribute contained in the SAML Assertion */
	private XMLGregorianCalendar mAuthnInstant = null;
	/** The "SessionNotOnOrAfter" XML attribute contained in the SAML Assertion */
	private XMLGregorianCalendar mSessionNotOnOrAfter = null;

	public AuthnStatementType(String name) {
		super(name);
	}

	/**
	 * Unlike AssertionType, attributes are matched by local name alone and their namespace is not
	 * checked, so a namespaced attribute with one of these local names is also read.
	 */
	@Override
	void parseElement(Element input) throws DOMException,
			DatatypeConfigurationException {
		// Superclass parsing runs first; if it throws, none of this class's fields are set.
		super.parseElement(input);
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				namespace = attrNode.getNamespaceURI();
				localName = attrNode.getLocalName();
				if (localName.equals("AuthnInstant")) {
					// Lexical xsd:dateTime; for example, 2004-12-05T09:22:05Z yields a calendar
					// with timezone offset 0, and a malformed value throws
					// IllegalArgumentException, which ends the parse.
					mAuthnInstant = DatatypeFactory.newInstance()
							.newXMLGregorianCalendar(attrNode.getNodeValue());
				}

				else if (localName.equals("SessionIndex")) {
					mSessionIndex = attrNode.getNodeValue();
				}

				else if (localName.equals("SessionNotOnOrAfter")) {
					// Uses the same conversion as AuthnInstant, with a new DatatypeFactory
					// obtained for each such attribute.
					mSessionNotOnOrAfter = DatatypeFactory.newInstance()
							.newXMLGregorianCalendar(attrNode.getNodeValue());
				}
			}
		}

		NodeList childNodes = input.getChildNodes();
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				localName = childNode.getLocalName();
				namespace = childNode.getNamespaceURI();
				// Only element nodes are matched, so whitespace text between children is skipped,
				// and a repeated SubjectLocality or AuthnContext overwrites the earlier one.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					if (localName.equals("SubjectLocality")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						mSubjLocality = new SubjectLocality((Element) childNode);
					} else if (localName.equals("AuthnContext")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						mAuthNCtxt = new AuthnContext((Element) childNode);
					}
				}
			}
		}
	}

	public AuthnContext getAuthNCtxt() {
		return mAuthNCtxt;
	}

	public void setAuthNCtxt(AuthnContext authNCtxt) {
		this.mAuthNCtxt = authNCtxt;
	}

	public XMLGregorianCalendar getAuthnInstant() {
		return mAuthnInstant;
	}

	public void setAuthnInstant(XMLGregorianCalendar authnInstant) {
		this.mAuthnInstant = authnInstant;
	}

	public String getSessionIndex() {
		return mSessionIndex;
	}

	public void setSessionIndex(String sessionIndex) {
		this.mSessionIndex = sessionIndex;
	}

	public XMLGregorianCalendar getSessionNotOnOrAfter() {
		return mSessionNotOnOrAfter;
	}

	public void setSessionNotOnOrAfter(
			XMLGregorianCalendar sessionNotOnOrAfter) {
		this.mSessionNotOnOrAfter = sessionNotOnOrAfter;
	}

	public SubjectLocality getSubjLocality() {
		return mSubjLocality;
	}

	public void setSubjLocality(SubjectLocality subjLocality) {
		this.mSubjLocality = subjLocality;
	}

}
