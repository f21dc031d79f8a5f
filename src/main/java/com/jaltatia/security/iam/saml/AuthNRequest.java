/*
 * Declares the attributes and child elements of a SAML authentication request as get/set pairs, on
 * top of the Issuer that Request adds to a generic XML object.
 */
package com.jaltatia.security.iam.saml;

/**
 * The SAML Authentication Request (samlp:AuthnRequest) Interface.
 */
public interface AuthNRequest extends Request
{
	/**
	 * ForceAuthn and IsPassive are read as primitives, so an implementation must report an unset
	 * attribute as true or false.
	 */
	public boolean isForceAuthn();

	public void setForceAuthn(boolean newForceAuthn);

	public boolean isPassive();

	public void setIsPassive(boolean newIsPassive);

	public String getProtocolBinding();

	public void setProtocolBinding(String newProtocolBinding);

	/**
	 * The two service indexes are plain ints, so how an absent index is told apart is left to the
	 * implementation.
	 */
	public int getAssertionConsumerServiceIndex();

	public void setAssertionConsumerServiceIndex(int newAssertionConsumerServiceIndex);

	public String getAssertionConsumerServiceURL();

	public void setAssertionConsumerServiceURL(String newAssertionConsumerServiceURL);

	public int getAttributeConsumingServiceIndex();

	public void setAttributeConsumingServiceIndex(int newAttributeConsumingServiceIndex);

	public String getProviderName();

	public void setProviderName(String newProviderName);

	public Subject getSubject();

	public void setSubject(Subject newSubject);

	public NameIDPolicy getNameIDPolicy();

	public void setNameIDPolicy(NameIDPolicy newNameIDPolicy);

	public Conditions getConditions();

	public void setConditions(Conditions newConditions);

	public RequestedAuthnContext getRequestedAuthnContext();

	public void setRequestedAuthnContext(RequestedAuthnContext newRequestedAuthnContext);

	public Scoping getScoping();

	public void setScoping(Scoping newScoping);
}
