/*
 * Implements a JAAS login module that reads a username through a NameCallback and maps it to the
 * name the rest of the system uses. initialize must run first: it fills a list of internal
 * usernames from the options and configures DBConnectionUtil, either with a JNDI datasource name
 * or with JDBC and optional SSL settings. In login, internal usernames map to themselves with no
 * database access; any other name goes through an ISubjectMapper over a fresh connection. On
 * success, login writes the mapped name into the shared state and the container context. commit
 * turns it into a JaltatiaPrincipal on the Subject, and abort and logout take that principal back
 * off.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.ContainerContextFactory;
import com.jaltatia.security.iam.IContainerContext;
import com.jaltatia.security.iam.ISubjectMapper;
import com.jaltatia.security.iam.SubjectMapperFactory;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.config.ITrustConfiguration;
import com.jaltatia.security.iam.config.TrustConfigFactory;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.DBConnectionUtil;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class BaseLoginModule implements LoginModule {

	Subject mSubject;
	CallbackHandler mCallbackHandler;
	protected Map mSharedState;
	Map mOptions;
	IAMConstants.USE_TYPE currentUse;

	/**
	 * These loggers are set once in the static block, and every instance shares them.
	 */
	static Logger logger = null;
	static Logger secLogger = null;
	static Logger auditLogger = null;

	static {
		logger = LogEventCode.getLogger();
		secLogger = LogEventCode.getSecurityLogger();
		auditLogger = LogEventCode.getAuditLogger();
	}
	/**
	 * This name goes into every log event. It is a non-static field, so a subclass can assign its
	 * own name.
	 */
	protected String MODULE_NAME = "BaseLoginModule";
	/**
	 * This stays null if ContainerContextFactory throws in initialize, so every later use checks
	 * for null first.
	 */
	protected IContainerContext containerContext = null;

	JaltatiaPrincipal userPrincipal = null;

	/**
	 * Only a successful login sets this to true. It decides whether commit builds a principal and
	 * whether logout does anything.
	 */
	protected boolean authSucceeded = false;
	protected String mUsername = null;
	protected String mappedUsername = null;

	/**
	 * Names listed here skip the database mapping in login. The list can hold zero, one or two
	 * entries, and the same name can appear twice.
	 */
	protected List<String> internalUsers = new ArrayList<String>();
	
	/**
	 * This holds the JNDI datasource name, or null. commit puts it into the principal's server
	 * info as it is, so when it is unset the text ends in "null".
	 */
	String dsName = null;
	
	/**
	 * login stores the mapped name under this shared-state key, so other modules in the same stack
	 * can read it.
	 */
	protected static final String LOGIN_NAME_KEY = "javax.security.auth.login.name";
	private static final String SCHEMA_NAME = "DB_SCHEMA_NAME";

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
	Map<String, ?> options) {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "initialize" });

		mSubject = subject;
		mCallbackHandler = callbackHandler;
		// The module keeps a reference to the caller's shared-state map rather than a copy. The
		// put in login therefore writes into the LoginContext's own map.
		mSharedState = sharedState;
		mOptions = options;
		String schemaName = null;
		// If options is null, nothing is sent to DBConnectionUtil here, so any earlier
		// configuration stays in effect.
		if (mOptions != null) {
			
			// Look for the NHI and System usernames, and add them to the array
			if (null != mOptions.get("NHI_USERNAME")) {
				internalUsers.add(mOptions.get("NHI_USERNAME").toString());
			}
	
			if (null != mOptions.get("SYSTEM_USERNAME")) {
				internalUsers.add(mOptions.get("SYSTEM_USERNAME").toString());
			}
			// An empty option counts as unset. Each database option is normalized to null this way
			// so DBConnectionUtil sees only one unset value.
			schemaName = (String) mOptions.get(SCHEMA_NAME);
			if(schemaName != null ){
				if(schemaName.length() == 0){
					schemaName = null;
				}
			}
			//Set Schema Name
			DBConnectionUtil.setSchemaName(schemaName);

			dsName = (String) mOptions.get("DB_JNDI_NAME");
			if(dsName != null ){
				if(dsName.length() == 0){
					dsName = null;
				}
			}			
			// With no JNDI name, the module sends direct JDBC settings instead. The else branch
			// passes only the datasource name and nulls for everything else.
			if(dsName == null){
				String userName = (String) mOptions.get("DB_USERNAME");
				if(userName != null ){
					if(userName.length() == 0){
						userName = null;
					}
				}			
				String password = (String) mOptions.get("DB_PASSWORD");
				if(password != null ){
					if(password.length() == 0){
						password = null;
					}
				}
				String connURL = (String) mOptions.get("DB_CONNECTION_URL");
				if(connURL != null ){
					if(connURL.length() == 0){
						connURL = null;
					}
				}
				String driverClass = (String) mOptions.get("DB_DRIVER_CLASSNAME");
				if(driverClass != null ){
					if(driverClass.length() == 0){
						driverClass = null;
					}
				}
				DBConnectionUtil.setProperties(null,userName, password, connURL, driverClass);
				String sslReqd = (String) mOptions.get("DB_SSL_NEEDED");
				logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"sslReqd",sslReqd});
				// SSL is turned on only when the option is non-empty and Boolean.parseBoolean
				// returns true, which it does only for "true" in any case. For example, "yes"
				// leaves SSL off.
				if(sslReqd != null && sslReqd.length() > 0){
					boolean isSSLReqd = Boolean.parseBoolean(sslReqd);
					logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"isSSLReqd",isSSLReqd});
					if(isSSLReqd){
						DBConnectionUtil.setSslRequired(true);
						String keyStorePassword = null;
						String keyStorePath = null;
						String keyAlias = null;
						String keyPassword = null;
						String trustStorePath = null;
						String trustStorePassword = null;
						/** Read SSL params from config of JAAS property file */
						keyStorePath = (String) mOptions.get("DB_SSL_KEYSTORE_PATH");
						keyStorePassword = (String) mOptions.get("DB_SSL_KEYSTORE_PASSWORD");
						trustStorePath = (String) mOptions.get("DB_SSL_TRUSTSTORE_PATH");
						trustStorePassword = (String) mOptions.get("DB_SSL_TRUSTSTORE_PASSWORD");
						keyAlias = (String) mOptions.get("DB_SSL_KEYALIAS");
						keyPassword = (String) mOptions.get("DB_SSL_KEY_PASSWORD");
						// If either trust store option is missing, all four store settings come
						// from the "iam_db" trust configuration, which replaces the keystore
						// values read from the options as well. If that configuration is not
						// available, the option values, possibly null, are used unchanged.
						if(trustStorePath == null || trustStorePassword == null ){
							try {
								/** Get TrustConfiguration using TrustConfigFactory */
								ITrustConfiguration trustConfig = TrustConfigFactory
										.getInstance("iam_db");
								keyStorePath = trustConfig.getKeyStorePath();
								keyStorePassword = trustConfig
										.getKeyStorePassword();
								trustStorePath = trustConfig.getTrustStorePath();
								trustStorePassword = trustConfig
										.getTrustStorePassword();
							} catch (ConfigNotAvailableException e1) {
								e1.printStackTrace();
								logger.logEvent(
										LogEventCode.TM_CONFIG_NOT_AVAILABLE,
										new Object[] {
												("Database connection over SSL"),
												"iam_db", e1.getMessage() });
							}
						}
						DBConnectionUtil
								.setTrustStorePassword(trustStorePassword);
						DBConnectionUtil.setTrustStorePath(trustStorePath);

						// The key alias, key password and keystore are set only when both the
						// keystore path and its password are known. Otherwise only the trust store
						// settings are set.
						if (keyStorePassword != null && keyStorePath!=null) {
							DBConnectionUtil.setKeyAlias(keyAlias);
							DBConnectionUtil.setKeyPassword(keyPassword);
							/** Set SSL params for DB connection */
							DBConnectionUtil
									.setKeyStorePassword(keyStorePassword);
							DBConnectionUtil.setKeyStorePath(keyStorePath);
						} 
					}
				}
			}
			else{
				DBConnectionUtil.setProperties(dsName, null, null, null ,null );
			}
		}

		try {
			containerContext = ContainerContextFactory.getInstance();
			if (containerContext != null) { // add as temp pair
				// The shared-state map is published to the container context under this key. If
				// the factory fails, the error is only logged and the module carries on without a
				// context.
				containerContext.set("loginModuleSharedState", mSharedState);
			}
		} catch (ConfigNotAvailableException e) {
			String msg = new EventMsg(LogEventCode.CC_INST_FAILED, new Object[] { e.getMessage() }).getDecodedMsg();
			logger.error(msg);
		}
	}

	public boolean login() throws LoginException {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "login" });
		NameCallback nameCallback = new NameCallback("username");
		Callback[] callbacks = { nameCallback };
		try {
			// Both IOException and UnsupportedCallbackException end up as a LoginException with
			// the same event code.
			mCallbackHandler.handle(callbacks);
		} catch (IOException e) {
			String msg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, 
					new Object[] { MODULE_NAME, e.getMessage() }).getDecodedMsg();
			logger.error(msg);
			throw new LoginException(msg);
		} catch (UnsupportedCallbackException e) {
			String msg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, 
					new Object[] { MODULE_NAME, e.getMessage() }).getDecodedMsg();
			logger.error(msg);
			throw new LoginException(msg);
		} 

		mUsername = nameCallback.getName();
		// A null or empty name makes login return false instead of throwing, and authSucceeded
		// stays false.
		if ((mUsername == null) || (mUsername.length() == 0)) {
			String msg = new EventMsg(LogEventCode.WS_UNT_MISSING, 
					new Object[] { mUsername }).getDecodedMsg();
			logger.error(msg);
			return false;
		}

        // An internal user maps to itself. No connection is opened, and the access is written to
        // the audit log.
        if (this.internalUsers.contains(mUsername)) {
            logger.logEvent(LogEventCode.RMI_NHI_MATCHED, new Object[] { mUsername });
            this.mappedUsername = mUsername;
            AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(AuditLogUtil.NHI_ACCESS ,mUsername,"","NHI ACCESS","SUCCESS",BaseLoginModule.class.getSimpleName(),""));
        	
        } else {

            Connection dbConnection = DBConnectionUtil.getDBConnection();
            if (dbConnection == null) {
				String msg = new EventMsg(LogEventCode.DB_CONNECTION_NULL, new Object[] { MODULE_NAME }).getDecodedMsg();
				logger.error(msg);
				// A null connection is an error and throws, unlike a mapping that only returns
				// null.
				throw new LoginException(msg);
            }
            
            try {

                ISubjectMapper subjMapper = null;
                try {
                    subjMapper = SubjectMapperFactory.getInstance();
                } catch (ConfigNotAvailableException e) {
					String msg = new EventMsg(LogEventCode.CFG_FAILED_TO_GET, 
							new Object[] { MODULE_NAME, e.getLocalizedMessage() }).getDecodedMsg();
					logger.error(msg);
					throw new LoginException(msg);
                }
                
				// The mapper receives the schema name that initialize gave to DBConnectionUtil.
				subjMapper.setSchemaName(DBConnectionUtil.getSchemaName());
                // map may return null. That null leads to the failure branch further down.
                this.mappedUsername = subjMapper.map(mUsername, dbConnection);
                logger.logEvent(LogEventCode.MAPPED_UPM_USER,
                        new Object[] { MODULE_NAME,
                                       mappedUsername });
            } finally {
                
                // The finally block closes the connection on every path, including when the mapper
                // lookup throws. A failure while closing is only logged.
                try {
                    if (dbConnection != null) {
                        dbConnection.close();
                    }
                } catch (SQLException e) {
                	logger.logEvent(LogEventCode.DB_CONNECTION_CLOSING_PROBLEM,
							new Object[] { MODULE_NAME,
  										   e.getMessage() });
                }
            }
        }

        if (this.mappedUsername != null) {
            this.authSucceeded = true;
            // The mapped name is written to the shared state only on success.
            this.mSharedState.put(LOGIN_NAME_KEY, mappedUsername);
            // A database-mapped name can still equal an internal username. In that case it is
            // audited as an internal user and not as a normal login.
            if (!internalUsers.contains(mappedUsername)) {
            	
            	AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(AuditLogUtil.AUTH_SUCCEEDED ,mUsername,"","Login","SUCCESS",BaseLoginModule.class.getSimpleName(),""));
            }
            else{
            	String logmsg = new EventMsg(LogEventCode.AUTH_SUCCEEDED, 
						new Object[] { MODULE_NAME, mappedUsername }).getDecodedMsg();
            	AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(AuditLogUtil.AUTH_SUCCEEDED ,mUsername,"","NHI User","SUCCESS",BaseLoginModule.class.getSimpleName(),""));
            }
            
            if (containerContext != null) {
                containerContext.set("mappedUsername", mappedUsername);
                // Here login passes null for the subject and principal. commit later passes the
                // real pair.
                containerContext.setPrincipal(null, null);
            }

			logger.logEvent(LogEventCode.LM_RETURNING_TRUE,
					new Object[] { MODULE_NAME,
							   	   "login" });
            return true;
        } else {
			// An unmapped username is an error and throws, while an empty username only returns
			// false.
			String msg = new EventMsg(LogEventCode.NO_CSSECURITYIDENTITY_ENTRY, 
					new Object[] { MODULE_NAME, mUsername }).getDecodedMsg();
			AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(AuditLogUtil.CSUSERIDENTITY_FAILED ,mUsername,"","NO_CSSECURITYIDENTITY_ENTRY","FAILED",BaseLoginModule.class.getSimpleName(),""));
			
			throw new LoginException(msg);
        }
	}

	public boolean commit() throws LoginException {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "commit" });
        if (authSucceeded) {
            // The principal takes the mapped name, while the name originally entered is kept as
            // its auth principal.
            this.userPrincipal = new JaltatiaPrincipal(mappedUsername);
            this.userPrincipal.setAuthMech("LDAP");
            this.userPrincipal.setAuthPrincipal(mUsername);
            this.userPrincipal.setAuthTime(new Date());
            this.userPrincipal.setAuthServerInfo("UPM DataSource: " + dsName);
            userPrincipal.setSubject(mSubject);
			// The contains check, which relies on JaltatiaPrincipal's equality, keeps the same
			// principal from being added twice.
			if (!mSubject.getPrincipals().contains(userPrincipal)) {
				mSubject.getPrincipals().add(userPrincipal);
				logger.logEvent(LogEventCode.LM_ADDING_PRINCIPAL,
						new Object[] { MODULE_NAME,
									   userPrincipal.toString(),
									   mSubject.toString() });
			}

            if (containerContext != null) {
				containerContext.setPrincipal(mSubject, userPrincipal);
            	
                // When a context exists, its commit result becomes this module's result.
                return containerContext.commit();
            }
            return true;
        } else {
            return false;
        }
	}

	public boolean abort() throws LoginException {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "abort" });
        // Clearing the flag also makes a later logout return false.
        authSucceeded = false;
        if (userPrincipal != null) {
            mSubject.getPrincipals().remove(userPrincipal);
            userPrincipal = null;
        }
        if (containerContext != null) {
            return containerContext.abort();
        }
        return true;
	}

	public boolean logout() throws LoginException {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME, "logout" });
		if (authSucceeded) {
			// If the principal is not in the Subject, the field keeps its value. The context
			// logout still runs either way.
			if (mSubject.getPrincipals().contains(userPrincipal)) {
				mSubject.getPrincipals().remove(userPrincipal);
				userPrincipal = null;
			}

            if (containerContext != null) {
            	return containerContext.logout();
            }

            return true;
		}
		return false;
	}
}
