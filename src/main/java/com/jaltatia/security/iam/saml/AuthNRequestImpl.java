package com.jaltatia.security.iam.saml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SAML Authentication Request Class.
 *
 */
public class AuthNRequestImpl extends RequestImpl implements AuthNRequest {

	/**
	 * The "Subject" XML element contained in the SAML Authentication Request
	 */
	private Subject samlSubject;
	/**
	 * The "NameIDPolicy" XML element contained in the SAML Authentication
	 * Request
	 */
	private NameIDPolicy nameIdPolicy;

	/**
	 * The "Conditions" XML element contained in the SAML Authentication Request
	 */
	private Conditions conditions;

	/**
	 * The "RequestedAuthnContext" XML element contained in the SAML
	 * Authentication Request
	 */
	private RequestedAuthnContext reqdAuthnCxt;

	/**
	 * The "Scoping" XML element contained in the SAML Authentication Request
	 */
	private Scoping scoping;

	/**
	 * The "ForceAuthn" XML attribute contained in the SAML Authentication
	 * Request
	 */
	private boolean forceAuthn;

	/**
	 * The "IsPassive" XML attribute contained in the SAML Authentication
	 * Request
	 */
	private boolean isPassive;

	/**
	 * The "ProtocolBinding" XML attribute contained in the SAML Authentication
	 * Request
	 */
	private String protocolBinding;

	/**
	 * The "AssertionConsumerServiceIndex" XML attribute contained in the SAML
	 * Authentication Request
	 */
	private int assertionCSIndex = -99;

	/**
	 * The "AssertionConsumerServiceURL" XML attribute contained in the SAML
	 * Authentication Request
	 */
	private String assertionCSURL;

	/**
	 * The "AttributeConsumingServiceIndex" XML attribute contained in the SAML
	 * Authentication Request
	 */
	private int attributeCSIndex = -99;

	/**
	 * The "ProviderName" XML attribute contained in the SAML Authentication
	 * Request
	 */
	private String providerName;

	/**
	 * The name of the "AuthnRequest" XML element contained in a SAML
	 * Authentication request.
	 */
	private static final String LOCAL_NAME = "AuthnRequest";

	/**
	 * @see {@link AuthNRequest#isForceAuthn}
	 */
	@Override
	public boolean isForceAuthn() {
		return forceAuthn;
	}

	/**
	 * @see {@link AuthNRequest#setForceAuthn}
	 */
	@Override
	public void setForceAuthn(boolean newForceAuthn) {
		this.forceAuthn = newForceAuthn;
	}

	/**
	 * @see {@link AuthNRequest#isPassive}
	 */
	@Override
	public boolean isPassive() {
		return isPassive;
	}

	/**
	 * @see {@link AuthNRequest#setIsPassive}
	 */
	@Override
	public void setIsPassive(boolean newIsPassive) {
		this.isPassive = newIsPassive;
	}

	/**
	 * @see {@link AuthNRequest#getProtocolBinding}
	 */
	@Override
	public String getProtocolBinding() {
		return protocolBinding;
	}

	/**
	 * @see {@link AuthNRequest#setProtocolBinding}
	 */
	@Override
	public void setProtocolBinding(String newProtocolBinding) {
		this.protocolBinding = newProtocolBinding;
	}

	/**
	 * @see {@link AuthNRequest#getAssertionConsumerServiceIndex}
	 */
	@Override
	public int getAssertionConsumerServiceIndex() {
		// Returns -99 while the index has not been set.
		return assertionCSIndex;
	}

	/**
	 * @see {@link AuthNRequest#setAssertionConsumerServiceIndex}
	 */
	@Override
	public void setAssertionConsumerServiceIndex(
			int newAssertionConsumerServiceIndex) {
		// The value -99 means unset, and getElement then leaves the attribute out. Every other
		// value, including 0 and other negatives, is written.
		this.assertionCSIndex = newAssertionConsumerServiceIndex;
	}

	/**
	 * @see {@link AuthNRequest#getAssertionConsumerServiceURL}
	 */
	@Override
	public String getAssertionConsumerServiceURL() {
		return assertionCSURL;
	}

	/**
	 * @see {@link AuthNRequest#setAssertionConsumerServiceURL}
	 */
	@Override
	public void setAssertionConsumerServiceURL(
			String newAssertionConsumerServiceURL) {
		this.assertionCSURL = newAssertionConsumerServiceURL;
	}

	/**
	 * @see {@link AuthNRequest#getAttributeConsumingServiceIndex}
	 */
	@Override
	public int getAttributeConsumingServiceIndex() {
		return attributeCSIndex;
	}

	/**
	 * @see {@link AuthNRequest#setAttributeConsumingServiceIndex}
	 */
	@Override
	public void setAttributeConsumingServiceIndex(
			int newAttributeConsumingServiceIndex) {
		// The same -99 rule as the assertion consumer service index applies here.
		this.attributeCSIndex = newAttributeConsumingServiceIndex;
	}

	/**
	 * @see {@link AuthNRequest#getProviderName}
	 */
	@Override
	public String getProviderName() {
		return providerName;
	}

	/**
	 * @see {@link AuthNRequest#setProviderName}
	 */
	@Override
	public void setProviderName(String newProviderName) {
		this.providerName = newProviderName;
	}

	/**
	 * @see {@link AuthNRequest#getSubject}
	 */
	@Override
	public Subject getSubject() {
		return samlSubject;
	}

	/**
	 * @see {@link AuthNRequest#setSubject}
	 */
	@Override
	public void setSubject(Subject newSubject) {
		this.samlSubject = newSubject;
	}

	/**
	 * @see {@link AuthNRequest#getNameIDPolicy}
	 */
	@Override
	public NameIDPolicy getNameIDPolicy() {
		// Creates the policy on first access so callers can configure it in place. After any call
		// to this getter, getElement always emits a NameIDPolicy child.
		if (nameIdPolicy == null) {
			nameIdPolicy = new NameIDPolicy();
		}
		return nameIdPolicy;
	}

	/**
	 * @see {@link AuthNRequest#setNameIDPolicy}
	 */
	@Override
	public void setNameIDPolicy(NameIDPolicy newNameIDPolicy) {
		// Passing null removes the NameIDPolicy from the output until the getter creates a new
		// one.
		this.nameIdPolicy = newNameIDPolicy;
	}

	/**
	 * @see {@link AuthNRequest#getConditions}
	 */
	@Override
	public Conditions getConditions() {
		return conditions;
	}

	/**
	 * @see {@link AuthNRequest#setConditions}
	 */
	@Override
	public void setConditions(Conditions newConditions) {
		this.conditions = newConditions;
	}

	/**
	 * @see {@link AuthNRequest#getRequestedAuthnContext}
	 */
	@Override
	public RequestedAuthnContext getRequestedAuthnContext() {
		return reqdAuthnCxt;
	}

	/**
	 * @see {@link AuthNRequest#setRequestedAuthnContext}
	 */
	@Override
	public void setRequestedAuthnContext(
			RequestedAuthnContext newRequestedAuthnContext) {
		this.reqdAuthnCxt = newRequestedAuthnContext;
	}

	/**
	 * @see {@link AuthNRequest#getScoping}
	 */
	@Override
	public Scoping getScoping() {
		return scoping;
	}

	/**
	 * @see {@link AuthNRequest#setScoping}
	 */
	@Override
	public void setScoping(Scoping newScoping) {
		this.scoping = newScoping;
	}

	/**
	 * @see {@link Request#getElement(Document)}
	 */
	@Override
	public Element getElement(Document doc) {
		// The element is created in the SAML protocol namespace with the fixed "samlp" prefix.
		// Both prefixes used here are declared at the end of this method.
		Element result = doc.createElementNS(
				"urn:oasis:names:tc:SAML:2.0:protocol", "samlp:"
						+ LOCAL_NAME);

		// Base-class content goes first, so NameIDPolicy is appended after whatever
		// populateElement adds.
		result = super.populateElement(doc, result);

		// Of the child elements held by this class, only NameIDPolicy is written by this method.
		if (nameIdPolicy != null) {
			result.appendChild(nameIdPolicy.getElement(doc));
		}
		// ForceAuthn and IsPassive are always written, as "true" or "false", even when they still
		// have their default false value.
		result.setAttribute("ForceAuthn", new Boolean(forceAuthn).toString());
		result.setAttribute("IsPassive", new Boolean(isPassive).toString());

		if (protocolBinding != null) {
			result.setAttribute("ProtocolBinding", protocolBinding);
		}
		// -99 is the unset marker. For example, an index of 0 is written as "0", while -99 writes
		// nothing.
		if (assertionCSIndex != -99) {
			result.setAttribute("AssertionConsumerServiceIndex", ""
					+ assertionCSIndex);
		}
		// The empty-string concatenation does not change the value, since the URL is non-null
		// here.
		if (assertionCSURL != null) {
			result.setAttribute("AssertionConsumerServiceURL", ""
					+ assertionCSURL);
		}
		if (attributeCSIndex != -99) {
			result.setAttribute("AttributeConsumingServiceIndex", ""
					+ attributeCSIndex);
		}

		if (providerName != null) {
			result.setAttribute("ProviderName", providerName);
		}

		// Both saml and samlp are declared on the root element, so descendants that use either
		// prefix resolve against it.
		result.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml",
				"urn:oasis:names:tc:SAML:2.0:assertion");
		result.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:samlp",
				"urn:oasis:names:tc:SAML:2.0:protocol");
		return result;
	}

	/**
	 * @see {@link Request#parseElement(Element)}
	 */
	@Override
	public void parseElement(Element in) {
	}

	/**
	 * @see {@link Request#parseDocument(Document)}
	 */
	@Override
	public void parseDocument(Document in) {

	}

	/**
	 * @see {@link Request#parseXML(String)}
	 */
	@Override
	public void parseXML(String in) {

	}

}
