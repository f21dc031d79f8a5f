/*
 * Holds the Format, SPNameQualifier and AllowCreate settings of a name identifier policy and
 * writes them out as a samlp:NameIDPolicy element. The three parse methods have empty bodies and
 * leave the fields unchanged.
 */
package com.jaltatia.security.iam.saml;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NameIDPolicy implements GenericXMLObject
{
	private String format;
	private String spNameQualifier;
	/**
	 * Defaults to false, so a policy that is never set is written with AllowCreate="false".
	 */
	private boolean allowCreate;
	
	private static final String LOCAL_NAME = "NameIDPolicy";

	
	public boolean isAllowCreate() {
		return allowCreate;
	}
	public void setAllowCreate(boolean allowCreate) {
		this.allowCreate = allowCreate;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getSpNameQualifier() {
		return spNameQualifier;
	}
	public void setSpNameQualifier(String spNameQualifier) {
		this.spNameQualifier = spNameQualifier;
	}

    public Element getElement(Document doc) 
    {

        Element result = doc.createElementNS("urn:oasis:names:tc:SAML:2.0:protocol", "samlp:" + LOCAL_NAME);
        
        // Null string fields are left out rather than written as empty attributes, whereas
        // AllowCreate is always written.
        if (format != null)
        {
            result.setAttribute("Format", format);
        }
        
        if (spNameQualifier != null)
        {
            result.setAttribute("SPNameQualifier", spNameQualifier);
        }
        
        // Boolean.toString gives lowercase "true" or "false", which matches the xsd:boolean
        // lexical form.
        result.setAttribute("AllowCreate", (new Boolean(allowCreate)).toString());

        return result;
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
