package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class contains a Subject object, which describes the entity that is the subject of a statement and optionally 
 * one or more confirmation methods that the issuer used to allow the relying party to confirm the association of the 
 * subject with the statement.
 *
 */
public class Subject extends SubjectType {
	private static final String	ELEMENT_NAME = "Subject";
	
	/**
	 * Creates a Subject object with the given element type.
	 */
	public Subject(Element input) throws DOMException, DatatypeConfigurationException  {
		super(ELEMENT_NAME);
		super.parseElement(input);
	}
}
