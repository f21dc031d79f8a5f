package com.jaltatia.security.iam.ibm;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.config.IAMConfigFactory;
import com.jaltatia.security.iam.config.IIAMConfiguration;
import com.jaltatia.security.iam.jaas.HTTPCallbackHandler;
import com.jaltatia.security.iam.jaas.JAASConfiguration;
import com.jaltatia.security.iam.saml.IAMHTTPRequest;
import com.jaltatia.security.iam.saml.SAMLConstants;
import com.jaltatia.security.iam.saml.SAMLRedirectException;
import com.jaltatia.security.iam.saml.SAMLState;
import com.jaltatia.security.iam.saml.SAMLTools;
import com.jaltatia.security.iam.util.AuthFailedException;
import com.jaltatia.security.iam.util.DBConnectionUtil;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.RedirectedException;
import com.jaltatia.security.iam.util.UIEventCode;
import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * HTTPAuthInterceptor is an authentication interceptor for
 * Websphere Application Server.
 * It allows "hitting" secured URIs, which will cause an authentication round.
 * After performing a JAAS authentication Round, the Interceptor creates a
 * WebSphere Subject for the authenticated user.
 */
public class HTTPAuthInterceptor implements TrustAssociationInterceptor {

	private static final String VERSION = "1.0";
	private static final String URI_LIST_DELIMITER = ",";
	private static final String SLASH_STR = "/";
	private static final String ASTERISK_STR = "*";
    //Initialize Logging
    private static Logger logger = LogEventCode.getLogger();
    
    private IIAMConfiguration iamConfig = null;
    
    /**
	 * Empty Constructor 
	 */
	public HTTPAuthInterceptor()
	{
		super();
	}
	
	/**
	 * The following method should be called only once after instantiation,
	 * before any other calls using interceptor
	 * 
	 * @param pProps :
	 *            Contains java.util.Properties necessary to initialize
	 *            TrustAssociationInterceptor.
	 * @return 0 on success, 1 if the IAM configuration is not available
	 */
	@Override
	public int initialize(Properties pProps)
			throws WebTrustAssociationFailedException {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{"HTTPAuthInterceptor",
			"initialize"});
		
		// DB properties are pushed to DBConnectionUtil before the configuration is fetched, so
		// they are set even when initialize returns 1.
		setDBConnectionProperties(pProps);
		
		//Get the IAM configuration object
		try
		{
		    iamConfig = IAMConfigFactory.getInstance();
		}
		catch (ConfigNotAvailableException e)
		{
			logger.logEvent(LogEventCode.CFG_FAILED_TO_GET,
				new Object[]{"HTTPAuthInterceptor", e.getMessage()});
		    
		    // iamConfig stays null here, and every request method dereferences it, so those
		    // methods need a successful initialize.
		    return 1;
		}
		
		return 0;
	}
	
	/**
	 * Extracts the DB connection properties from the Properties passed in.
	 * Also sets them to {@link DBConnectionUtil} 
	 * @param pProps
	 */
	private void setDBConnectionProperties(Properties pProps)
	{
		// Each DB property that is present but empty is passed on as null, the same as an absent
		// one.
		String dsName = pProps.getProperty("DB_JNDI_NAME");
		if((null != dsName) && (dsName.length() == 0))
			dsName = null;
		
		String username = pProps.getProperty("DB_USERNAME");
		if((null != username) && (username.length() == 0))
			username = null;
		
		String password = pProps.getProperty("DB_PASSWORD");
		if((null != password) && (password.length() == 0))
			password = null;
		
		String connURL = pProps.getProperty("DB_CONNECTION_URL");
		if((null != connURL) && (connURL.length() == 0))
			connURL = null;
		
		String driverClass = pProps.getProperty("DB_DRIVER_CLASSNAME");
		if((null != driverClass) && (driverClass.length() == 0))
			driverClass = null;
		
		String schemaName = pProps.getProperty("DB_SCHEMA_NAME");
		if((null != schemaName) && (schemaName.length() == 0))
			schemaName = null;
		
		
		//Set the DB connection properties
		DBConnectionUtil.setProperties(dsName, username, password, 
									   	   connURL, driverClass);
		
		DBConnectionUtil.setSchemaName(schemaName);
		logger.logEvent(LogEventCode.TAI_DB_CONN_PROPS_SET, new Object[] {});
	}

	/**
	 * The following method will determine if this interceptor will handle
	 * the request of not.
	 * @param pReq
	 * 		The HttpServletRequest
	 * @return
	 * 		true, if this interceptor will handle the request
	 */
	@Override
	public boolean isTargetInterceptor(HttpServletRequest pReq)
			throws WebTrustAssociationException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{"HTTPAuthInterceptor",
		"isTargetInterceptor"});
		boolean isSecured = false;
		
		// Get the list of secured URIs for which interceptor 
		// needs to intercept the request.
		
		String requestedResource = pReq.getRequestURI();
		
		String secured_URIs = iamConfig.getProperty("SECURED_URI_LIST");
		if ( (secured_URIs != null) && (secured_URIs.trim().length() != 0) )
		{
			StringTokenizer securedResource = new StringTokenizer(
					secured_URIs.trim(), URI_LIST_DELIMITER, false);

			String pattern = "";
			
			// Check if the request was for a 'secured' resource
			while (securedResource.hasMoreTokens() && !isSecured) {
				pattern = securedResource.nextToken();
				// A lone "*" entry secures every request URI.
				if ("*".equals(pattern.trim()))
					isSecured = true;
				else {
					// Each entry gets a leading "*", and every "*" becomes "[\s\S]*" (any
					// characters). Other characters keep their regex meaning, so "." matches any
					// character.
					if (!pattern.trim().startsWith("*"))
						pattern = "*" + pattern.trim();
					if (pattern.contains("*"))
						pattern = pattern.replace("*","[\\s\\S]*");
					isSecured = Pattern.matches(pattern.trim(), requestedResource.trim());
				}
			}
    	}
		else
		{
			// With a missing or blank list no request is intercepted, and the error is logged on
			// every call.
			String msg = new EventMsg(LogEventCode.CFG_DATA_MISSING,new Object[]
				     	     {"Secured URI list", "SECURED_URI_LIST", secured_URIs}).getDecodedMsg();
       
			logger.error(msg);
		} 
		
		logger.logEvent(LogEventCode.TAI_HANDLING_REQ, new Object[]{"IBM TAI", new Boolean(isSecured).toString()});
		return isSecured;
	}

	/**
	 * Negotiates, validates and establishes trust with downstream Web server.
	 * 
	 */
	@Override
	public TAIResult negotiateValidateandEstablishTrust(
			HttpServletRequest pReq, HttpServletResponse pResp)
			throws WebTrustAssociationFailedException {
		
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{"HTTPAuthInterceptor",
		"negotiateValidateandEstablishTrust"});
		Subject subject = null;
	
		// Indicates whether to show the login page to the user
		boolean showLoginPage = false;
		boolean redirected  = false;

		String auth_mech = iamConfig.getProperty("AUTHENTICATION_MECHANISM");

		if ((auth_mech != null && auth_mech.trim().length() > 0)) {
			String userid = pReq.getParameter("userid");
			String password = pReq.getParameter("password");

			// With SAML, authentication runs even without userid and password, because the login
			// can redirect to the IdP instead.
			if (auth_mech.equals("SAML") || 
			   (userid != null && userid.trim().length() > 0 && password != null && password.trim().length() > 0)) {
			  
			  
			  try {											
				subject = authenticate(pReq, pResp, userid, auth_mech);
			  }
			  catch(AuthFailedException e) {
				//Come back to the login page done in the next step below	
				showLoginPage = true;
			  }
			  catch(RedirectedException e) {
				// redirection already done, nothing more to do
				showLoginPage = false;
				redirected = true;
			  }
			}
			
			else {
			
				// The extra user error is shown only when both parameters were sent but one was
				// blank. On a first visit without them, only the prompt appears.
				if (userid != null && password != null) {
					  String userErrorMessage = new EventMsg(UIEventCode.USER_ERROR).getDecodedMsg();
					  pReq.setAttribute("IAMErrorMessage", "<b>"+userErrorMessage+"</b>"); //Display message
				}
				String msg = new EventMsg(UIEventCode.ENTER_USERNAME_PASSWORD).getDecodedMsg();
				// Displaying error message - set attribute to generate error messages
				pReq.setAttribute("errorMessage","<b>"+msg+"</b>"); //Display message
				logger.logEvent(LogEventCode.LOGIN_USERNAME_PWD_NOT_FOUND, new Object[] {});
				showLoginPage = true;
			}

			if (showLoginPage)
			{
				String commonConsoleURI  = iamConfig.getProperty("LOGIN_PAGE_URI");

				if ((commonConsoleURI != null) && (commonConsoleURI.trim().length() > 0)) {
					logger.logEvent(LogEventCode.TAI_LOGIN_PAGE_URI, new Object[]{commonConsoleURI});
					
					// LOGIN_PAGE_URI must hold a context root and a page separated by a slash. For
					// example, "/console/login.jsp" gives context "/console" and page "login.jsp".
					// With no slash after the leading one, substring(0, -1) throws.
					String ccURI = commonConsoleURI;
					
					if (commonConsoleURI.startsWith(SLASH_STR)){
						ccURI = commonConsoleURI.substring(1);
					}
					
					int loginPageIndex = ccURI.indexOf(SLASH_STR);
					String loginPage = ccURI.substring(
							loginPageIndex + SLASH_STR.length());

					int contextIndex = ccURI.indexOf(SLASH_STR);

					String ccContextRoot = ccURI.substring(0, contextIndex);
					logger.logEvent(LogEventCode.TAI_LOGIN_PAGE_URI, new Object[]{loginPage});
					
					
					if (!ccContextRoot.startsWith(SLASH_STR))
					{
						ccContextRoot = SLASH_STR+ccContextRoot;
					}
					
					HttpSession session = pReq.getSession(true);
					ServletContext currentServletContext = session
							.getServletContext();


					// The login page may live in another web application, so it is reached through
					// that application's context.
					ServletContext commonConsoleServletContext = currentServletContext.
							getContext(ccContextRoot);

					
					RequestDispatcher disp = commonConsoleServletContext
							.getRequestDispatcher(SLASH_STR + loginPage);
					
					
					try {
						disp.forward(pReq, pResp);
						// The session is invalidated only after a successful forward. If the
						// forward fails, it is left as is and the trust association fails.
						session.invalidate();
					}
					catch (Exception ex) {
						logger.logEvent(LogEventCode.FORWARDING_TO_LOGIN_PAGE_FAILED, 
								new Object[]{ex.getMessage()});
                    
						throw new WebTrustAssociationFailedException(ex.getMessage());
					}
                    
					// A status other than 200 tells WebSphere that no user is established for this
					// request and the response already produced stands.
					return TAIResult.create(HttpServletResponse.SC_CONTINUE);
				}
				else {
					String msg = new EventMsg(LogEventCode.CFG_DATA_MISSING,new Object[]
				     	     {"Login Page URI", "LOGIN_PAGE_URI", commonConsoleURI}).getDecodedMsg();
					logger.error(msg);
					throw new WebTrustAssociationFailedException(msg);
				}
			}
			
			// Return TAIResult which indicates the Interceptor processed the request
			TAIResult taiResult = null;
			if (redirected) {
				taiResult = TAIResult.create(HttpServletResponse.SC_CONTINUE);
			}
			else {
				// Create subject to return to WebContainer
				// If it fails, log the exception and fail the trust association
			    try {
					// Status 200 with the Subject logs the user in. The identity is carried by the
					// credential hashtable in the Subject, not by the principal string.
					taiResult = TAIResult.create(HttpServletResponse.SC_OK, "notused", subject);
					
				} catch (Exception e) {
					logger.logEvent(LogEventCode.SUBJECT_RETURN_TO_CNTR_FAILED, 
							new Object[]{e.getMessage()});
					throw new WebTrustAssociationFailedException(e.getMessage());
				}
			}
			return taiResult;
		}
		else {
			String msg = new EventMsg(LogEventCode.CFG_DATA_MISSING,new Object[]
			     	     {"Authentication Mechanism", "AUTHENTICATION_MECHANISM", auth_mech}).getDecodedMsg();
			logger.error(msg);
			throw new WebTrustAssociationFailedException(msg); 
		}
	}    
	
	/**
	 * Runs the "IAMJAAS" JAAS login with the programmatic JAASConfiguration. On failure it sets
	 * the login-page error attributes and throws AuthFailedException. After writing the SAML
	 * redirect page it throws RedirectedException.
	 */
	private Subject authenticate(HttpServletRequest pReq, HttpServletResponse pResp, String userid, String auth_mech) 
	       throws AuthFailedException, RedirectedException {		

	    logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{"HTTPAuthInterceptor",
        "authenticate"});
		Subject subject = null;
		HTTPCallbackHandler httpCBH = new HTTPCallbackHandler(
                       pReq, pResp, iamConfig);
		
		JAASConfiguration jaasConfig = new JAASConfiguration();
	    LoginContext lc = null;
    
	    try {
		    lc = new LoginContext("IAMJAAS", null, httpCBH, jaasConfig);
	    } catch (LoginException e) {
	    	logger.logEvent(LogEventCode.JAAS_LOGIN_CONTEXT_CREATE_FAILED, 
	    				new Object[] {e.getMessage()});
														
			pReq.setAttribute("errorMessage","<b>"+new EventMsg(UIEventCode.SYTEM_ERROR, 
					                  new Object[]{e.getLocalizedMessage()}).getDecodedMsg()+"</b>");
			pReq.setAttribute("IAMErrorMessage", "<b>"+new EventMsg(UIEventCode.SYSTEM_ERROR).getDecodedMsg()+"</b>"); //Display Error Message
			throw new AuthFailedException(new EventMsg(UIEventCode.SYTEM_ERROR, 
	                  new Object[]{e.getLocalizedMessage()}).getDecodedMsg());
	    }
    
	    try {	    	
	 	   lc.login();
	       }
    	catch (SAMLRedirectException redirectExcp) { 
    		logger.logEvent(LogEventCode.SA_REDIRECTING_TO_IDP, new Object[] {});
    		// The original request is stored under a new relay state ID so it can be matched up
    		// when the IdP answers.
    		String relayState = SAMLTools.generateID();
    		// store SAML request parameters
    		IAMHTTPRequest iamReq = new IAMHTTPRequest(pReq);
    		SAMLState.addEntry(relayState, iamReq);
    		// set attribute values into IDP redirect HTML
    		String html = SAMLConstants.IDP_REDIRECT_HTML.replace(
    		               SAMLConstants.AUTHN_REQ_STRING, redirectExcp.getEncoded());
    		html = html.replace(SAMLConstants.RELAY_STATE_STRING, relayState);
    		html = html.replace(SAMLConstants.IDP_URL_STRING, redirectExcp.getIdPurl());
    		html = html.replace(SAMLConstants.PROVIDER_ID_STRING,redirectExcp.getProviderId());
    		html = html.replace(SAMLConstants.FORM_METHOD_STRING,redirectExcp.getFormMethod());
    		try {
    			// submit HTML to browser
    			ServletOutputStream out = pResp.getOutputStream();
    			out.print(html);
    			out.flush();
    			out.close();
    		}
    		catch(IOException e) {
    			logger.logEvent(LogEventCode.SA_IDP_REDIRECTION_FAILED,new Object[] {e.getMessage()});
    			throw new AuthFailedException(e.getMessage());
    		}
    		// The response is already written and closed here, so the caller must not forward or
    		// write again.
    		throw new RedirectedException();
    	}
		catch (FailedLoginException fle){
	    	String msg = new EventMsg(UIEventCode.INVALID_CREDENTIALS).getDecodedMsg();
	        // Displaying error message - set attribute to generate error message
	    	pReq.setAttribute("errorMessage","<b>"+msg+"</b>"); //Display message	    	
	    	logger.logEvent(LogEventCode.LOGIN_INVALID_CREDENTIALS, new Object[] {userid});
	    	String loginErrorMessage = new EventMsg(UIEventCode.USER_ERROR).getDecodedMsg();
	    	pReq.setAttribute("IAMErrorMessage", "<b>"+loginErrorMessage+"</b>"); //Display message
			throw new AuthFailedException(msg);

	    }
	    catch(LoginException exception) {
	    	
	    	String msg = new EventMsg(UIEventCode.SYTEM_ERROR, 
				                  new Object[]{exception.getLocalizedMessage()}).getDecodedMsg();
	    	pReq.setAttribute("errorMessage","<b>"+msg+"</b>"); //Display message
	    	
	    	logger.logEvent(LogEventCode.LOGIN_FAILED_SYSTEM_ERROR, new Object[] {userid, exception.getMessage()});
			
			String systemErrorMessage = new EventMsg(UIEventCode.SYSTEM_ERROR).getDecodedMsg();
			pReq.setAttribute("IAMErrorMessage", "<b>"+systemErrorMessage+"</b>"); //Display Error Message
			throw new AuthFailedException(msg);
	    }
				
		subject = lc.getSubject();
		// Obtain the Jaltatia Principal from the Subject
		
		Object[] principals = subject.getPrincipals(JaltatiaPrincipal.class).toArray();
		JaltatiaPrincipal jaltatiaPrincipal = null;
		// If the Subject holds several JaltatiaPrincipals, only the first one returned is used. A
		// Subject without one fails authentication.
		if (principals != null && principals.length > 0) {
			jaltatiaPrincipal = (JaltatiaPrincipal)principals[0];
			logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[] {"jaltatiaPrincipal",jaltatiaPrincipal});
		}
		else {
			String msg = new EventMsg(LogEventCode.TC_PRINCIPAL_NOT_IN_SUBJECT, 
										principals).getDecodedMsg();
			logger.error(msg);													
			throw new AuthFailedException(msg);
		}
		String upmLogin = jaltatiaPrincipal.getName();
		subject = populateWASAttributesToSubject(upmLogin, subject);
		logger.logEvent(LogEventCode.TAI_SUBJECT_CREATED, new Object[] {subject.toString()});
		return subject;
	}

	/**
	 * 
	 * @param upmLogin
	 * @param subject
	 * @return Subject
	 */
	private Subject populateWASAttributesToSubject(String upmLogin, Subject subject){
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{"HTTPAuthInterceptor",
		"populateWASAttributesToSubject"});
	
		
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
			
		// Unique ID and security name are both the login name, and the cache key is the login name
		// plus a fixed suffix, so repeated logins of one user share a cache key.
		hashtable.put("com.ibm.wsspi.security.cred.uniqueId", upmLogin);
			
		hashtable.put("com.ibm.wsspi.security.cred.securityName", upmLogin);
		hashtable.put("com.ibm.wsspi.security.cred.cacheKey", upmLogin+"4564765867");
		
		// The hashtable goes into the public credentials, which is where WebSphere's hashtable
		// login looks for these keys.
		subject.getPublicCredentials().add(hashtable);
	
		logger.logEvent(LogEventCode.TAI_SUBJECT_CREATED, new Object[] {subject.toString()});
		return subject;
	}

	/**
	 * The following method should be called only once after intentional stop of
	 * interceptor
	 */
	@Override
	public void cleanup() {
	/**
	 * no clean up operations for now.
	 */
	}
	

	@Override
	public String getType() {
		return this.getClass().getName();
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	

}
