package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.ContainerContextFactory;
import com.jaltatia.security.iam.IContainerContext;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.config.ITrustConfiguration;
import com.jaltatia.security.iam.config.TrustConfigFactory;
import com.jaltatia.security.iam.util.DBConnectionUtil;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.LoginSystemException;
import com.jaltatia.security.iam.util.SubjectMapperUtil;

import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Abstract class that implements methods to support the JAAS LoginModule interface. 
 * Does not implement the login method itself. That is left to concrete subclasses.
 */
public abstract class AbstractLoginModule implements LoginModule {

	/**
	 * Only read in this class: passed into identity mapping and copied onto the principal at
	 * commit.
	 */
	protected String authServerInfo = null;
	
	/** User Principal member */
	protected JaltatiaPrincipal userPrincipal = null;

	/** Factory for logger used by the abstract class */
	static Logger logger = LogEventCode.getLogger();

	static Logger secLogger = LogEventCode.getSecurityLogger();

	static Logger auditLogger  = LogEventCode.getAuditLogger();

	private static final String MODULE_NAME = "AbstractLoginModule";

	/** Container Context handle */
	protected IContainerContext containerContext = null;

	/** Authentication successful. */
	protected boolean authSucceeded = false;

	/** Username provided. */
	protected String mUsername = null;

	/** Internal Username provided after mapping. */
	protected String mappedUsername = null;

	/**
	 * Passed to SubjectMapperUtil during mapping, and recorded on the principal by commit.
	 */
	protected String authMechanism = null;

	// configuration -- member data provided to initialize method
	/**
	 * State information shared by initialize methods of all login module
	 * classes in chain
	 */
	protected Map mSharedState;

	/** Options per particular login module */
	protected Map mOptions;

	/** State variable for the Subject passed into initialize method */
	protected Subject mSubject;

	// I/O
	/** Callback handler passed to initialize method */
	protected CallbackHandler mCallbackHandler;

	// methods
	/**
	 * Initializes this <code>LoginModule</code>.
	 * <p>
	 * 
	 * @param subject
	 *            the <code>Subject</code> to be authenticated.
	 * 
	 * @param callbackHandler
	 *            a <code>CallbackHandler</code> for communicating with the
	 *            end user (prompting for usernames and passwords, for example).
	 * 
	 * @param sharedState
	 *            shared <code>LoginModule</code> state.
	 * 
	 * @param options
	 *            options specified in the login <code>Configuration</code> for
	 *            this particular <code>LoginModule</code>.
	 */
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) {
		// Stores the JAAS inputs and pushes the database settings from the module options into
		// DBConnectionUtil through static setters, every time a module is initialized.
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {
				MODULE_NAME, "initialize" });

		this.mSubject = subject;
		this.mCallbackHandler = callbackHandler;
		this.mSharedState = sharedState;
		this.mOptions = options;

		// Clears any result from a previous login on this instance.
		authSucceeded = false;

		// Get the database connection properties
		String schemaName = null;
		if (mOptions != null) {
			schemaName = (String) mOptions
					.get("DB_SCHEMA_NAME");
			// Throughout this method an empty option string is treated the same as an absent one.
			if (schemaName != null && schemaName.length() == 0) {
				schemaName = null;
			}
			// Called even when the option is missing, so a null schema name is passed through.
			DBConnectionUtil.setSchemaName(schemaName);

			// Check for DSN - if it is configured, then we need to use that for
			// connections and therefore other parameters
			// are not required.
			String dsName = (String) mOptions
					.get("DB_JNDI_NAME");
			if (dsName != null && dsName.length() == 0)
				dsName = null;
			// A non-empty DB_JNDI_NAME takes precedence; the user, password, URL, driver and SSL
			// options are then ignored.
			if (dsName == null) {
				// JNDI name is not provided, so see if other parameters are
				// available
				String userName = (String) mOptions
						.get("DB_USERNAME");
				if (userName != null && userName.length() == 0)
					userName = null;
				String password = (String) mOptions
						.get("DB_PASSWORD");
				if (password != null && password.length() == 0)
					password = null;
				String connURL = (String) mOptions
						.get("DB_CONNECTION_URL");
				if (connURL != null && connURL.length() == 0)
					connURL = null;
				String driverClass = (String) mOptions
						.get("DB_DRIVER_CLASSNAME");
				if (driverClass != null && driverClass.length() == 0)
					driverClass = null;

				DBConnectionUtil.setProperties(null, userName, password,
						connURL, driverClass);
				String sslReqd = (String) mOptions
						.get("DB_SSL_NEEDED");
				logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[] {
						"sslReqd", sslReqd });
				// A missing or empty DB_SSL_NEEDED leaves SSL untouched. Per Boolean.parseBoolean,
				// only "true" in any case enables it, and this code only ever sets it to true.
				if (sslReqd != null && sslReqd.length() > 0) {
					// we have value for ssl connection needed.
					boolean isSSLReqd = Boolean.parseBoolean(sslReqd);
					logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[] {
							"isSSLReqd", isSSLReqd });
					if (isSSLReqd) {
						// Read the keystore and trust store details
						DBConnectionUtil.setSslRequired(true);
						String keyStorePassword = null;
						String keyStorePath = null;
						String keyAlias = null;
						String keyPassword = null;
						String trustStorePath = null;
						String trustStorePassword = null;
						keyStorePath = (String) mOptions
								.get("DB_SSL_KEYSTORE_PATH");
						keyStorePassword = (String) mOptions
								.get("DB_SSL_KEYSTORE_PASSWORD");
						trustStorePath = (String) mOptions
								.get("DB_SSL_TRUSTSTORE_PATH");
						trustStorePassword = (String) mOptions
								.get("DB_SSL_TRUSTSTORE_PASSWORD");
						keyAlias = (String) mOptions
								.get("DB_SSL_KEYALIAS");
						keyPassword = (String) mOptions
								.get("DB_SSL_KEY_PASSWORD");
						// If either trust store option is missing, all six key and trust values
						// come from the "iam_db" trust configuration, replacing any key store
						// options given. If the configuration is unavailable, the values read so
						// far are kept.
						if (trustStorePath == null || trustStorePassword == null) {
							// get them from the iam_db trust configuration
							try {
								ITrustConfiguration trustConfig = TrustConfigFactory
										.getInstance("iam_db");
								keyStorePath = trustConfig.getKeyStorePath();
								keyStorePassword = trustConfig
										.getKeyStorePassword();
								keyAlias = trustConfig.getKeyAlias();
								keyPassword = trustConfig.getKeyPassword();
								trustStorePath = trustConfig.getTrustStorePath();
								trustStorePassword = trustConfig
										.getTrustStorePassword();
							} catch (ConfigNotAvailableException e1) {
								e1.printStackTrace();
								logger.logEvent(LogEventCode.TM_CONFIG_NOT_AVAILABLE, new Object[] {
										"Database connection over SSL",
										"iam_db",
										e1.getMessage() });
							}
						}
						// The trust store values are set even when they are null.
						DBConnectionUtil
								.setTrustStorePassword(trustStorePassword);
						DBConnectionUtil.setTrustStorePath(trustStorePath);
						// Key material is set only when both the key store path and its password
						// are known; otherwise nothing key-related is changed.
						if (keyStorePassword != null && keyStorePath != null) {
							DBConnectionUtil.setKeyAlias(keyAlias);
							DBConnectionUtil.setKeyPassword(keyPassword);
							DBConnectionUtil
									.setKeyStorePassword(keyStorePassword);
							DBConnectionUtil.setKeyStorePath(keyStorePath);
						}
					}
				}
			} else {
				// JNDI name is provided.
				DBConnectionUtil.setProperties(dsName, null, null, null, null);
			}
		}
		// A missing container context is logged, not thrown; containerContext stays null, so abort
		// and logout skip it.
		try {
			containerContext = ContainerContextFactory.getInstance();
			if (containerContext != null) {
				// share modules state with container context
				containerContext.set("loginModuleSharedState",
						mSharedState);
			}
		} catch (ConfigNotAvailableException e) {
			String msg = new EventMsg(LogEventCode.CC_INST_FAILED,
					new Object[] { e.getMessage() }).getDecodedMsg();
			logger.error(msg);
		}
	}

	/**
	 * Authenticate the user. Must be implemented by concrete classes.
	 * 
	 * @return Whether identity was authenticated.
	 * @exception LoginException
	 *                Exception if the authentication was not successful.
	 */
	abstract public boolean login() throws LoginException;

	/**
	 * If authentication succeeded, creates the user principal and adds it to
	 * the subject.
	 * <p>
	 * 
	 * @return <code>true</code> if authentication succeeded, otherwise
	 *         <code>false</code>.
	 * 
	 * @exception LoginException
	 *                if the commit fails.
	 */
	@Override
	public boolean commit() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {
				MODULE_NAME, "commit" });
		// mappedUsername is expected to have been set by performSubjectMapping during login.
		if (authSucceeded) {
			userPrincipal = new JaltatiaPrincipal(mappedUsername);
			userPrincipal.setAuthMech(authMechanism);
			userPrincipal.setAuthPrincipal(mUsername);
			userPrincipal.setAuthTime(new Date());
            userPrincipal.setAuthServerInfo(authServerInfo);
            userPrincipal.setSubject(mSubject);
			// Skipped when an equal principal is already present, so a repeated commit adds no
			// duplicate; equality is as JaltatiaPrincipal defines it.
			if (!mSubject.getPrincipals().contains(userPrincipal)) {
				mSubject.getPrincipals().add(userPrincipal);
				logger.logEvent(LogEventCode.LM_ADDING_PRINCIPAL, new Object[] {
						MODULE_NAME, userPrincipal.toString(),
						mSubject.toString() });
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method is called if the authentication has failed. It resets the
	 * authentication state and aborts the container context.
	 * <p>
	 * 
	 * @return the result of the container context abort, or <code>true</code>
	 *         if there is no container context.
	 * @exception LoginException
	 *                if the abort fails.
	 */
	@Override
	public boolean abort() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {
				MODULE_NAME, "abort" });
		// Clears the success flag and takes back the principal a commit added, then returns the
		// container context's abort result when one exists.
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

	/**
	 * Method to logout.
	 * <p>
	 * 
	 * @return <code>true</code> if this method succeeded, or <code>false</code>
	 *         if this <code>LoginModule</code> should be ignored.
	 * @exception LoginException
	 *                if the logout fails.
	 */
	@Override
	public boolean logout() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {
				MODULE_NAME, "logout" });
		// Returns false when login never succeeded, so this module is ignored. Otherwise it
		// removes the principal and returns the container context's logout result, or true when
		// there is none.
		if (authSucceeded) {
			// userPrincipal is cleared only when it was found in the subject.
			if (mSubject.getPrincipals().contains(userPrincipal)) {
				mSubject.getPrincipals().remove(userPrincipal);
				userPrincipal = null;
			}
			if (containerContext != null) {
				return containerContext.logout();
			}
		} else
			return false;

		return true;
	}

	/**
	 * After successful authentication, sets mappedUsername, either through database mapping or as
	 * the plain username. A mapping failure clears authSucceeded and throws, so commit then adds
	 * no principal.
	 */
	protected boolean performSubjectMapping() throws LoginException {
		// authentication succeeded so attempt identity mapping
		if (authSucceeded) {
			logger.logEvent(LogEventCode.AUTH_SUCCEEDED, new Object[] {
					MODULE_NAME, mUsername });
			// Check if DB Identity Mapping is to be performed. Default is true.
			boolean dbMappingOn = true;
			// check IDENTITY_MAPPING value
			String identityMapping = (String) mOptions
					.get("IDENTITY_MAPPING");
			// A missing or empty IDENTITY_MAPPING keeps mapping on. Any other value must be "true"
			// to keep it; e.g. "yes" parses to false, and mappedUsername then equals mUsername.
			if (identityMapping != null && identityMapping.length() > 0) {
				dbMappingOn = Boolean.parseBoolean(identityMapping);
			}
			logger.logEvent(
					LogEventCode.SM_EXTERNAL_TO_INTERNAL_ID_FLAG,
					new Object[] { dbMappingOn });
			if (dbMappingOn) {
				try {
					mappedUsername = SubjectMapperUtil
							.mapIdentityToInternalId(mUsername, authMechanism, authServerInfo);
				} catch (LoginSystemException e) {
					logger.error(e.getMessage());
					authSucceeded = false;
					throw new LoginException(e.getMessage());
				}
				logger.logEvent(LogEventCode.SM_INTERNAL_USER_VALUE, new Object[] {
						mUsername, mappedUsername });
			} else {
				mappedUsername = mUsername;
			}
			logger.logEvent(LogEventCode.LM_RETURNING_TRUE, new Object[] {
					MODULE_NAME, "login" });
			return true;
		}
		// authentication failed
		return false;
	}
}
