package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class specifies the DNS domain name and IP address for the system entity that was the actual 
 * subject of the statement.
 *
 */
public abstract class SubjectLocalityType {
	private String			elementName = null;
	private String			mAddress = null;
	private String			mDNSname = null;
	
	/**
	 * Creates a SubjectLocalityType object with the given name.
	 * 
	 * @param name Element name
	 */
	public SubjectLocalityType(String name)  {
		elementName = name;
	}
	
	/**
	 * Reads Address and DNSName by local name. Other attributes and all child nodes are ignored,
	 * and absent attributes leave their fields null.
	 */
	void parseElement(Element input) {
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				localName = attrNode.getLocalName();
				if (localName.equals("Address")) {
					// The raw string is stored; no IP address format is checked.
					mAddress = attrNode.getNodeValue();
				}
				else if (localName.equals("DNSName")) {
					// The attribute name is DNSName, while the field and its accessors use
					// DNSname.
					mDNSname = attrNode.getNodeValue();
				}
			}
		}
	}

	/**
	 * @return the mAddress
	 */
	public String getAddress() {
		return mAddress;
	}

	/**
	 * @param address the mAddress to set
	 */
	public void setAddress(String address) {
		mAddress = address;
	}

	/**
	 * @return the mDNSname
	 */
	public String getDNSname() {
		return mDNSname;
	}

	/**
	 * @param dnsName the mDNSname to set
	 */
	public void setDNSname(String dnsName) {
		mDNSname = dnsName;
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
}
