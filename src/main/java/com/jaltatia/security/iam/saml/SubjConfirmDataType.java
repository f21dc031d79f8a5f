package com.jaltatia.security.iam.saml;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents the SubjConfirmDataType object in the SAML protocol.
 *
 */
public abstract class SubjConfirmDataType implements GenericXMLObject {
	private String				elementName = null;
	private static final String	mNameSpace = "urn:oasis:names:tc:SAML:2.0:assertion";
	private XMLGregorianCalendar				mNotBefore = null;
	private XMLGregorianCalendar				mNotOnOrAfter = null;
	private AnyURI				mRecipient = null;
	private NCName				mInResponseTo = null;
	private String				mAddress = null;

    /**
     * Creates a SubjConfirmDataType object with the given element name.
     *
     * @param name name of element
     */
    public SubjConfirmDataType(String name)  {
		// Only the element name is set; the confirmation fields stay null until parseElement or
		// the setters fill them.
		elementName = name;
	}
	 
	/* (non-Javadoc)
	 * @see com.jaltatia.security.iam.xml.GenericXMLObject#getElement(org.w3c.dom.Document)
	 */
	@Override
	public Element getElement(Document doc) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.security.iam.xml.GenericXMLObject#parseDocument(org.w3c.dom.Document)
	 */
	@Override
	public void parseDocument(Document in) {

	}

    /**
     * Parses the supplied Subject confirmation data element
     *
     * @param input The Subject confirmation data in XML element form
     * @throws DOMException
     * @throws DatatypeConfigurationException
     */
	@Override
	public void parseElement(Element input) throws DOMException, DatatypeConfigurationException {
		// Reads the confirmation attributes by local name and ignores child elements, so no
		// content inside SubjectConfirmationData is kept. Fields for absent attributes stay null.
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				localName = attrNode.getLocalName();
				if (localName.equals("NotBefore")) {
					// NotBefore and NotOnOrAfter must be lexical xsd:dateTime values. Otherwise
					// newXMLGregorianCalendar throws IllegalArgumentException, which is unchecked
					// and not in the throws clause.
					mNotBefore = DatatypeFactory.newInstance().newXMLGregorianCalendar(attrNode.getNodeValue());
				}
				else if (localName.equals("NotOnOrAfter")) {
					// The value is stored as parsed, including its timezone; it is not compared
					// with the current time here.
					mNotOnOrAfter = DatatypeFactory.newInstance().newXMLGregorianCalendar(attrNode.getNodeValue());
				}
				else if (localName.equals("Recipient")) {
					// The AnyURI and NCName wrappers receive the attribute's local name as their
					// name, for example Recipient.
					mRecipient = new AnyURI(attrNode.getLocalName(), attrNode.getNodeValue());
				}
				else if (localName.equals("InResponseTo")) {
					mInResponseTo = new NCName(attrNode.getLocalName(), attrNode.getNodeValue());
				}
				else if (localName.equals("Address")) {
					// The raw attribute string is kept; no address format is checked.
					mAddress = attrNode.getNodeValue();
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.security.iam.xml.GenericXMLObject#parseXML(java.lang.String)
	 */
	@Override
	public void parseXML(String in) {

	}

	/**
	 * @return String - the address in the subject confirmation data
	 */
	public String getMAddress() {
		return mAddress;
	}

	/**
	 * @param address the address to set
	 */
	public void setMAddress(String address) {
		mAddress = address;
	}

	/**
	 * @return NCName - the InResponseTo value in the confirmation data
	 */
	public NCName getMInResponseTo() {
		return mInResponseTo;
	}

	/**
	 * @param inResponseTo the InResponseTo value to set
	 */
	public void setMInResponseTo(NCName inResponseTo) {
		mInResponseTo = inResponseTo;
	}

	/**
	 * @return the mNotBefore
	 */
	public XMLGregorianCalendar getMNotBefore() {
		return mNotBefore;
	}

	/**
	 * @param notBefore the mNotBefore field to set
	 */
	public void setMNotBefore(XMLGregorianCalendar notBefore) {
		mNotBefore = notBefore;
	}

	/**
	 * @return the mNotOnOrAfter
	 */
	public XMLGregorianCalendar getMNotOnOrAfter() {
		return mNotOnOrAfter;
	}

	/**
	 * @param notOnOrAfter the mNotOnOrAfter value to set
	 */
	public void setMNotOnOrAfter(XMLGregorianCalendar notOnOrAfter) {
		mNotOnOrAfter = notOnOrAfter;
	}

	/**
	 * @return the mRecipient
	 */
	public AnyURI getMRecipient() {
		return mRecipient;
	}

	/**
	 * @param recipient the mRecipient value to set
	 */
	public void setMRecipient(AnyURI recipient) {
		mRecipient = recipient;
	}
}
