package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * The SAML Audience Restriction Class
 *
 */
public class AudienceRestriction extends AudienceRestrictionType {

	/** The SAML element name for the AudienceRestriction object. */
	private static final String ELEMENT_NAME = "AudienceRestriction";

	/**
	 * Audience children are read from the element during construction.
	 */
	public AudienceRestriction(Element input) {
		super(ELEMENT_NAME);
		super.parseElement(input);
	}

	/**
	 * Starts with an empty audience set, for building a restriction in code rather than from XML.
	 */
	public AudienceRestriction() {
		super(ELEMENT_NAME);
	}

}
