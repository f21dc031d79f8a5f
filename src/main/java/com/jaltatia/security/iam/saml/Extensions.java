/*
 * Produces a samlp:Extensions element with no content in the SAML 2.0 protocol namespace; the
 * three parse methods take input but do nothing with it.
 */
package com.jaltatia.security.iam.saml;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Extensions implements GenericXMLObject
{
	/** This is the element's local name. */
	public static final String LOCAL_NAME = "Extensions";

	/**
	 * Creates an empty samlp:Extensions element.
	 */
	public Element getElement(	Document doc)
	{
		return doc.createElementNS( "urn:oasis:names:tc:SAML:2.0:protocol", "samlp:" + LOCAL_NAME);
	}

	public void parseElement(	Element in)
	{
	}

	public void parseDocument(	Document in)
	{
	}
	public void parseXML(	String in)	{
}
}
