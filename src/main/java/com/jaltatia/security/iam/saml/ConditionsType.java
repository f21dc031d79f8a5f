/*
 * Parses a SAML Conditions element from DOM into two validity bounds and three insertion-ordered
 * sets of child conditions. parseElement first walks the element's attributes and turns NotBefore
 * and NotOnOrAfter into XMLGregorianCalendar values. It then walks the direct children and wraps
 * each recognised element from the SAML 2.0 assertion namespace in its own object. Getters expose
 * the live sets, and setters replace them outright.
 */
package com.jaltatia.security.iam.saml;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ConditionsType
{
	private String elementName = null;
	
	/**
	 * LinkedHashSet keeps the children in the order they appear in the element.
	 */
	private Set<Condition> conditionSet = new LinkedHashSet<Condition>();
	private Set<AudienceRestriction> audienceRestrictionSet = new LinkedHashSet<AudienceRestriction>();
	private Set<OneTimeUse> oneTimeUseSet = new LinkedHashSet<OneTimeUse>();
	
	/**
	 * Each bound stays null when its attribute is absent from the parsed element.
	 */
	private XMLGregorianCalendar notBefore = null;
	private XMLGregorianCalendar notOnOrAfter = null;
	
	public ConditionsType(String name)
	{
		this.elementName = name;
	}

	void parseElement(	Element input) throws DOMException, DatatypeConfigurationException
	{
        String localName = null;
        String namespace = null;
        
        NamedNodeMap attrMap = input.getAttributes();
        Node attrNode = null;
        if (attrMap != null) 
        {
            for (int attrNum=0; attrNum<attrMap.getLength(); attrNum++)
            {
            	attrNode = attrMap.item(attrNum);
                namespace = attrNode.getNamespaceURI();
                localName = attrNode.getLocalName();

                // Attributes are matched by local name only, so a prefixed attribute with the same
                // local name also sets these fields, and a later match overwrites an earlier one.
                if (localName.equals("NotBefore")) 
                {	
                    // A value that is not a valid lexical dateTime makes newXMLGregorianCalendar
                    // throw IllegalArgumentException, which propagates out of parseElement.
                    notBefore = DatatypeFactory.newInstance().newXMLGregorianCalendar(attrNode.getNodeValue()); 

                }
                else if (localName.equals("NotOnOrAfter")) 
                {
                    notOnOrAfter = DatatypeFactory.newInstance().newXMLGregorianCalendar(attrNode.getNodeValue()); 
                }
            }
        }
        
        // getChildNodes returns direct children only, so deeper descendants are not visited by
        // this loop.
        NodeList childNodes = input.getChildNodes();
        if (childNodes != null)
        {
            Node childNode = null;
            for(int nodeNum=0; nodeNum<childNodes.getLength(); nodeNum++)
            {                    	
                childNode = childNodes.item(nodeNum);
                localName = childNode.getLocalName();
                namespace = childNode.getNamespaceURI();
                // Text, comment and whitespace nodes fail this check and are skipped; elements
                // with other names or namespaces are ignored without error.
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    // For example, two AudienceRestriction children and one OneTimeUse child give
                    // set sizes 0, 2 and 1, provided the two wrappers are not equal.
                    if (localName.equals("Condition") && namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))
                    {
                    	conditionSet.add(new Condition((Element)childNode));
                    }
                    else if (localName.equals("AudienceRestriction") && namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))
                    {
                    	audienceRestrictionSet.add(new AudienceRestriction((Element)childNode));
                    }
                    else if (localName.equals("OneTimeUse") && namespace.equals("urn:oasis:names:tc:SAML:2.0:assertion"))
                    {
                    	oneTimeUseSet.add(new OneTimeUse((Element)childNode));
                    }
                }
            }
        }
	}

	public Set<AudienceRestriction> getAudienceRestrictionSet() {
		return audienceRestrictionSet;
	}

	public void setAudienceRestrictionSet(Set<AudienceRestriction> audienceRestrictionSet) {
		this.audienceRestrictionSet = audienceRestrictionSet;
	}

	public Set<Condition> getConditionSet() {
		return conditionSet;
	}

	public void setConditionSet(Set<Condition> conditionSet) {
		this.conditionSet = conditionSet;
	}

	public XMLGregorianCalendar getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(XMLGregorianCalendar notBefore) {
		this.notBefore = notBefore;
	}

	public XMLGregorianCalendar getNotOnOrAfter() {
		return notOnOrAfter;
	}

	public void setNotOnOrAfter(XMLGregorianCalendar notOnOrAfter) {
		this.notOnOrAfter = notOnOrAfter;
	}

	public Set<OneTimeUse> getOneTimeUseSet() {
		return oneTimeUseSet;
	}

	public void setOneTimeUseSet(Set<OneTimeUse> oneTimeUseSet) {
		this.oneTimeUseSet = oneTimeUseSet;
	}

	public String getElementName() {
		return elementName;
	}

    
}
