package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * 
 * This class contains a SubjectConfirmation object, which specifies the data the relying party uses to confirm 
 * the subject of the statement.
 *
 */
public class SubjectConfirmation extends SubjectConfirmationType {
	private static final String	ELEMENT_NAME = "SubjectConfirmation";
	
	/**
	 * Constructor that creates a SubjectConfirmation object from the given element.
	 * 
	 * @param input XML Element
	 * @throws DatatypeConfigurationException 
	 */
	public SubjectConfirmation(Element input) throws DOMException, DatatypeConfigurationException  {
		super(ELEMENT_NAME);
		super.parseElement(input);
	}
}
