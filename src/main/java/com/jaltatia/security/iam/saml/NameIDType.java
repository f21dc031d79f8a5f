/*
 * Models a SAML assertion-namespace name identifier: the element's text plus the optional
 * NameQualifier, SPNameQualifier, Format and SPProvidedID attributes. parseElement fills the
 * fields from a DOM element and hands the two qualifier attributes to an IDNameQualifiers object.
 * getElement writes the same fields back as a saml-prefixed element named by the subclass. The two
 * qualifiers have no setters, so they reach getElement only through parsing or through direct
 * package access to idNameQlfrs.
 */
package com.jaltatia.security.iam.saml;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
	<xsd:complexType name="NameIDType">
		<xsd:simpleContent>
			<xsd:extension base="xsd:string">
				<xsd:attribute name="NameQualifier" type="xsd:string" use="optional"/>
				<xsd:attribute name="SPNameQualifier" type="xsd:string" use="optional"/>
				<xsd:attribute name="Format" type="xsd:anyURI" use="optional"/>
				<xsd:attribute name="SPProvidedID" type="xsd:string" use="optional"/>
			</xsd:extension>
		</xsd:simpleContent>
	</xsd:complexType>
 */

public abstract class NameIDType implements GenericXMLObject
{
	private String value;
	private String format;
	private String spProviderId;
	
	/**
	 * Null until parseElement runs, and in that case both qualifier getters return null.
	 */
	IDNameQualifiers idNameQlfrs = null;
	private String elementName = null;
	
	private static final String mNameSpace = "urn:oasis:names:tc:SAML:2.0:assertion";
	
	public static final String FORMAT_LOCAL_NAME   			 = "Format";
	public static final String SP_PROVIDER_ID_LOCAL_NAME 	 = "SPProvidedID";
	
	public NameIDType(String name)
	{
		this.elementName = name;
	}
	
	public String getAttribNameQlfr()
	{
		if (idNameQlfrs != null)
		{
			return (idNameQlfrs.getNameQualifier());
		}
		else
		{
			return (null);
		}
	}
	
	public String getAttribSPNameQlfr()
	{
		if (idNameQlfrs != null)
		{
			return (idNameQlfrs.getSpNameQualifier());
		}
		else
		{
			return (null);
		}
	}
	
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getSpProviderId() {
		return spProviderId;
	}
	public void setSpProviderId(String spProviderId) {
		this.spProviderId = spProviderId;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
    public Element getElement(Document doc) 
    {
        // A null value leaves the element with no text child.
        Element result = doc.createElementNS(mNameSpace, "saml:" + this.elementName);
        result.setTextContent(this.getValue());
        
        if (this.getAttribNameQlfr() != null)
        {
            // Attributes are set without a namespace, which matches how parseElement reads them
            // back by local name.
            result.setAttribute("NameQualifier", this.getAttribNameQlfr());
        }

        if (this.getAttribSPNameQlfr() != null)
        {
            result.setAttribute("SPNameQualifier", this.getAttribSPNameQlfr());
        }
        
        if (this.getFormat() != null)
        {
            result.setAttribute("Format", this.getFormat());
        }
        
        if (this.getSpProviderId() != null)
        {
            result.setAttribute(SP_PROVIDER_ID_LOCAL_NAME, this.getSpProviderId());
        }
        
        // Declare the saml prefix explicitly on the element.
        result.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:saml",mNameSpace);

        return result;
    }

	public void parseElement(	Element input)
	{
		// getTextContent concatenates all descendant text, so for this simple-content element it
		// is the identifier string, including any surrounding whitespace.
		this.value = input.getTextContent();
		
		// A fresh IDNameQualifiers is built on each call, so parsing again discards the qualifiers
		// of an earlier element.
		idNameQlfrs = new IDNameQualifiers(input);
		
        String localName = null;
        NamedNodeMap attrMap = input.getAttributes();
        Node attrNode = null;
        if (attrMap != null) 
        {
            for (int attrNum=0; attrNum<attrMap.getLength(); attrNum++)
            {
    	    	
    	    	attrNode = attrMap.item(attrNum);
                localName = attrNode.getLocalName();

                // Matched by local name regardless of namespace; when an attribute is absent, the
                // object keeps whatever format or SPProvidedID it already held.
                if (localName.equals(FORMAT_LOCAL_NAME)) 
                {
                	this.format = attrNode.getNodeValue();
                }
                else if (localName.equals("SPProvidedID")) 
                {
                	this.spProviderId = attrNode.getNodeValue();
                }
            }
        }
	}

	public void parseDocument(	Document in)
	{
	}
	public void parseXML(	String in)
	{
	}
}
