package com.jaltatia.security.iam.saml;

/**
 * Names and page template of the SAML 2.0 web browser SSO profile as the SP uses them.
 */
public class SAMLConstants
{
	/** Request parameter of the POST binding that carries the base64 Response. */
	public static final String SAML_RESPONSE_PARAM_NAME = "SAMLResponse";
	
	/** Request parameter of the artifact binding. */
	public static final String SAML_ARTIFACT_PARAM_NAME = "SAMLart";
	
	/** Placeholders of IDP_REDIRECT_HTML. */
	public static final String AUTHN_REQ_STRING = "%AUTHN_REQ%";
	public static final String RELAY_STATE_STRING = "%RELAY_STATE%";
	public static final String IDP_URL_STRING = "%IDP_URL%";
	public static final String PROVIDER_ID_STRING = "%PROVIDER_ID%";
	public static final String FORM_METHOD_STRING = "%FORM_METHOD%";
	
	/**
	 * The page that sends the browser on to the IdP with the AuthnRequest and the relay state,
	 * by the form method the SP is configured for.
	 */
	public static final String IDP_REDIRECT_HTML =
		"<html><head><title>" + PROVIDER_ID_STRING + "</title></head>"
		+ "<body onload=\"document.forms[0].submit()\">"
		+ "<form method=\"" + FORM_METHOD_STRING + "\" action=\"" + IDP_URL_STRING + "\">"
		+ "<input type=\"hidden\" name=\"SAMLRequest\" value=\"" + AUTHN_REQ_STRING + "\"/>"
		+ "<input type=\"hidden\" name=\"RelayState\" value=\"" + RELAY_STATE_STRING + "\"/>"
		+ "<noscript><input type=\"submit\" value=\"Continue\"/></noscript>"
		+ "</form></body></html>";
}
