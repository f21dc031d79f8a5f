/*
 * Supplies JAAS login modules with credentials and request data taken from one servlet request.
 * The constructor reads the "userid" and "password" parameters once. handle then walks the
 * callback array in order and fills each recognized callback from those values, or from request
 * parameters, headers and attributes, the HTTP session, or the IAM configuration. A Digest
 * Authorization header is parsed into named fields and wrapped in a DigestResponse, and RADIUS
 * state is carried between requests through a session attribute.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.IIAMConfiguration;
import com.jaltatia.security.iam.saml.SAMLConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HTTPCallbackHandler implements CallbackHandler {
    
	private HttpServletRequest httpReq = null;
	
	private HttpServletResponse httpRes = null;
	
	private String username=null;
	
	/**
	 * Held as a char array because PasswordCallback.setPassword takes one; stays null when the
	 * request has no "password" parameter.
	 */
	private char[] password=null;
	
	private static Logger logger =  LogEventCode.getLogger();

	
	private IIAMConfiguration iamConfig = null;	
	
	public HTTPCallbackHandler(HttpServletRequest request, HttpServletResponse response,IIAMConfiguration config)
	{
		
		this.httpReq = request;
		this.httpRes = response;
		this.iamConfig = config; 
		
		// With a null request, username and password both stay null, and Name and Password
		// callbacks are then given null.
		if(httpReq !=null)
        {
			username =  httpReq.getParameter("userid");
		
			String pw =  httpReq.getParameter("password");
			
			if(pw !=null)
				password = pw.toCharArray();	
			
		}
		
		
	}
	
    
    @Override
    public void handle(Callback[] callbacks)
                     throws java.io.IOException, javax.security.auth.callback.UnsupportedCallbackException
    {
    	
    	// A null array fills nothing and throws nothing.
    	if(callbacks ==null)
    	{
    		return;
    	}
    	
        // The instanceof chain is checked in order, so a callback matching several types is
        // handled by the first branch. An unsupported callback throws only after all earlier
        // elements have been filled.
        for (int i = 0; i < callbacks.length; i++) 
        {    
        	if(callbacks[i]  instanceof NameCallback)
        	{
        		NameCallback nc = (NameCallback)callbacks[i];
        		nc.setName(username);
        	}
        	else if(callbacks[i]  instanceof PasswordCallback)
        	{
        		PasswordCallback pc = (PasswordCallback)callbacks[i];
        		pc.setPassword(password);
        	}
            else if (callbacks[i] instanceof SAMLResponseCallback)
            {
                SAMLResponseCallback samlResponseCB = (SAMLResponseCallback)callbacks[i];
                
                // The assertion is set only when the parameter is present; otherwise the callback
                // keeps whatever value it already had.
                String assertion = httpReq.getParameter(SAMLConstants.SAML_RESPONSE_PARAM_NAME);
                
                if(assertion != null)
                    samlResponseCB.setAssertion(assertion);
            }
            else if (callbacks[i] instanceof SAMLArtifactCallback)
            {
                SAMLArtifactCallback samlArtifactCB = (SAMLArtifactCallback)callbacks[i];
                
                String artifact = httpReq.getParameter(SAMLConstants.SAML_ARTIFACT_PARAM_NAME);
                
                if (artifact != null)
                    samlArtifactCB.setArtifact(artifact);
            }
        	else if(callbacks[i]  instanceof RequestInfoCallback)
        	{
        		RequestInfoCallback ricb =(RequestInfoCallback)callbacks[i];
        		
                // Stays null when there is no request or RequestInfo rejects its arguments; that
                // failure is logged, not rethrown, and the callback still receives null.
                RequestInfo requestInfo = null;
        		
        		if(httpReq != null)
        		{
	                Method method = new Method(httpReq.getMethod());
	                DigestUri uri = new DigestUri(httpReq.getRequestURI());
	            	try 
                    {
	                    requestInfo = new RequestInfo(method, uri);
	                } 
                    catch (InvalidAlgorithmParameterException e)
                    {
	                    String msg = new EventMsg(LogEventCode.CB_REQUESTINFO_MISSING_DATA, new Object[]{e.getMessage()}).getDecodedMsg();
	                    logger.error(msg);
	                }
        		}
        		ricb.setRequestInfo(requestInfo);
        	}
        	else if(callbacks[i]  instanceof DigestChallengeCallback)
        	{
        			
        			DigestChallengeCallback dccb = (DigestChallengeCallback) callbacks[i];
        			
        			final String basicOrDigestAuth = this.iamConfig.getProperty("BASIC_OR_DIGEST_AUTHENTICATION");
        			// Only the exact, case-sensitive value "DIGEST" requires digest; a missing
        			// property, "digest" or "BASIC" all give false.
        			if ( (basicOrDigestAuth !=null) && (basicOrDigestAuth.equals("DIGEST")) ) {
        			    dccb.setRequired(true);
        			}
        			else {
        			    dccb.setRequired(false);
        			}
        	}
        	else if(callbacks[i]  instanceof DigestResponseCallback)
        	{	
        		DigestResponseCallback drcb =(DigestResponseCallback)callbacks[i];
        		
        		
				if(httpReq!=null)
				{
		        	String header = httpReq.getHeader("Authorization");
		        	
		        	// Without a Digest header the callback is left untouched. "Digest " is 7
		        	// characters long, so substring(7) keeps only the parameter list, e.g. "Digest
		        	// username=\"bob\"" becomes "username=\"bob\"".
		        	if(header!=null && header.startsWith("Digest "))
		        	{
		        		DigestResponse digestResponse = null;
		        		
		        		String authrResponse = header.substring(7);
		        		
		        		// this contains key-value pairs each of which represents a response item;
		        		// only commas outside quoted values (such as a uri with a query) separate them
		            	String []headerEntries = authrResponse.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		            	
		            	// For example, username="bob", uri="/a?x=1,y=2" yields two entries,
		            	// because the comma inside the quoted uri is followed by an odd number of
		            	// quotes.
		            	Map map = new HashMap();
		            	
		            	for(int j = 0; j < headerEntries.length; j++)
		            	{
		            		// split only at the first '=' so values containing '=' stay whole
		            		String []splitThisArrayElement = headerEntries[j].split("=", 2);
		            		
		            		// an entry without '=' carries no value and is skipped
		            		if(splitThisArrayElement.length == 2)
		            		{
		            		    String elementValue = splitThisArrayElement[1].trim();
		            		    String value = null;
		            		    if ( elementValue.startsWith("\"") && elementValue.endsWith("\"")) {
		            		        // Every double quote becomes a space and trim removes the
		            		        // outer ones, e.g. "\"abc\"" becomes " abc " and then "abc"; a
		            		        // quote inside the value turns into a space.
		            		        value =  elementValue.replace('"', ' ').trim();
		            		    }
		            		    else {
		            		        value = elementValue;
		            		    }
		            			// Keys are case-sensitive, and a repeated key overwrites the
		            			// earlier value.
		            			map.put(splitThisArrayElement[0].trim(), value);
		            		}
		            	}
		            	
		            	// Keys absent from the header come back as null from the map and are
		            	// passed on as such.
		            	Username uname = new Username((String)map.get("username"));
		            	Realm realm = new Realm((String)map.get("realm"));
		            	Nonce nonce = new Nonce((String)map.get("nonce"));
		            	DigestUri uri = new DigestUri((String)map.get("uri"));
		            	Response digestResp = new Response((String)map.get("response"));
		            	NonceCount nc = new NonceCount((String)map.get("nc"));
		            	Qop qop = new Qop((String)map.get("qop"));
		            	Opaque opaque = new Opaque((String)map.get("opaque"));
		            	CNonce cnonce = new CNonce((String)map.get("cnonce"));
		            	Algorithm algorithm = new Algorithm((String)map.get("algorithm"));
		                Method method = new Method(httpReq.getMethod());
		            	try 
	                    {
		            		// If the constructor rejects the data, the callback is never given a
		            		// DigestResponse and only an error is logged.
		            		digestResponse = new DigestResponse(digestResp, uname, realm, nonce, nc, cnonce, qop, opaque, method, uri, null, algorithm);
		            		drcb.setDigestResponse(digestResponse);
		                } 
	                    catch (InvalidAlgorithmParameterException e)
	                    {
		                   String msg = new EventMsg(LogEventCode.CB_DIGESTRESPONSE_MISSING_DATA, new Object[]{e.getMessage()}).getDecodedMsg();
		                   logger.error(msg);
		                }
		        		
		        	}
		      
				}      	
        		
        	}
          else if ( callbacks[i] instanceof RadiusStateCallback ) {
              RadiusStateCallback callback = (RadiusStateCallback )callbacks[i];
        	  // getSession(true) creates a session when none exists. The key is the callback's
        	  // runtime class name, so each session holds one state slot per callback class.
        	  HttpSession session = this.httpReq.getSession(true);
        	  final String key = callback.getClass().getName();
        	  // A read-only callback carries state out to the session; a writable one is filled
        	  // from the session, and only when a stored value exists.
        	  if ( callback.isReadOnly() ) {
        		    // Transfer state info from callback into HTTP session
        	        session.setAttribute(key, callback.getState()); 
        	  }
        	  else {
        		  Object state = session.getAttribute(key);
        		  if ( state != null ) {
        			  callback.setState((byte[])state);
        		  }
        	  }
          }
          // Code for cert based authentication
          else if (callbacks[i] instanceof CertInfoCallback)
            {
                CertInfoCallback certInfoCB = (CertInfoCallback)callbacks[i];
                // This is the servlet-standard attribute holding the client certificate chain. It
                // is passed on as is, including null when the client sent no certificate.
                final Certificate[] clientCerts = (Certificate[])this.httpReq.getAttribute("javax.servlet.request.X509Certificate");
                final String clientIP = this.httpReq.getRemoteAddr();
                certInfoCB.setClientCertificate(clientCerts);
                if (clientIP != null) certInfoCB.setRemoteIP(clientIP);
              }
        	else
        	{
        		// Ends handling at this element; later callbacks in the array are not filled.
        		throw new UnsupportedCallbackException(callbacks[i], 
				    "Unrecognized Callback"); 
        	}
        }

    }

}
