package com.jaltatia.security.iam.saml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The SAML Response (samlp:Response) Class.
 */
public class SAMLResponse extends ResponseType
{
	/** The SAML element name for the Response object. */
	private static final String ELEMENT_NAME = "Response";

	/**
	 * Parses the given samlp:Response element.
	 */
	public SAMLResponse(Element input) throws DOMException, DatatypeConfigurationException
	{
		super(ELEMENT_NAME);
		super.parseElement(input);
	}
}
