package com.jaltatia.security.iam.saml;

import com.jaltatia.security.iam.xml.GenericXMLObject;

/**
 * A SAML 2.0 protocol request (RequestAbstractType): an XML object with an Issuer.
 */
public interface Request extends GenericXMLObject
{
	public Issuer getIssuer();

	public void setIssuer(Issuer newIssuer);
}
