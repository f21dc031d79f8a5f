package com.jaltatia.security.iam.saml;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class contains a SubjectConfirmation object, which specifies the data the relying party uses to confirm 
 * the subject of the statement.
 *
 */
public abstract class SubjectConfirmationType implements GenericXMLObject {
	private String				elementName = null;
	/**
	 * The SAML 2.0 assertion namespace, the same URI that the child checks in parseElement compare
	 * against.
	 */
	private static final String	mNameSpace = "urn:oasis:names:tc:SAML:2.0:assertion";
	private BaseID				mBaseID = null;
	private NameID				mNameID = null;
	private SubjConfirmData		mSubjConfirmData = null;
	private AnyURI				mMethod = null;
	
	/**
	 * 
	 * Constructor that takes the specified string name to create a SubjectConfirmationType object.
	 * 
	 * @param name name of the SubjectConfirmationType
	 */
	public SubjectConfirmationType(String name)  {
		// Only the element name is set; the method and child fields stay null until parseElement
		// or the setters fill them.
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
	public void parseDocument(Document in){
	}

	/**
	 * Parses a SubjectConfirmationType element.
	 * 
	 * @param input Element to be parsed.
	 */
	@Override
	public void parseElement(Element input) throws DOMException, DatatypeConfigurationException {
		// Reads the Method attribute, then the BaseID, NameID and SubjectConfirmationData
		// children. Other children are ignored, and a repeated child replaces the earlier one.
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				localName = attrNode.getLocalName();
				if (localName.equals("Method")) {
					// The AnyURI wrapper is given the attribute's local name, Method, as its name.
					mMethod = new AnyURI(attrNode.getLocalName(), attrNode.getNodeValue());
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
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					// All three child types are matched against the assertion namespace.
					if (localName.equals("BaseID") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						mBaseID = new BaseID((Element) childNode);
					}
					else if (localName.equals("NameID") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						mNameID = new NameID((Element) childNode);
					}
					else if (localName.equals("SubjectConfirmationData") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						// Only one SubjectConfirmationData is kept per confirmation. Its date
						// parsing can raise DatatypeConfigurationException or
						// IllegalArgumentException.
						mSubjConfirmData = new SubjConfirmData((Element) childNode);
					}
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
	 * @return the mBaseID
	 */
	public BaseID getBaseID() {
		return mBaseID;
	}

	/**
	 * @param baseID the mBaseID field to set
	 */
	public void setBaseID(BaseID baseID) {
		mBaseID = baseID;
	}

	/**
	 * @return the mMethod
	 */
	public AnyURI getMethod() {
		return mMethod;
	}

	/**
	 * @param method the mMethod to set
	 */
	public void setMethod(AnyURI method) {
		mMethod = method;
	}

	/**
	 * @return the mNameID
	 */
	public NameID getNameID() {
		return mNameID;
	}

	/**
	 * @param nameID the mNameID to set
	 */
	public void setNameID(NameID nameID) {
		mNameID = nameID;
	}

	/**
	 * @return the mSubjConfirmData
	 */
	public SubjConfirmData getSubjConfirmData() {
		return mSubjConfirmData;
	}

	/**
	 * @param subjConfirmData the mSubjConfirmData to set
	 */
	public void setSubjConfirmData(SubjConfirmData subjConfirmData) {
		mSubjConfirmData = subjConfirmData;
	}

	/**
	 * @return namespace
	 */
	public static String getNameSpace() {
		// Static, so the assertion namespace can be read without an instance.
		return mNameSpace;
	}

	/**
	 * @return elementName
	 */
	public String getElementName() {
		return elementName;
	}

}
