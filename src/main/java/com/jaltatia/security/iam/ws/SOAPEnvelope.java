package com.jaltatia.security.iam.ws;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents the SOAP Envelope as described
 *  in the SOAP 1.1 and 1.2 specifications. 
 * 
 *  <br><br><i> <b>NB:</b> Due to limitations in the current implementation, this version
 * of the class will only correctly render SOAP 1.1 and 1.2 version attributes 
 * in the envelope although it supports creating whatever is passed in.
 */
public class SOAPEnvelope implements GenericXMLObject
{
	private static final String LOCAL_NAME = "Envelope";
	
	/**
	 * Defaults to 1.1. The body takes this value when it is made and follows it on each setVersion.
	 */
	private SOAPConstants.SOAP_VERSION version = SOAPConstants.SOAP_VERSION.VERSION_1_1;
	
	private SOAPBody bodyElement = new SOAPBody();
	{
		bodyElement.setVersion(version);
	}
	
	private SOAPHeader headerElement = null;
	
	/** Set the version of the WSDL being used. This will force a 
	 * re-set if either the header or body has previously been set
	 */
	public void setVersion(SOAPConstants.SOAP_VERSION ver)
	{
		// A null version leaves the envelope, the body and the header unchanged.
		if (ver != null)
		{
			version = ver;
			bodyElement.setVersion(ver);
			if (headerElement != null)
				headerElement.setVersion(ver);
		}
	}
	
	/** Get the version of the SOAP element
	 */
	public SOAPConstants.SOAP_VERSION getVersion()
	{
		return version;
	}
	
	/** Get the Header of the SOAP envelope, if one is not
	 * set then one will automatically be created and returned
	 * for you
	 * @return The header created from this enveloped
	 */
	public SOAPHeader getHeader()
	{
		// The header is created on first request and takes the envelope's current version. Later
		// setVersion calls reach it because headerElement is then non-null.
		if (headerElement == null)
		{
			headerElement = new SOAPHeader();
			headerElement.setVersion(version);
		}
		
		return headerElement;
	}
	
	/** Get the body of the SOAP envelope
	 */
	public SOAPBody getBody()
	{
		return bodyElement;
	}

	/**
	 * Get the SOAP Envelope as a SOAP element
	 */
	@Override
	public Element getElement(Document doc) 
	{
		String nsURL = "http://www.w3.org/2003/05/soap-envelope";
		
		if (version.equals(SOAPConstants.SOAP_VERSION.VERSION_1_1))
			nsURL = "http://schemas.xmlsoap.org/soap/envelope/";
		
		// The header and body use the same nsURL, so they share the prefix declared on this
		// element.
		Element result = doc.createElementNS(nsURL, "soap:" + LOCAL_NAME);
		
		// The header is left out when it was never requested, or when it has no elements and its
		// getElement returns null.
		if (headerElement != null)
		{
			Element header = headerElement.getElement(doc);
			
			if (header != null)
				result.appendChild(header);	
		}
		
		// The body is always emitted, even when it has no content.
		result.appendChild(bodyElement.getElement(doc));
		
		// declare the soap prefix on the envelope
		result.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soap", nsURL);
				
		return result;
		
	}

	@Override
	public void parseElement(Element input) throws DOMException,
			DatatypeConfigurationException 
	{
		// TODO Implement parseElement
		
	}

	@Override
	public void parseDocument(Document in) 
	{
		// TODO Implement parseDocument
		
	}

	@Override
	public void parseXML(String in) 
	{
		// TODO Implement parseXML
		
	}

}
