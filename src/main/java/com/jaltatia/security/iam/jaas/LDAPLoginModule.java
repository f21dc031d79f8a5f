package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.config.ITrustConfiguration;
import com.jaltatia.security.iam.config.TrustConfigFactory;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.InvalidCredentialsException;
import com.jaltatia.security.iam.util.InvalidParametersException;
import com.jaltatia.security.iam.util.LDAPAuthExceptionUtil;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.LoginSystemException;
import com.jaltatia.security.iam.xmlsec.CustomSocketFactory;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class LDAPLoginModule extends AbstractLoginModule {
	public static String DEFAULT_SSL = "FALSE";
	private static Logger logger  = LogEventCode.getLogger();
	private InitialDirContext conn = null;
	private static final String MODULE_NAME="LDAPLoginModule";
	
	private boolean sslEnabled = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#initialize(javax.security.auth.Subject,
	 *      javax.security.auth.callback.CallbackHandler, java.util.Map,
	 *      java.util.Map)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"initialize" });
		authMechanism = "LDAP";
		super.initialize(subject, callbackHandler, sharedState, options);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#login()
	 */
	@Override
	public boolean login() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"login" });
		String mPassword = null;
		mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
		Callback callbacks[] = new Callback[2];
		callbacks[0] = new NameCallback("username");
		callbacks[1] = new PasswordCallback("password", false);
		try {
			mCallbackHandler.handle(callbacks);
			mUsername = ((NameCallback) callbacks[0]).getName();
			char temppassword[] = ((PasswordCallback) callbacks[1])
					.getPassword();
			if (temppassword == null) {
				temppassword = new char[0];
			} // end of if temppassword is null
			mPassword = new String(temppassword);
			((PasswordCallback) callbacks[1]).clearPassword();

		} catch (Exception e) {
			String msg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, new Object[]{MODULE_NAME,(e.getMessage())}).getDecodedMsg();
			logger.error(msg);
			throw new LoginException(msg);

		} // end of catch
		logger.logEvent(LogEventCode.RETRIEVED_UN_PW, new Object[] { MODULE_NAME,mUsername });
		// A simple bind with an empty password is an unauthenticated (anonymous) bind, which
		// proves nothing: it fails as invalid credentials, and UPM must not take over.
		if (mPassword.length() == 0) {
			throw new FailedLoginException(new EventMsg(LogEventCode.INVALID_CREDENTIALS, new Object[] { mUsername }).getDecodedMsg());
		}

		String dnPrefix = null;
		int primaryPort = 0;
		Exception prevExcp = null;

		// LDAP parameters
		String primaryIp = (String) mOptions.get("LDAP_PRIMARY_HOST");
		String primaryPortStr = (String) mOptions.get("LDAP_PRIMARY_PORT");
		String sslStr = (String) mOptions.get("LDAP_PRIMARY_SSL_REQD");
		dnPrefix = (String) mOptions.get("LDAP_USERNAME_PREFIX");
		String dnSuffix = (String) mOptions.get("LDAP_BASE_DN");
		
		boolean useSecondary = false;
		try
		{	
		validateParams(primaryIp,primaryPortStr,sslStr,dnPrefix,dnSuffix);
		primaryPort=Integer.parseInt(primaryPortStr);
		logger.logEvent(LogEventCode.LD_USING_PRIMARY, new Object[]{});
		return authenticate(mPassword, primaryIp, primaryPort, dnPrefix, dnSuffix);
		}
		catch(InvalidParametersException e)
		{
			logger
					.logEvent(
							LogEventCode.PRIMARY_CFG_ERROR_USING_SEC,
							new Object[] {  });
			prevExcp = e;
			useSecondary = true; 
			return true;
		} 
		catch (InvalidCredentialsException ice)
		{
			mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
			throw new FailedLoginException(ice.getMessage());
		}

		catch(LoginSystemException e)
		{
			prevExcp = e;
			useSecondary = true; 
			return true;
		}
		
		
		finally{
			// The secondary server's result replaces the primary's
			if(useSecondary)
			{
				try {
					logger
							.logEvent(
									LogEventCode.LD_USING_SECONDARY,
									new Object[] {  });
					String secondaryIp = (String) mOptions.get("LDAP_SECONDARY_HOST");
					String secondaryPortStr = (String) mOptions.get("LDAP_SECONDARY_PORT");
					String secondarySslStr = (String) mOptions.get("LDAP_SECONDARY_SSL_REQD");
					if (secondaryIp == null || secondaryIp.length() <= 0
							|| secondaryPortStr == null || secondaryPortStr.length() <= 0) {
						mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
						
						
						
						// This case should fall to local authentication and hence retain the name and password
						throw new LoginException(prevExcp.getMessage());
					}
					
					validateParams(secondaryIp,secondaryPortStr,secondarySslStr,dnPrefix,dnSuffix);
					int secondaryPort=Integer.parseInt(secondaryPortStr);
					return authenticate(mPassword, secondaryIp, secondaryPort, dnPrefix, dnSuffix);
					
				} catch (InvalidParametersException e1) {
					mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
					
					
					// This case should fall to local authentication and hence retain the name and password
					throw new LoginException(e1.getMessage());
				
				}
				catch(LoginSystemException e1) {
					authSucceeded = false;
					mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
					logger
							.logEvent(
									LogEventCode.LD_SETTING_DEFAULT_TO_UPM_TRUE,
									new Object[] {  });
					throw new LoginException(e1.getMessage());
					
				}
				catch(InvalidCredentialsException ice)
				{
					mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
					throw new FailedLoginException(ice.getMessage());
				}
			}
		
		}
	}  
	

	private void validateParams(String hostIp, String hostPort, String sslStr, String dnPrefix,
			String dnSuffix) throws InvalidParametersException {
		if (hostIp == null || hostIp.trim().length() == 0) {
			String msg = new EventMsg(LogEventCode.LD_IP_MISSING).getDecodedMsg();
			logger.error(msg);
			throw new InvalidParametersException(msg);
		} else {
			logger.logEvent(LogEventCode.LD_HOST, new Object[] {hostIp });
		}

		// check port string - can be parsed as a number
		if (hostPort == null || hostPort.trim().length() == 0) {
			String msg = new EventMsg(LogEventCode.LD_PORT_MISSING).getDecodedMsg();
			logger.error(msg);
			throw new InvalidParametersException(msg);
		}
		
		try {
			Integer.parseInt(hostPort);
		} catch (NumberFormatException ne) {
			String msg = new EventMsg(LogEventCode.LD_PORT_NOT_NUMBER, new Object[] { hostPort, ne.getLocalizedMessage() }).getDecodedMsg(); 
			logger.error(msg);
			throw new InvalidParametersException(msg);				
		}
		logger
				.logEvent(LogEventCode.LD_PORT, new Object[] { hostPort });

		// check username prefix string
		if (dnPrefix == null || dnPrefix.trim().length() == 0) {
			String msg = new EventMsg(LogEventCode.LD_DN_PFX_MISSING).getDecodedMsg(); 
			logger.error(msg);
			throw new InvalidParametersException(msg);
		}
		logger
				.logEvent(LogEventCode.LD_DN_PFX, new Object[] { dnPrefix });

		if (dnSuffix == null || dnSuffix.trim().length() == 0) {
			String msg = new EventMsg(LogEventCode.LD_DN_SFX_MISSING).getDecodedMsg(); 
			logger.error(msg);
			throw new InvalidParametersException(msg);
		}
		logger
				.logEvent(LogEventCode.LD_DN_SFX, new Object[] { dnSuffix });

		if (sslStr == null || sslStr.trim().length() == 0) {
			String msg = new EventMsg(LogEventCode.LD_SSL_INFO_MISSING).getDecodedMsg(); 
			logger.error(msg);
			sslStr = DEFAULT_SSL;
		}
		
			sslEnabled = Boolean.parseBoolean(sslStr);
		
		logger
				.logEvent(
						LogEventCode.LD_USE_SSL,
						new Object[] { String.valueOf(sslEnabled) });
	}

	/**
	 * This method attempts to connect to the LDAP server and check whether
	 * 1) We can connect to the LDAP server or not 2) If we can connect to the
	 * LDAP server then if the user is valid or not 3) Whether the account is
	 * locked or not
	 */
	private boolean authenticateOnServer(String userDN,String mPassword,  String ip, int port, String dnPrefix,
			String dnSuffix) throws InvalidCredentialsException,LoginSystemException ,LoginException, AuthenticationException, InvalidAttributeValueException, NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>(); 
			logger
					.logEvent(LogEventCode.LD_USER_DN, new Object[] { userDN });
			env.clear();
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			
			
			// using simple authentication, username and password passed
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			
			if (sslEnabled) {
				// If SSL is enabled then we must specify a custom socket
				// factory, this will enable the handling of any dynamic server
				// certificate trust
				// requests.
				env.put("java.naming.ldap.factory.socket",
						"com.jaltatia.security.iam.xmlsec.CustomSocketFactory");
				logger.logEvent(LogEventCode.LD_CUST_SOCK_FACTORY,
						new Object[] {});

				ITrustConfiguration trustConfig = null;

				try {
					// Look up the trust configuration for LDAP over SSL
					trustConfig = TrustConfigFactory
							.getInstance("iam_ldap");
				} catch (ConfigNotAvailableException e) {
					logger
							.logEvent(
									LogEventCode.TM_CONFIG_NOT_AVAILABLE,
									new Object[] { "LDAP over SSL",
											"iam_ldap",
											e.getMessage() });
					throw new LoginSystemException("Login process failed.."
							+ e.getLocalizedMessage());
				}
				// Hand the trust configuration to the custom socket factory
				// before the connection is established.
				CustomSocketFactory.setTMService(trustConfig);
			} // end of if SSL is enabled

			env.put(Context.PROVIDER_URL, "ldap://" + ip + ":"
					+ port);
		logger
				.logEvent(LogEventCode.LD_PROVIDER_URL, new Object[] { env
						.get(Context.PROVIDER_URL) });
		
		
		env.put(Context.SECURITY_PRINCIPAL, userDN);
		env.put(Context.SECURITY_CREDENTIALS, mPassword);

			
			try {
				conn = new InitialDirContext(env);
				// Log the connection object
				logger
						.logEvent(LogEventCode.LD_CONNECTION_OBJ, new Object[] { conn });
				conn.close();
				
				//Set the authSucceeded to TRUE and log the success message
				authSucceeded=true;
				
				AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
						AuditLogUtil.AUTH_SUCCEEDED, mUsername, "", "Login", "SUCCESS", 
								LDAPLoginModule.class.getSimpleName(), ""));
				authServerInfo="LDAP Host/IP:"+ip+"; Port:"+port+"; DN:"+userDN;
					
				logger.logEvent(LogEventCode.LM_RETURNING_TRUE, new Object[] {MODULE_NAME, "authenticate"});
				
				//Perform subject mapping
				return performSubjectMapping();
			}			
			catch(AuthenticationException e)
			{				
				throw e;
			}
			catch(InvalidAttributeValueException iave)
			{
				throw iave;
			}
			catch(NamingException ne)
			{
				throw ne;
			}
	}
	
	/*
	 * This method handles LDAP authentication
	 */
	private boolean authenticate(String mPassword, String ip, int port, String dnPrefix,
			String dnSuffix) throws InvalidCredentialsException,LoginSystemException ,LoginException{						
		// The DN might contain the domain name and the DN

		String userDN = mUsername;					
		
		logger
				.logEvent(LogEventCode.LD_USER_DN, new Object[] { userDN });
		
		try 
		{	
			//Proceed with the authentication on the LDAP server
			//Invoke a private method
			return authenticateOnServer(userDN, mPassword, ip, port, dnPrefix, dnSuffix);
		}
		catch(AuthenticationException ae)
		{
			String msg = LDAPAuthExceptionUtil.parseLDAPAuthException(ae.getMessage(), mUsername);
			EventCode adError775Code = LogEventCode.LD_USER_ACCOUNT_LOCKED;				
			String adError775Msg = new EventMsg(adError775Code, new Object[] { mUsername })
					.getDecodedMsg();
				
			if(adError775Msg.equalsIgnoreCase(msg)) 
			{
				//Now attempt with LDAP authentication only
					try
					{
						userDN = dnPrefix + "=" + mUsername + "," + dnSuffix;
						return authenticateOnServer(userDN, mPassword, ip, port, dnPrefix, dnSuffix);
					}
					catch(NamingException ne)
					{
						/*
						 * To print the exception stack trace
						 */
						ne.printStackTrace();
						String errorMsg = new EventMsg(LogEventCode.LD_SERVER_NOT_REACHABLE, new Object[] { ip, String.valueOf(port), ne.getMessage() }).getDecodedMsg();
						logger.error(errorMsg);
						throw new LoginSystemException(ne);
					}					
			}
			else
			{
				auditLogger.logEvent(LogEventCode.INVALID_CREDENTIALS, new Object[] { MODULE_NAME,mUsername });
				throw new InvalidCredentialsException(msg);	
			}			
			
		} 
		catch(InvalidAttributeValueException iave)
		{								
			String msg = new EventMsg(LogEventCode.LOGIN_EXCEEDED_PASSWORD_RETRY, new Object[] { mUsername }).getDecodedMsg();
			auditLogger.error(msg);
			throw new InvalidCredentialsException(msg);		 												
		}		
		catch(NamingException e)
		{
			// If the username doesn't contain domain name, try making the DN by appending the prefix and suffix
			if (!mUsername.contains("\\"))
				userDN = dnPrefix + "=" + mUsername + "," + dnSuffix;
			
			try 
			{
				//Proceed with the authentication on the LDAP server
				//Invoke a private method
				return authenticateOnServer(userDN, mPassword, ip, port, dnPrefix, dnSuffix);
			}
			//If it fails due to invalid credentials, 
			catch(AuthenticationException ae)
			{
				String msg = LDAPAuthExceptionUtil.parseLDAPAuthException(ae.getMessage(), mUsername);
				AuditLogUtil.auditLog(auditLogger, 
						AuditLogUtil.getAuditlog(AuditLogUtil.INVALID_CREDENTIAL,
						mUsername, "", "Login", "FAILED", 
								LDAPLoginModule.class.getSimpleName(),"")
						);
				throw new InvalidCredentialsException(msg);		 
			}
			catch(InvalidAttributeValueException iave)
			{								
				String msg = new EventMsg(LogEventCode.LOGIN_EXCEEDED_PASSWORD_RETRY, new Object[] { mUsername }).getDecodedMsg();
				AuditLogUtil.auditLog(auditLogger, 
						AuditLogUtil.getAuditlog(AuditLogUtil.PASSWORD_RETRY_EXCCED,
						mUsername, "", "Password Retry", "FAILED", 
								LDAPLoginModule.class.getSimpleName(),"")
						);
				throw new InvalidCredentialsException(msg);		 												
			} 	
			catch(NamingException ne)
			{			
				/*
				 * To print the exception stack trace
				 */
				ne.printStackTrace();
				String msg = new EventMsg(LogEventCode.LD_SERVER_NOT_REACHABLE, new Object[] { ip, String.valueOf(port), ne.getMessage() }).getDecodedMsg();
				logger.error(msg);
				throw new LoginSystemException(ne);
			} 									
		}				
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#commit()
	 */
	@Override
	public boolean commit() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "commit"});
		return super.commit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#abort()
	 */
	@Override
	public boolean abort() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "abort"});
		return super.abort();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#logout()
	 */
	@Override
	public boolean logout() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "logout"});
		return super.logout();
	}
}
