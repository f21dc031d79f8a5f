package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * This class contains the SubjectLocality object, which specifies the DNS domain name and IP 
 * address for the system entity that was the actual subject of the statement.
 *
 */
public class SubjectLocality extends SubjectLocalityType {
	private static final String	ELEMENT_NAME = "SubjectLocality"; 
	
	/**
	 * Creates a SubjectLocality object with the given element.
	 * 
	 * @param input SubjectLocality element
	 */
	public SubjectLocality(Element input)  {
		super(ELEMENT_NAME);
		// Reads only the Address and DNSName attributes; either stays null when absent.
		super.parseElement(input);
	}
}
