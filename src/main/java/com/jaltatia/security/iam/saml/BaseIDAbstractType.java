package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * The SAML BaseID abstract Class
 *
 */
public abstract class BaseIDAbstractType {
	/**
	 * The attributes indicate the security or administrative domain that
	 * qualifies the identifier for the subject.
	 */
	IDNameQualifiers attributes = null;

	/**
	 * The name of the element.
	 */
	private String elementName = null;

	public BaseIDAbstractType(String name) {
		this.elementName = name;
	}

	public IDNameQualifiers getAttributes() {
		return attributes;
	}

	public void setAttributes(IDNameQualifiers attributes) {
		this.attributes = attributes;
	}

	/**
	 * Replaces any earlier qualifiers with new ones built from this element. The field is
	 * package-visible, so same-package code can read it without the getter.
	 */
	void parseElement(Element input) {
		this.attributes = new IDNameQualifiers(input);

	}

	public String getElementName() {
		return elementName;
	}

}
