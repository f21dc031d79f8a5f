package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * The SAML BaseID Class.
 *
 */
public class BaseID extends BaseIDAbstractType {

	/** The SAML element name for the BaseID object. */
	private static final String ELEMENT_NAME = "BaseID";

	/**
	 * The name qualifier attributes are read from the element during construction.
	 */
	public BaseID(Element input) {
		super(ELEMENT_NAME);
		super.parseElement(input);
	}
}
