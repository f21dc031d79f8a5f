package com.jaltatia.security.iam.ws;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents the SOAP Body element as described in the
 * SOAP 1.1 and 1.2 specifications.
 * This class is not designed to hold multiple contents within it, however 
 * it all supports multiple body contents through embedding of elements within
 * the elements, for example setting a body with a node whose children are 
 * Apple and Banana wil result in the following WSDL
 * 
 *   <S:Envelope xmlns:S="http://schemas.xmlsoap.org/soap/envelope/">
 *      <S:Body>
 *    	   <S:Apple>whitebeauty</S:Apple>
 *    	    <S:Banana>ripe</S:Banana>
 *      </S:Body>
 *  </S:Envelope>
 *  
 * <br><br><i> <b>NB:</b> Due to limitations in the current implementation, this version
 * of the class will only correctly render SOAP 1.1 and 1.2 version attributes 
 * in the Body. Parsing is not implemented.</i>
 */
public class SOAPBody implements GenericXMLObject
{
	private static final String LOCAL_NAME = "Body";
	
	private Element bodyContent = null;
	
	/**
	 * Defaults to 1.2. SOAPEnvelope sets it to the envelope's version when it makes the body and on
	 * each setVersion.
	 */
	private SOAPConstants.SOAP_VERSION version = SOAPConstants.SOAP_VERSION.VERSION_1_2;
	
	/** Set the version of the WSDL being used. Note : This method
	 *  is usually called automatically when the version of the SOAPEnvelope
	 *  is set. 
	 */
	public void setVersion(SOAPConstants.SOAP_VERSION ver)
	{
		// A null version is ignored, so getElement never calls equals on null.
		if (ver != null)
			version = ver;
	}
	
	/** Get the version of the SOAP element
	 */
	public SOAPConstants.SOAP_VERSION getVersion()
	{
		return version;
	}

	/** Set the contents of the element
	 * @param elem The element to place inside the SOAPBody
	 */
	public void setContentElement(Element elem)
	{
		bodyContent = elem;
	}
	
	/** Get the Element contained in the SOAP Body
	 */
	public Element getContentElement()
	{
		return bodyContent;
	}
	
	/** Get the body of the SOAP element as an element
	 */
	@Override
	public Element getElement(Document doc) 
	{
		// Any version other than 1.1, including 1.2, uses this namespace.
		String nsURL = "http://www.w3.org/2003/05/soap-envelope";
		
		if (version.equals(SOAPConstants.SOAP_VERSION.VERSION_1_1))
			nsURL = "http://schemas.xmlsoap.org/soap/envelope/";
		
		// The "soap" prefix is fixed here. The xmlns:soap declaration is added only by
		// SOAPEnvelope, so a body rendered on its own carries no such declaration.
		Element result = doc.createElementNS(nsURL, "soap:" + LOCAL_NAME);
		
		if (bodyContent != null)
		{
			// The content element must come from doc, or appendChild throws WRONG_DOCUMENT_ERR.
			// Appending also moves the node, because a DOM node has only one parent.
			result.appendChild(bodyContent);
		}
		
		
		return result;
		
	}

	@Override
	public void parseElement(Element input) throws DOMException,
			DatatypeConfigurationException 
	{	
		// TODO: Implement parse element
	}

	@Override
	public void parseDocument(Document in) 
	{
		// TODO: Implement parse document
		
	}

	@Override
	public void parseXML(String in) 
	{
		// TODO: Implement parse XML
		
	}

}
