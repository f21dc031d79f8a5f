/*
 * Holds the header fields shared by SAML protocol requests and writes them onto a request element
 * that a subclass supplies. populateElement appends the Issuer and Extensions children, then sets
 * ID, Version, IssueInstant and the optional Destination and Consent attributes. ID and
 * IssueInstant are generated when first needed and then kept, so repeated calls produce the same
 * values.
 */
package com.jaltatia.security.iam.saml;

import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class RequestImpl implements Request
{
	private Issuer issuer;
	private boolean signRequest = false;
	private Extensions extensions = null;
	private String ID = null;
	private String version = "2.0";
	private Calendar issueInstant = null;
	private String destination = null;
	private String consent = null;
	

	public Issuer getIssuer()
	{
		// Creates an empty Issuer on demand, so calling this getter before populateElement makes
		// the issuer non-null and causes it to be written.
		if (issuer == null)
				issuer = new Issuer();
		
		return issuer;
	}

	public void setIssuer(Issuer newIssuer)
	{
		issuer = newIssuer;
	}

	public Extensions getExtensions()
	{
		return extensions;
	}

	public void setExtensions(Extensions newExtensions)
	{
		extensions = newExtensions;
	}
	
    public String getVersion() 
    {
        return version;
    }
    
    public String getID()
    {
        if (ID == null)
        {
            // Generated once and cached, so getID and populateElement agree on the same value.
            ID =  SAMLTools.generateID();            
        }
        
        return ID;
    }

    public void setID(String newID) 
    {
        ID = newID;
    }
    
    /** 
	 * Sets the version.
	 */
	public void setVersion(String newVersion) {
		version = newVersion;		
	}
	
	public Calendar getIssueInstant()
	{
		return issueInstant;
	}

	public String getDestination()
	{
		return destination;
	}


	public void setDestination(String newDestination)
	{
		destination = newDestination;
	}

	public String getConsent()
	{
		return consent;
	}

	public void setConsent(String newConsent)
	{
		consent = newConsent;
	}

	public boolean isSignaturePresent()
	{
		return false;
	}

	public boolean isSignatureOK() {
		return true;
	}
	
	public void signRequest(boolean val)
	{
		signRequest = val;
	}

	
    public Element populateElement(Document doc, Element parent)
    {       
        // Reads the field rather than calling getIssuer, so an issuer that was never requested or
        // set is left out instead of written empty.
        if (issuer != null)
        {
        	parent.appendChild(this.getIssuer().getElement(doc));
        }
        
        if (extensions != null)
        {
        	parent.appendChild(extensions.getElement(doc));
        }

    	if (ID == null)
        {
            ID = SAMLTools.generateID();
        }

        parent.setAttribute("ID", ID);
        // Registers ID as an ID-type attribute so that Document.getElementById can locate this
        // element.
        parent.setIdAttribute("ID",true);
        parent.setAttribute("Version", version);

        if (issueInstant == null)
        {
        	// Defaults to the current time on first population, and with no setter it cannot be
        	// supplied in advance.
        	issueInstant = Calendar.getInstance();
        }
        
        parent.setAttribute("IssueInstant", SAMLTools.formatDate(issueInstant));
                    
        if (destination != null)
        {
        	parent.setAttribute("Destination", destination);
        }
        

        if (consent != null)
        {
            parent.setAttribute("Consent", consent);
        }
    
        return parent;
    }

    abstract public Element getElement(Document doc);
    
    abstract public void parseElement(	Element in);

	abstract public void parseDocument(	Document in);

	abstract public void parseXML(	String in);

}
