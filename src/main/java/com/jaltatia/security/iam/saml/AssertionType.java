/*
 * Parses a SAML assertion-style element into plain fields. It reads the ID, Version and
 * IssueInstant attributes when they carry no namespace. It then walks the direct element children
 * in the SAML 2.0 assertion namespace, building an Issuer, Subject, Conditions and any number of
 * AuthnStatements. A subclass passes its element name to the constructor and then calls
 * parseElement. The getters and setters share the same fields, so a second parse overwrites single
 * values and appends to the statement set.
 */
package com.jaltatia.security.iam.saml;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SAML Assertion abstract Class
 *
 */
public abstract class AssertionType {

	/** The name of the element. */
	private String elementName = null;

	/** The "Issuer" XML element contained in the SAML Assertion */
	private Issuer mIssuer = null;
	/** The "Subject" XML element contained in the SAML Assertion */
	private Subject mSubject = null;
	/**
	 * The "Conditions" XML element contained in the SAML Assertion
	 */
	private Conditions mConditions = null;
	/** The Set of "AuthnStatement" XML element contained in the SAML Assertion */
	private Set<AuthnStatement> mAuthnStmtSet = new LinkedHashSet<AuthnStatement>();
	/** The "Version" XML attribute contained in the SAML Assertion */
	private String mVersion = null;
	/** The "ID" XML attribute contained in the SAML Assertion */
	private String mID = null;
	/** The "IssueInstant" XML attribute contained in the SAML Assertion */
	private XMLGregorianCalendar mIssueInstant = null;

	/**
	 * The name is only recorded for getElementName and is never compared with the element that
	 * gets parsed.
	 */
	public AssertionType(String name) {
		this.elementName = name;
	}

	/**
	 * Attributes are read before children. The input must come from a namespace-aware DOM, since
	 * attribute local names are dereferenced without a null check.
	 */
	void parseElement(Element input) throws DOMException,
			DatatypeConfigurationException {
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				namespace = attrNode.getNamespaceURI();
				// Attributes that carry a namespace URI are skipped, so only unqualified ID,
				// Version and IssueInstant are kept.
				if (null == namespace) {
					localName = attrNode.getLocalName();
					if (localName.equals("ID")) {
						mID = attrNode.getNodeValue();
					} else if (localName.equals("Version")) {
						mVersion = attrNode.getNodeValue();
					} else if (localName.equals("IssueInstant")) {
						// The value is parsed as lexical xsd:dateTime; for example,
						// 2004-12-05T09:22:05Z gives a calendar with timezone offset 0, and a
						// malformed value throws IllegalArgumentException.
						mIssueInstant = DatatypeFactory.newInstance()
								.newXMLGregorianCalendar(
										attrNode.getNodeValue());
					}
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
				// The node type is tested before equals because text and comment children have a
				// null local name.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					if (localName.equals("Issuer")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						mIssuer = new Issuer((Element) childNode);
					} else if (localName.equals("Subject")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						mSubject = new Subject((Element) childNode);
					} else if (localName.equals("Conditions")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						mConditions = new Conditions((Element) childNode);
					} else if (localName.equals("AuthnStatement")
							&& namespace
									.equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
						// Statements accumulate in document order, while a repeated Issuer,
						// Subject or Conditions child replaces the earlier one.
						mAuthnStmtSet.add(new AuthnStatement((Element) childNode));
					}
				}
			}
		}
	}

	public XMLGregorianCalendar getIssueInstant() {
		return mIssueInstant;
	}

	public void setIssueInstant(XMLGregorianCalendar issueInstant) {
		this.mIssueInstant = issueInstant;
	}

	/**
	 * Returns the live set, so callers that modify it change this object.
	 */
	public Set<AuthnStatement> getAuthnStmtSet() {
		return mAuthnStmtSet;
	}

	public void setAuthnStmtSet(Set<AuthnStatement> authnStmtSet) {
		this.mAuthnStmtSet = authnStmtSet;
	}

	public Conditions getConditions() {
		return mConditions;
	}

	public void setConditions(Conditions conditions) {
		this.mConditions = conditions;
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		this.mID = id;
	}

	public Issuer getIssuer() {
		return mIssuer;
	}

	public void setIssuer(Issuer issuer) {
		this.mIssuer = issuer;
	}

	public Subject getSubject() {
		return mSubject;
	}

	public void setSubject(Subject subject) {
		this.mSubject = subject;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	public String getElementName() {
		return elementName;
	}

}
