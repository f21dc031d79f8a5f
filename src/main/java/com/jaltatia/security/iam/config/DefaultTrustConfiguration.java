package com.jaltatia.security.iam.config;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.File;
import java.net.URI;
import java.util.Hashtable;

/**
 * Default implementation of {@link ITrustConfiguration}. This implementation retrieves keystore and truststore parameters required
 * in the TLS and signing of artifacts. 
 * 
 * The trust configuration identifiers defined in this class have associated trust parameters. For example, if a configuration with 
 * identifier <code>iam_ldap</code> is requested, the trust parameters defined for this identifier are retrieved.  
 */
public class DefaultTrustConfiguration implements ITrustConfiguration{

	/** Contains trust parameters associated with trust configuration identifiers. */
	private static Hashtable< String, Hashtable< String, String>> lookup = new Hashtable< String, Hashtable< String, String>>();
	
	/**
	 * Set once in the constructor to the shared entry from lookup, not a copy of it. A successful
	 * constructor never leaves it null.
	 */
	private Hashtable< String, String> mCurrentConfig = null;
	
	private String mConfigName = null;
	
	/** Retrieve trust store parameters. */
	private static final String TRUST_STORE_NAME_KEY = "TRUST_STORE_KEY";  
	
	/** Retrieve trust store password parameters. */
	private static final String TRUST_STORE_PW_KEY = "TRUST_STORE_PW_KEY";
	
	/** Retrieve trust store type parameters. */
	private static final String TRUST_STORE_TYPE_KEY = "TRUST_STORE_TYPE_KEY";
	
	/** Retrieve key store parameters. */
	private static final String KEY_STORE_NAME_KEY = "KEY_STORE_KEY";
	
	/** Retrieve key store password parameters. */
	private static final String KEY_STORE_PW_KEY = "KEY_STORE_PW_KEY";
	
	/** Retrieve key store type parameters. */
	private static final String KEY_STORE_TYPE_KEY = "KEY_STORE_TYPE_KEY";
	
	/** Retrieve key aliases. */
	private static final String KEY_ALIAS_KEY = "KEY_ALIAS_KEY";
	
	/** Retrieve key password parameters. */
	private static final String KEY_PW_KEY = "KEY_PW_KEY";

	/** Default logger instance.*/
	private static Logger logger = LogEventCode.getLogger(); 
	

	static{
		
		// One table serves both SAML identifiers, so iam_saml_https and iam_saml_signing share the
		// same stores, alias and passwords. Changing this table changes both.
		Hashtable< String, String> htSAML = new Hashtable< String, String>();	

		// Each store's file path, its URL escapes (such as %20 for a space) decoded. getResource
		// returns null when the file is not on the class path, and a store inside a jar has no file
		// path; either throws here. That fails class initialization, and every later use of the
		// class gets NoClassDefFoundError.
		String quickTrustStorePath = new File( URI.create( Thread.currentThread().getContextClassLoader().getResource(("IAM_TrustStore.jks")).toString())).getPath();
 		String quickKeyStorePath = new File( URI.create( Thread.currentThread().getContextClassLoader().getResource(("IAM_KeyStore.jks")).toString())).getPath();

 		// These literal keys must match the constants declared above, because the getters read the
 		// entries by those constants.
 		htSAML.put( "TRUST_STORE_KEY", quickTrustStorePath);
		htSAML.put( "TRUST_STORE_PW_KEY", "password");
		htSAML.put( "TRUST_STORE_TYPE_KEY", "JKS");
		htSAML.put( "KEY_STORE_KEY", quickKeyStorePath);
		htSAML.put( "KEY_STORE_TYPE_KEY", "JKS");
		htSAML.put( "KEY_STORE_PW_KEY", "password");
		htSAML.put( "KEY_ALIAS_KEY", "iamdev-smwa");
		htSAML.put( "KEY_PW_KEY", "password");
		lookup.put( "iam_saml_https", htSAML);
		lookup.put( "iam_saml_signing", htSAML);
		
		Hashtable< String, String> htLDAP = new Hashtable< String, String>();
		htLDAP.put( "TRUST_STORE_KEY", quickTrustStorePath);
		htLDAP.put( "TRUST_STORE_PW_KEY", "password");
		htLDAP.put( "TRUST_STORE_TYPE_KEY", "JKS");
		htLDAP.put( "KEY_STORE_KEY", quickKeyStorePath);
		htLDAP.put( "KEY_STORE_TYPE_KEY", "JKS");
		htLDAP.put( "KEY_STORE_PW_KEY", "password");
		htLDAP.put( "KEY_ALIAS_KEY", "ldap-client");
		htLDAP.put( "KEY_PW_KEY", "password");
		lookup.put( "iam_ldap", htLDAP);
		
		Hashtable< String, String> htDB = new Hashtable< String, String>();
		// Reassigned so the database entry uses its own key store, while its trust store path
		// stays the one shared with SAML and LDAP.
		quickKeyStorePath = new File( URI.create( Thread.currentThread().getContextClassLoader().getResource(("IAM_DB_KEYSTORE.jks")).toString())).getPath();
		htDB.put( TRUST_STORE_NAME_KEY, quickTrustStorePath);
		htDB.put( TRUST_STORE_TYPE_KEY, "JKS");
		htDB.put( TRUST_STORE_PW_KEY, "password");
		htDB.put( KEY_STORE_NAME_KEY, quickKeyStorePath);
		htDB.put( KEY_STORE_TYPE_KEY, "JKS");
		htDB.put( KEY_STORE_PW_KEY, "<DB_KEY_STORE_PASSWORD>");
		htDB.put( KEY_ALIAS_KEY, "iam_db");
		htDB.put( KEY_PW_KEY, "<DB_KEY_STORE_PASSWORD>");
		lookup.put( "iam_db", htDB);	
	}
	
	/**
	 * Create the instance of the configuration specified by the passed-in configuration name
	 * @param configName
	 * @throws ConfigNotAvailableException
	 */
	public DefaultTrustConfiguration( String configName) throws ConfigNotAvailableException {
		mConfigName = configName;
		// The lookup is by exact, case-sensitive name, and only iam_saml_https, iam_saml_signing,
		// iam_ldap and iam_db exist. A null name throws NullPointerException from Hashtable.
		mCurrentConfig = lookup.get( configName);
		if ( mCurrentConfig == null) { 
			// The message is built for the exception, and the same event is logged separately, so
			// the log records it even if the caller discards the exception.
			String msg = new EventMsg( LogEventCode.TM_SERVICE_NO_DEFAULT, new Object[] { configName}).getDecodedMsg();
			logger.logEvent( LogEventCode.TM_SERVICE_NO_DEFAULT, new Object[] { configName});
			throw new ConfigNotAvailableException( msg);
		}
	}
	
	@Override
	public String getConfigName() {
		return mConfigName;
	}

	/**
	 * Each getter returns null when its key is absent from the selected entry.
	 */
	@Override
	public String getKeyAlias() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( KEY_ALIAS_KEY);
		} 
		return ret;
	}

	@Override
	public String getKeyPassword() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( KEY_PW_KEY);
		} 
		return ret;
	}

	@Override
	public String getKeyStorePassword() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( KEY_STORE_PW_KEY);
		} 
		return ret;
	}

	@Override
	public String getKeyStorePath() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( KEY_STORE_NAME_KEY);
		} 
		return ret;
	}

	@Override
	public String getKeyStoreType() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( KEY_STORE_TYPE_KEY);
		} 
		return ret;
	}

	@Override
	public String getTrustStorePassword() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( TRUST_STORE_PW_KEY);
		} 
		return ret;
	}

	@Override
	public String getTrustStorePath() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( TRUST_STORE_NAME_KEY);
		} 
		return ret;
	}

	@Override
	public String getTrustStoreType() {
		String ret = null;
		if ( mCurrentConfig != null){
			ret = mCurrentConfig.get( TRUST_STORE_TYPE_KEY);
		} 
		return ret;
	}

}
