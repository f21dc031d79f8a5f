/*
 * Holds a SAML status code value and an optional nested sub-status code, filled either from a
 * plain string or by reading a DOM element. The element constructor calls parseElement, which
 * takes the Value attribute and then the first StatusCode child element in the SAML protocol
 * namespace. That child is built as a StatusCode, which runs the same parsing, so nested codes
 * form a chain. isSuccess and isAuthFailed compare the held value against fixed status URIs.
 */
package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Defines the StatusCodeType that represents a status code.
 *
 */
public abstract class StatusCodeType {
	/**
	 * Static, so it is shared by every instance; it is read only through the static
	 * getElementName.
	 */
	private static String		elementName = null;
	private StatusCode		mSubStatusCode = null;
	/**
	 * The instance initializer sets this default before any constructor body runs, so an element
	 * with no Value attribute reads as a responder status and isSuccess returns false for it.
	 */
	private String			mValue = RESPONDER_CODE;
	
	/**
	 * Standard SAML 2.0 status URIs; isSuccess and isAuthFailed compare mValue against
	 * SUCCESS_CODE and AUTHN_FAILED_CODE.
	 */
	public static final String SUCCESS_CODE = "urn:oasis:names:tc:SAML:2.0:status:Success";
	public static final String REQUESTER_CODE = "urn:oasis:names:tc:SAML:2.0:status:Requester";
	public static final String RESPONDER_CODE = "urn:oasis:names:tc:SAML:2.0:status:Responder";
	public static final String VERSION_MISMATCH_CODE = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
	
	public static final String AUTHN_FAILED_CODE = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
	public static final String INVALID_ATTR_CODE = "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue";
	public static final String INVALID_NAME_ID_CODE = "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy";
	public static final String NO_IDP_AVLBL_CODE = "urn:oasis:names:tc:SAML:2.0:status:NoAvailableIDP";
	public static final String NO_PASSIVE_CODE = "urn:oasis:names:tc:SAML:2.0:status:NoPassive";
	public static final String NO_SUPPORTED_ID_CODE = "urn:oasis:names:tc:SAML:2.0:status:NoSupportedIDP";
	public static final String PROXY_COUNT_EXCD_CODE = "urn:oasis:names:tc:SAML:2.0:status:ProxyCountExceeded";
	public static final String REQUEST_DENIED_CODE = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
	public static final String REQUEST_UNSUPPORTED_CODE = "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported";
	public static final String REQUEST_VERSION_DEP_CODE = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionDeprecated";
	public static final String REQUEST_VERSION_HIGH_CODE = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh";
	public static final String REQUEST_VERSION_LOW_CODE = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow";
	public static final String RESOURCE_NOT_RECGNZD_CODE = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
	public static final String UNKNOWN_ATTR_PROF_CODE = "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile";
	public static final String UNKNOWN_PRINCIPAL_CODE = "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal";
	public static final String UNSUPPORTED_BINDING_CODE = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
	
	/**
     * Constructor StatusCodeType for a StatusCode element string.
     *
     * @param statusCodeString The status code string
     */
	public StatusCodeType(String statusCodeString) {
	    // No parsing happens on this path, so the sub-status code stays null.
	    this.mValue = statusCodeString;
	}
	
	/**
	 * Creates a StatusCodeType object from the given element.
	 * @param input Element.
	 */
	public StatusCodeType(Element input)  {
		// mValue already holds RESPONDER_CODE here and keeps it unless a Value attribute replaces
		// it.
		parseElement(input);
	}
	
	/**
	 * @return the elementName
	 */
	public static String getElementName() {
		return elementName;
	}
	
	/**
	 * @return the mValue
	 */
	public String getValue() {
		return mValue;
	}

	/**
	 * @param value the mValue to set
	 */
	public void setValue(String value) {
		mValue = value;
	}

	void parseElement(Element input) {
		String localName = null;
		String namespace = null;
		NamedNodeMap attrMap = input.getAttributes();
		Node attrNode = null;
		if (attrMap != null) {
			for (int attrNum = 0; attrNum < attrMap.getLength(); attrNum++) {
				attrNode = attrMap.item(attrNum);
				localName = attrNode.getLocalName();
				// The match uses the local name only, so a Value attribute in any namespace is
				// taken.
				if (localName.equals("Value")) {
					// StatusCodeType Value value is assigned to mValue
					mValue = attrNode.getNodeValue();
				}
			}
		}
		NodeList childNodes = input.getChildNodes();
		if (childNodes != null) {
			Node childNode = null;
			for (int nodeNum = 0; nodeNum < childNodes.getLength(); nodeNum++) {
				childNode = childNodes.item(nodeNum);
				localName = childNode.getLocalName();
				namespace = childNode.getNamespaceURI();
				// The node-type test comes first so that short-circuiting skips text and comment
				// nodes, whose local name is null, before equals is called.
				if ((childNode.getNodeType() == Node.ELEMENT_NODE) &&
						(localName.equals("StatusCode")) &&
								(namespace.equals("urn:oasis:names:tc:SAML:2.0:protocol"))) {
					// The StatusCode constructor re-enters this parsing, so Responder wrapping
					// AuthnFailed gives mValue Responder and getSubStatusCode().getValue()
					// AuthnFailed; the break keeps only the first matching child.
					mSubStatusCode = new StatusCode((Element) childNode);
					break;
				}
			}
		}

	}
	
	/**
	 * @return the mSubStatusCode
	 */
	public StatusCode getSubStatusCode() {
		return mSubStatusCode;
	}

	public boolean isSuccess() {
	    // The constant sits on the left, so a null mValue, for example after setValue(null),
	    // returns false instead of throwing.
	    return SUCCESS_CODE.equals(mValue);
	}
	public boolean isAuthFailed() {
	    return AUTHN_FAILED_CODE.equals(mValue);
	}
}
