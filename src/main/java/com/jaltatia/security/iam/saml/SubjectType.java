package com.jaltatia.security.iam.saml;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines the SubjectType object that is the base element for Subject elements.
 *
 */
public abstract class SubjectType {
	private String				elementName = null;
	private BaseID				mBaseID = null;
	private NameID				mNameID = null;
	/**
	 * The set keeps insertion order, so confirmations stay in the order they appear in the
	 * document.
	 */
	private Set<SubjectConfirmation> mSubjConfirmationSet = new LinkedHashSet<SubjectConfirmation>();
	
	/**
	 * Creates Subject object with the given element name.
	 * 
	 * @param name Element name
	 */
	public SubjectType(String name)  {
		elementName = name;
	}
	
	/**
	 * Parse a SubjectType element.
	 */
	void parseElement(Element input) throws DOMException, DatatypeConfigurationException {
		// Reads BaseID, NameID and all SubjectConfirmation children from the assertion namespace.
		// A later BaseID or NameID replaces an earlier one, while every confirmation is added.
		String localName = null;
		String namespace = null;
		NodeList childNodes = input.getChildNodes();
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				localName = childNode.getLocalName();
				namespace = childNode.getNamespaceURI();
				// Only element nodes are matched, so text and comment nodes between children are
				// skipped.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					if (localName.equals("BaseID") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						mBaseID = new BaseID((Element) childNode);
					}
					else if (localName.equals("NameID") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						mNameID = new NameID((Element) childNode);
					}
					else if (localName.equals("SubjectConfirmation") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))) {
						// Each confirmation is parsed as it is added, so one with a malformed date
						// aborts the whole Subject parse.
						mSubjConfirmationSet.add(new SubjectConfirmation((Element) childNode));
					}
				}
			}
		}
	}

	/**
	 * @return the mBaseID
	 */
	public BaseID getBaseID() {
		return mBaseID;
	}

	/**
	 * @param baseID the mBaseID to set
	 */
	public void setBaseID(BaseID baseID) {
		mBaseID = baseID;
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
	 * @return the mSubjConfirmationSet
	 */
	public Set<SubjectConfirmation> getSubjConfirmationSet() {
		return mSubjConfirmationSet;
	}

	/**
	 * @param subjConfirmationSet the mSubjConfirmationSet to set
	 */
	public void setSubjConfirmationSet(Set<SubjectConfirmation> subjConfirmationSet) {
		mSubjConfirmationSet = subjConfirmationSet;
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
}
