package com.jaltatia.security.iam.config;

import java.util.Properties;

/**
 * The methods and definitions in this interface are used to read and update
 * the IAM configuration. The method definition are vendor independent, but they rely
 * on vendor specific classes to instantiate the object represented in this interface
 * and gather relevant configuration data.
 * <p>
 * Vendor logic for reading data from a configuration file should reside in an
 * implementing linked class as well as any SPM or DB data load relevant to a vendor. 
 * </p>
 * <p>
 * Any implementations of this interface should implement dynamic updates if desired 
 * using the {@link #updateConfiguration} method.  
 * </p>
 *
 */
public interface IIAMConfiguration {
	
	/*
	 * The values defined below are used as the 'keys' in the property file
	 */

	// A configuration data item, providing the link used to enable users to change their IAM password. 
	static final String CONFIG_ENTRY_CHANGE_PASSWORD_URL = "CHANGE_PASSWORD_URL";
	
	// A configuration data item, providing the default IAM administrator password to be used when no other value is applicable.
	static final String CONFIG_ENTRY_DEFAULT_ADMIN_PASSWORD = "DEFAULT_ADMIN_PASSWORD";
	
	// A configuration data item, providing the name of the non-human or automated user  which communicate with IAM to perform administrative or management functions.
	static final String CONFIG_ENTRY_NHI_USERNAME = "NHI_USERNAME";
	
	// A configuration data item, providing the method used to authenticate the client 
	static final String CONFIG_ENTRY_AUTHENTICATION_MECH = "AUTHENTICATION_MECHANISM";
	
	// A configuration data item, providing the method used to map the authenticated client's identity to a given application managed identity
	static final String CONFIG_ENTRY_IDENTITY_MAPPING = "IDENTITY_MAPPING";
	
	// A configuration data item, providing the list of URIs that are secured by the IAM daemon. This applies to web interfaces only.
	static final String CONFIG_ENTRY_SECURED_URI_LIST = "SECURED_URI_LIST";
	
	// A configuration data item, providing the uri to the login page to be used by IAM.
	static final String CONFIG_ENTRY_LOGIN_PAGE_URI = "LOGIN_PAGE_URI";
	
	// A configuration data item, providing the URL to redirect to in case there is a system error in the authentication system. (Applicable only to BL authentication)
	static final String CONFIG_ENTRY_LOGIN_SYSTEM_ERROR_REDIRECT_URL = "LOGIN_SYSTEM_ERROR_REDIRECT_URL";
	
	// A configuration data item containing the flag which specifies whether we should internally redirect to given URL in case there is a system error in the authentication system (Applicable only to BL authentication). 
	static final String CONFIG_ENTRY_LOGIN_SYSTEM_ERROR_REDIRECT = "LOGIN_SYSTEM_ERROR_REDIRECT_TO_URL";
	
	// A configuration data item which provides the IP address of the Radius server for the User and Device Authenicator class. 
	static final String CONFIG_ENTRY_RADIUS_SERVER = "RADIUS_SERVER";
	
	// A configuration data item which provides the primary IP address of the Radius server for the User and Device Authenicator class 
	static final String CONFIG_ENTRY_RADIUS_PRIMARY_HOST = "RADIUS_PRIMARY_HOST";
	/**
	 * Auth port for RADIUS_PRIMARY_HOST. Every key here is matched by its string value, so
	 * renaming a constant is harmless, but changing its string stops existing profile entries from
	 * being found.
	 */
	static final String CONFIG_ENTRY_RADIUS_PRIMARY_AUTH_PORT = "RADIUS_PRIMARY_AUTH_PORT";
	/**
	 * Shared secret for RADIUS_PRIMARY_HOST; getProperty hands it back as stored, the same as any
	 * other entry.
	 */
	static final String CONFIG_ENTRY_RADIUS_PRIMARY_SHARED_SECRET = "RADIUS_PRIMARY_SHARED_SECRET";
	
	// A configuration data item which provides the secondary IP address of the Radius server for the User and Device Authenicator class 
	static final String CONFIG_ENTRY_RADIUS_SECONDARY_HOST = "RADIUS_SECONDARY_HOST";
	/**
	 * Secondary keys mirror the primary ones and differ only in the SECONDARY segment of the
	 * string.
	 */
	static final String CONFIG_ENTRY_RADIUS_SECONDARY_AUTH_PORT = "RADIUS_SECONDARY_AUTH_PORT";
	/**
	 * Shared secret for RADIUS_SECONDARY_HOST, kept apart from the primary secret so the two hosts
	 * can hold different values.
	 */
	static final String CONFIG_ENTRY_RADIUS_SECONDARY_SHARED_SECRET = "RADIUS_SECONDARY_SHARED_SECRET";
	
	// A configuration data item which provides the maximum time a client retries in case of no response from the server
	static final String CONFIG_ENTRY_RADIUS_TIMEOUT = "RADIUS_TIMEOUT";
	
	// A configuration data item which provides the maximum number of retries for radius client.
	static final String CONFIG_ENTRY_RADIUS_NUM_RETRIES = "RADIUS_NUM_RETRIES";
	
	// A configuration data item which provides the digest authentication nonce private key, used to mitigate replay attacks
	static final String CONFIG_ENTRY_DIGEST_NONCE_PRIVATE_KEY = "DIGEST_NONCE_PRIVATE_KEY";
	
	// A configuration data item which provides the allowed time period of HTTP digest authentication nonce (used to mitigate replay attacks)
	static final String CONFIG_ENTRY_DIGEST_NONCE_VALIDITY_PERIOD = "DIGEST_NONCE_VALIDITY_PERIOD";
	
	// A configuration data item which provides the realm name used in digest authentication
	static final String CONFIG_ENTRY_REALM_NAME = "REALM_NAME";
	
	// LDAP configuration
	//

	// A configuration data item which provides the ip address of the primary LDAP server for the Application User Authenticator class 
	static final String CONFIG_ENTRY_LDAP_PRIMARY_HOST = "LDAP_PRIMARY_HOST";
	/**
	 * Port for LDAP_PRIMARY_HOST, held in its own entry apart from the host and its SSL flag.
	 */
	static final String CONFIG_ENTRY_LDAP_PRIMARY_PORT = "LDAP_PRIMARY_PORT";
	// 'TRUE' if SSL is required for communicating with the primary LDAP server and 'FALSE' otherwise.
	static final String CONFIG_ENTRY_LDAP_PRIMARY_SSL_REQD = "LDAP_PRIMARY_SSL_REQD";
	
	// A configuration data item which provides the ip address of the secondary LDAP server for the Application User Authenticator class 
	static final String CONFIG_ENTRY_LDAP_SECONDARY_HOST = "LDAP_SECONDARY_HOST";
	/**
	 * Port for LDAP_SECONDARY_HOST, the secondary counterpart of LDAP_PRIMARY_PORT.
	 */
	static final String CONFIG_ENTRY_LDAP_SECONDARY_PORT = "LDAP_SECONDARY_PORT";
	// 'TRUE' if SSL is required for communicating with the secondary LDAP server and 'FALSE' otherwise.
	static final String CONFIG_ENTRY_LDAP_SECONDARY_SSL_REQD = "LDAP_SECONDARY_SSL_REQD";
	
	// A configuration data item which provides the base DN used in the LDAP search.
	static final String CONFIG_ENTRY_LDAP_BASE_DN = "LDAP_BASE_DN";
	// A configuration data item which provides the prefix to be appended to the user name provided with the login such that it matches the naming attribute of an LDAP entry.
	static final String CONFIG_ENTRY_LDAP_USERNAME_PREFIX = "LDAP_USERNAME_PREFIX";
	
	// SSL Alias of the key used in creating SSL context for LDAP connections.
	static final String CONFIG_ENTRY_LDAP_SSL_ALIAS = "LDAP_SSL_ALIAS";
	
	// SAML SP configuration item names
	//
	static final String CONFIG_ENTRY_SAML_IDP_LOGIN_URL = "SAML_IDP_LOGIN_URL";
	/**
	 * Each SAML key string starts with SAML_ and, apart from the one noted below, matches its
	 * constant name.
	 */
	static final String CONFIG_ENTRY_SAML_BINDING = "SAML_BINDING";
	static final String CONFIG_ENTRY_SAML_SP_NAME = "SAML_SP_NAME";
	static final String CONFIG_ENTRY_SAML_PROVIDER_ID = "SAML_PROVIDER_ID";
	static final String CONFIG_ENTRY_SAML_AUTHN_REQ_GET_OR_POST = "SAML_AUTHN_REQ_GET_OR_POST";
	/**
	 * The constant name is shortened, but the key string is SAML_ARTIFACT_RESOLUTION_URL, and
	 * profile entries must use that string.
	 */
	static final String CONFIG_ENTRY_SAML_ARFCT_RES_URL = "SAML_ARTIFACT_RESOLUTION_URL";
	/**
	 * Flag entry. Like every value here it is held as a string, so any parsing is up to the
	 * reader.
	 */
	static final String CONFIG_ENTRY_SAML_NEED_SSL = "SAML_NEED_SSL";
	/**
	 * User name for HTTP authentication, paired with SAML_HTTP_AUTH_PASSWORD.
	 */
	static final String CONFIG_ENTRY_SAML_HTTP_AUTH_USERNAME = "SAML_HTTP_AUTH_USERNAME";
	static final String CONFIG_ENTRY_SAML_HTTP_AUTH_PASSWORD = "SAML_HTTP_AUTH_PASSWORD";
	/**
	 * SAML has three separate alias keys: this one, the HTTP SSL alias and the signature alias, so
	 * each can hold a different value.
	 */
	static final String CONFIG_ENTRY_SAML_IDP_ALIAS = "SAML_IDP_ALIAS";
	/**
	 * NEED and VERIFY are separate signature keys and are set independently.
	 */
	static final String CONFIG_ENTRY_SAML_NEED_SIGNATURE = "SAML_NEED_SIGNATURE";
	static final String CONFIG_ENTRY_SAML_VERIFY_SIGNATURE = "SAML_VERIFY_SIGNATURE";
	/**
	 * Compression and URL encoding of the request are separate flags, each set on its own key.
	 */
	static final String CONFIG_ENTRY_SAML_COMPRESS_AUTHN_REQ = "SAML_COMPRESS_AUTHN_REQ";
	static final String CONFIG_ENTRY_SAML_URL_ENCODE_AUTHN_REQ = "SAML_URL_ENCODE_AUTHN_REQ";
	static final String CONFIG_ENTRY_SAML_HTTP_SSL_ALIAS = "SAML_HTTP_SSL_ALIAS";
	static final String CONFIG_ENTRY_SAML_SIGNATURE_ALIAS = "SAML_SIGNATURE_ALIAS";
	
	// Database configuration item names
	static final String CONFIG_ENTRY_DB_CONNECTION_URL = "DB_CONNECTION_URL";
	/**
	 * Credentials for DB_CONNECTION_URL; the password is read through getProperty like any other
	 * value.
	 */
	static final String CONFIG_ENTRY_DB_USERNAME = "DB_USERNAME";
	static final String CONFIG_ENTRY_DB_PASSWORD = "DB_PASSWORD";
	static final String CONFIG_ENTRY_DB_DRIVER_CLASSNAME = "DB_DRIVER_CLASSNAME";
	// JNDI name used to locate an existing database connection
	static final String CONFIG_ENTRY_DB_JNDI_NAME = "DB_JNDI_NAME";
	/**
	 * Schema name, a separate entry from the connection URL.
	 */
	static final String CONFIG_ENTRY_DB_SCHEMA_NAME = "DB_SCHEMA_NAME";
	/**
	 * Database SSL flag. The keystore, truststore and key entries below hold the matching paths,
	 * passwords and alias.
	 */
	static final String CONFIG_ENTRY_DB_SSL_NEEDED = "DB_SSL_NEEDED";
	static final String CONFIG_ENTRY_DB_SSL_KEYSTORE_PATH = "DB_SSL_KEYSTORE_PATH";
	static final String CONFIG_ENTRY_DB_SSL_KEYSTORE_PASSWORD = "DB_SSL_KEYSTORE_PASSWORD";
	static final String CONFIG_ENTRY_DB_SSL_TRUSTSTORE_PATH = "DB_SSL_TRUSTSTORE_PATH";
	static final String CONFIG_ENTRY_DB_SSL_TRUSTSTORE_PASSWORD = "DB_SSL_TRUSTSTORE_PASSWORD";
	/**
	 * Alias of the key inside the keystore named by DB_SSL_KEYSTORE_PATH, with its own password
	 * entry below.
	 */
	static final String CONFIG_ENTRY_DB_SSL_KEYALIAS = "DB_SSL_KEYALIAS";
	static final String CONFIG_ENTRY_DB_SSL_KEY_PASSWORD = "DB_SSL_KEY_PASSWORD";

	//Basic or Digest Auth Configuration entry.
	static final String CONFIG_ENTRY_BASIC_OR_DIGEST_AUTH = "BASIC_OR_DIGEST_AUTHENTICATION";

	//number of active session to keep track of.
	static final String CONFIG_ENTRY_NUM_OF_ACTIVE_SESSIONS = "NUMBER_OF_ACTIVE_SESSIONS";

	/**
	 * Get the complete set of configuration properties.
	 * @return complete set of configuration properties in a {@link Properties} object
	 */
	Properties getProperties();

	/**
	 * Techniques for pulling a specific property may vary, but for a key/value pair
	 * model, a simple get by name will likely be the solution.
	 * @param propName name of property (configuration key) to be pulled
	 * @return the corresponding value to propName passed in.  
	 */
	String getProperty(String propName);

	/**
	 * Method used to update the configuration values. 
	 * @param props {@link Properties} containing changed configuration parameters which 
	 * 		  should be updated. Note that the assumption is that any parameters updated 
	 * 		  represent a completed configuration change. That is, we assume the parameters 
	 * 		  passed in are NOT a partial amount, but form a self-consistent configuration.
	 * @throws ConfigNotAvailableException Config is unreachable for some reason.
	 */
	void updateConfiguration(Properties props) throws ConfigNotAvailableException;
	
	/** 
	 * Method used to signal that updates from SPM should be terminated.
	 */
	void terminateUpdates();
	
	/**
	 * Method used to provide any configuration details specific to a vendor/implementation.
	 * This is especially usefull for implementations using files as here the implementation specific
	 * details may be required to locate the configuration files.
	 * It can be used while logging events to report the location of the configuration entries etc.
	 * @return String representing the details of the configuration
	 */
	String getConfigDetails();
	
}
