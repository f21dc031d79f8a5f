package com.jaltatia.security.iam.ws;

import com.jaltatia.security.iam.xml.GenericXMLObject;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents the SOAP Header element as described
 * in the SOAP 1.1 and 1.2 specifications. It allows several
 * elements to be set on the header but does not support Mustunderstand
 * attributes at this stage. 
 * 
 *  <br><br><i> <b>NB:</b> Due to limitations in the current implementation, this version
 * of the class will only correctly render SOAP 1.1 and 1.2 version attributes 
 * in the envelope. Parsing is not implemented.
 */
public class SOAPHeader implements GenericXMLObject 
{
	private static final String LOCAL_NAME = "Header";

	private LinkedList<Element> contents = new LinkedList<Element>();
	
	/**
	 * Defaults to 1.2. SOAPEnvelope.getHeader replaces this with the envelope's version.
	 */
	private SOAPConstants.SOAP_VERSION version = SOAPConstants.SOAP_VERSION.VERSION_1_2;
	
	/** Set the version of this SOAP element. The call to
	 * getElement(Document) requires the version to be known
	 * to choose the SOAP name space.
	 * @param ver The version of the SOAP being worked with
	 */
	public void setVersion(SOAPConstants.SOAP_VERSION ver)
	{
		// Unlike SOAPBody, null is stored here. A null version makes getElement throw
		// NullPointerException once elements have been added.
		version = ver;
	}
	
	/** Get the version of the SOAP element
	 */
	public SOAPConstants.SOAP_VERSION getVersion()
	{
		return version;
	}
	
	/** Add an element to the SOAPHeader, each element
	 * set will appear in the header in the order which
	 * they were set (first on ... first off)
	 * @param elem The element to add
	 */
	public synchronized void addElement(Element elem)
	{
		// This method shares the instance lock with getElement, so an add cannot interleave with
		// the iteration there.
		contents.add(elem);
	}

	@Override
	public synchronized Element getElement(Document doc) 
	{
		// An empty header returns null, so SOAPEnvelope leaves out the Header element entirely.
		if (contents.isEmpty())
			return null;
		
		String nsURL = "http://www.w3.org/2003/05/soap-envelope";
		
		if (version.equals(SOAPConstants.SOAP_VERSION.VERSION_1_1))
			nsURL = "http://schemas.xmlsoap.org/soap/envelope/";
		
		Element result = doc.createElementNS(nsURL, "soap:" + LOCAL_NAME);
		
		Iterator<Element> iter = contents.iterator();
		
		while (iter.hasNext())
		{
			// Elements are appended in insertion order. Each one must belong to doc and is moved
			// into result.
			result.appendChild(iter.next());
		}
			
		
		return result;
		
	}

	@Override
	public void parseElement(Element input) throws DOMException,
			DatatypeConfigurationException 
	{
		// TODO Implement parse element
		
	}

	@Override
	public void parseDocument(Document in) 
	{
		// TODO Implement parse document
		
	}

	@Override
	public void parseXML(String in) 
	{
		// TODO Implement parse XML
		
	}

	

}
