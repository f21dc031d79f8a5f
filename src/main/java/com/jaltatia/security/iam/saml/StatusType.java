package com.jaltatia.security.iam.saml;

import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines the abstract StatusType object used in the SAML protocol assertions.
 *
 */
public abstract class StatusType {
private String			elementName   = null;
	
	/**
	 * Defaults to a Responder code, so a Status element without a StatusCode child never reads as
	 * success.
	 */
	private StatusCode		mStatusCode = new StatusCode(StatusCodeType.RESPONDER_CODE);
	/**
	 * The set keeps insertion order, so messages stay in document order and a message whose text
	 * repeats an earlier one is stored once.
	 */
	private Set<String>		mStatusMsgSet = new LinkedHashSet<String>();
	
	/**
	 * Creates a StatusType element with the given name.
	 * 
	 * @param name Element name
	 */
	public StatusType(String name)  {
		elementName = name;
	}
	
	/**
	 * Parses an element.
	 * 
	 * @param input Element to be parsed.
	 */
	void parseElement(Element input) {
		NodeList childNodes = input.getChildNodes();
		String localName = null;
		String namespace = null;
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					localName = childNode.getLocalName();
					namespace = childNode.getNamespaceURI();
					if (localName.equals("StatusCode") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:protocol"))) {
						// A later StatusCode child replaces an earlier one, so only the last is
						// kept.
						mStatusCode = new StatusCode((Element) childNode);
					}
					else if (localName.equals("StatusMessage") && (namespace.equals("urn:oasis:names:tc:SAML:2.0:protocol"))) {
						// getTextContent also includes the text of any nested elements.
						mStatusMsgSet.add(childNode.getTextContent());
					}
				}
			}
		}
	}
	
	/**
	 * @return the mStatusCode
	 */
	public StatusCode getStatusCode() {
		return mStatusCode;
	}

	/**
	 * @param statusCode the mStatusCode to set
	 */
	public void setStatusCode(StatusCode statusCode) {
		mStatusCode = statusCode;
	}

	/**
	 * @return the mStatusMsgSet
	 */
	public Set<String> getStatusMsgSet() {
		return mStatusMsgSet;
	}

	/**
	 * @param statusMsgSet the mStatusMsgSet to set
	 */
	public void setStatusMsgSet(Set<String> statusMsgSet) {
		mStatusMsgSet = statusMsgSet;
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
}
