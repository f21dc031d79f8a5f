package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Defines the abstract Statement object.
 */
public abstract class StatementAbstractType {
	private String		elementName = null;
	
	/**
	 * Creates a StatementAbstractType with the given element name.
	 */
	public StatementAbstractType(String name)  {
		// The element name is fixed at construction and can only be read back through
		// getElementName; there is no setter.
		elementName = name;
	}

	/**
	 * Parses the given element.
	 * @param input Element to be parsed.
	 */
	void parseElement(Element input) throws DOMException, DatatypeConfigurationException {
		
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
}
