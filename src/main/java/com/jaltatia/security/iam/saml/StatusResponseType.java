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
 * Defines the StatusResponseType object.
 *
 */
public abstract class StatusResponseType {
	private String				elementName       = null;
	private Issuer				mIssuer           = null;
	private Status              mStatus           = null;
	private String				mID               = null;
	private NCName              inResponseTo      = null;
	private String				mVersion          = null;
	private XMLGregorianCalendar mIssueInstant    = null;
	private Destination         mDestination      = null;
	private Consent             mConsent          = null;

	/**
	 * Creates a StatusResponseType element with the given name.
	 * 
	 * @param name Element name
	 */
	public StatusResponseType(String name) {
		// Only the element name is set; all other fields stay null until parseElement or the
		// setters fill them.
		elementName = name;
	}
	
	/**
	 * Parses an element.
	 * 
	 * @param input Element to be parsed.
	 */
	void parseElement(Element input) throws DOMException, DatatypeConfigurationException {
		// Reads the protocol attributes by local name, then the Issuer and Status children.
		// Attributes and children it does not recognize are ignored, and a repeated child replaces
		// the earlier one.
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				localName = attrNode.getLocalName();
				if (localName.equals("ID")) {
					mID = attrNode.getNodeValue();
				}
				else if (localName.equals("InResponseTo")) {
					// The NCName is built with the attribute's local name, so its name is always
					// InResponseTo.
					inResponseTo = new NCName(localName, attrNode.getNodeValue());
				}
				else if (localName.equals("Version")) {
					mVersion = attrNode.getNodeValue();
				}
				else if (localName.equals("IssueInstant")) {
					// A new DatatypeFactory is created on each call. An IssueInstant that is not a
					// lexical xsd:dateTime makes newXMLGregorianCalendar throw
					// IllegalArgumentException.
					mIssueInstant = DatatypeFactory.newInstance().newXMLGregorianCalendar(attrNode.getNodeValue());
				}
				else if (localName.equals("Destination")) {
					mDestination = new Destination(attrNode.getNodeValue());
				}
				else if (attrNode.getLocalName().equals("Consent")) {
					mConsent = new Consent(attrNode.getNodeValue());
				}
			}
		}
		NodeList childNodes = input.getChildNodes();
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				// Only element nodes are examined, so whitespace text and comments between
				// children are skipped before their local name is read.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					localName = childNode.getLocalName();
					namespace = childNode.getNamespaceURI();
					// Issuer is in the assertion namespace while Status is in the protocol
					// namespace, so each is matched against its own URI.
					if (localName.equals("Issuer") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						mIssuer = new Issuer((Element) childNode);
					}
					else if (localName.equals("Status") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:protocol"))) {
						// mStatus stays null when the response has no Status child.
						mStatus = new Status((Element) childNode);
					}
				}
			}
		}
	}
	
	/**
	 * @return the inResponseTo
	 */
	public NCName getInResponseTo() {
		return inResponseTo;
	}
	/**
	 * @param inResponseTo the inResponseTo to set
	 */
	public void setInResponseTo(NCName inResponseTo) {
		this.inResponseTo = inResponseTo;
	}
	/**
	 * @return the mConsent
	 */
	public Consent getConsent() {
		return mConsent;
	}
	/**
	 * @param consent the mConsent to set
	 */
	public void setConsent(Consent consent) {
		mConsent = consent;
	}
	/**
	 * @return the mDestination
	 */
	public Destination getDestination() {
		return mDestination;
	}
	/**
	 * @param destination the mDestination to set
	 */
	public void setDestination(Destination destination) {
		mDestination = destination;
	}
	/**
	 * @return the mID
	 */
	public String getID() {
		return mID;
	}
	/**
	 * @param id the mID to set
	 */
	public void setID(String id) {
		mID = id;
	}
	/**
	 * @return the mIssueInstant
	 */
	public XMLGregorianCalendar getIssueInstant() {
		return mIssueInstant;
	}
	/**
	 * @param issueInstant the mIssueInstant to set
	 */
	public void setIssueInstant(XMLGregorianCalendar issueInstant) {
		mIssueInstant = issueInstant;
	}
	/**
	 * @return the mIssuer
	 */
	public Issuer getIssuer() {
		return mIssuer;
	}
	/**
	 * @param issuer the mIssuer to set
	 */
	public void setIssuer(Issuer issuer) {
		mIssuer = issuer;
	}
	/**
	 * @return the mStatus
	 */
	public Status getStatus() {
		return mStatus;
	}
	/**
	 * @param status the mStatus to set
	 */
	public void setStatus(Status status) {
		mStatus = status;
	}
	/**
	 * @return the mVersion
	 */
	public String getVersion() {
		return mVersion;
	}
	/**
	 * @param version the mVersion to set
	 */
	public void setVersion(String version) {
		mVersion = version;
	}
	
	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
}
