/*
 * Reads the NameQualifier and SPNameQualifier attributes off a DOM element in its constructor and
 * keeps them as plain strings, with getters and setters.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IDNameQualifiers 
{

    /**
     * Both stay null when the element lacks the matching attribute.
     */
    private String nameQualifier;
    private String spNameQualifier;
    
    
    
	public static final String NAME_QUALIFIER_LOCAL_NAME	 = "NameQualifier";
	public static final String SP_NAME_QUALIFIER_LOCAL_NAME = "SPNameQualifier";
    
	
	/**
	 * Attributes are read once here, so later changes to the element are not reflected in this
	 * object.
	 */
	public IDNameQualifiers(Element input)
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
                // Only unqualified attributes are considered; an attribute that carries a
                // namespace is skipped, and this includes xmlns declarations in a namespace-aware
                // DOM.
                if (namespace == null)
                {
                    localName = attrNode.getLocalName();

                    // A match assigns the attribute's value directly, and an unmatched unqualified
                    // attribute is passed over without error.
                    if (localName.equals(NAME_QUALIFIER_LOCAL_NAME)) 
                    {
                    	nameQualifier = attrNode.getNodeValue();
                    }
                    else if (localName.equals(SP_NAME_QUALIFIER_LOCAL_NAME)) 
                    {
                    	spNameQualifier = attrNode.getNodeValue();
                    }                
                }
            }
        }
		
	}

	public String getNameQualifier() {
		return nameQualifier;
	}

	public void setNameQualifier(String nameQualifier) {
		this.nameQualifier = nameQualifier;
	}

	public String getSpNameQualifier() {
		return spNameQualifier;
	}

	public void setSpNameQualifier(String spNameQualifier) {
		this.spNameQualifier = spNameQualifier;
	}
}
