/*
 * Extends status-response parsing by collecting each Assertion child from the SAML assertion
 * namespace into an insertion-ordered set, after the superclass has parsed the same element.
 */
package com.jaltatia.security.iam.saml;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ResponseType extends StatusResponseType
{
	private static String elementName = null;
	/**
	 * Only parseElement adds to this set, and setAssertionSet swaps in the set that later parsing
	 * adds into.
	 */
	private Set<Assertion> mAssertionSet = new LinkedHashSet<Assertion>();
	
	public ResponseType(String name)
	{
		super(name);
		
	}
	
	public Set<Assertion> getAssertionSet() 
	{
		return mAssertionSet;
	}

	public void setAssertionSet(Set<Assertion> assertionSet) {
		mAssertionSet = assertionSet;
	}

 		
	void parseElement(	Element input) throws DOMException, DatatypeConfigurationException
	{
		// Superclass parsing runs first, so an exception it throws stops parsing before any
		// assertion is collected.
		super.parseElement(input);
        String localName = null;
        String namespace = null;
        
        NodeList childNodes = input.getChildNodes();
        if (childNodes != null)
        {
            Node childNode = null;                
            for(int nodeNum=0; nodeNum<childNodes.getLength(); nodeNum++)
            {                    	
                childNode = childNodes.item(nodeNum);
                // The name checks come after this test, so text nodes with null local names never
                // reach equals.
                if (childNode.getNodeType() == Node.ELEMENT_NODE)                            
                {	
	                localName = childNode.getLocalName();
	                namespace = childNode.getNamespaceURI();
                
                    // Only direct children are searched, so an Assertion nested deeper is not
                    // collected.
                    if (localName.equals("Assertion") && namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))
                    {
                    	this.mAssertionSet.add(new Assertion((Element)childNode));
                    }
                }
            }
        }              		
	}
}
