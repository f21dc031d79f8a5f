package com.jaltatia.security.iam.xml;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The interface which all XML classes should implement.
 *  It will not always be possible to implement this interface
 *  neally if the DTD defines multiple instances of the same
 *  element. For example; in SAMLv1.1 MajorVersion, MinorVersion,
 *  IssueInstant and Advice can only ever occur once whereas 
 *  AuthorityBinding and Audience may be repeated. Both these elements
 *  can be wrapped in the same class however in the former case the 
 *  class will only ever return and set the one instance whereas in the 
 *  latter case the class will return an array of objects and the setElement
 *  method will add an instance to the new list.
 *  
 *  In either case the class must always implement it's methods such that 
 *  a empty element will be returned from the parseElement, parseDocument
 *  and parseXML methods if nothing is set on the object. The getElement
 *  method on the other hand will not need to be creative in this way, if
 *  there are no contents of the object it is perfectly possible to return null
 */
public interface GenericXMLObject 
{
	/** Create an Element representing the contents of this object
	 * <br><br>
	 * <b>It is up to the caller to remove or keep the element as part of a 
	 * document, just because this method has created one does not necessarily
	 * mean the document will accept it. If the document accepts the element,
	 * or if a parent element accepts it, then they will take a reference 
	 * to it and will clean it up when the top most parent is garbage-collected.</b>
	 * <br><br>
	 *  Please note: Some classes that implement this method manually may return a valid 
	 *  element, however if the internal data is empty (and therefore getElement() would be
	 *  an empty element with namespace etc...) it is believed that we would be better off 
	 *  returning NULL and allowing the caller to ignore tags that are not required.
	 */
	Element getElement(Document doc);
	
	/** Get the contents of the object from an element
	 */
	void parseElement(Element input) throws DOMException, DatatypeConfigurationException;
	
	/** Get the contents of the object by getting the root element from
	 *  the document and processing that appropriately
	 */
	void parseDocument(Document in);
	
	/** Parse the contents of this string as XML and then check the appropriate
	 *  objects within that. 
	 */
	void parseXML(String in);
	
}
