package com.jaltatia.security.iam.saml;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the SP keeps of the request that was sent to the IdP for login, so that it can be resumed
 * when the IdP answers: the method, URL, query string and parameters.
 */
public class IAMHTTPRequest
{
	private String method;
	private String requestURL;
	private String queryString;
	private Map<String, String[]> parameters;

	public IAMHTTPRequest(HttpServletRequest request)
	{
		method = request.getMethod();
		requestURL = request.getRequestURL().toString();
		queryString = request.getQueryString();
		parameters = new HashMap<String, String[]>(request.getParameterMap());
	}
}
