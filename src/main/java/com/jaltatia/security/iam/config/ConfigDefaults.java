package com.jaltatia.security.iam.config;

import java.util.HashMap;

/**
 * 
 * <p>
 * The class contains:
 * <br/>&bull; the HashMap with hard-coded default values for the IAM properties  
 * <br/>&bull; a convenience static method to retrieve the default values from the  HashMap by passing the name of the property 
 * <p/>
 *
 */
public class ConfigDefaults {
	/**
	 * Keys are IAM property names and values are kept as strings; callers parse numbers and
	 * booleans themselves. The map is filled once in the static block below and only read after
	 * that.
	 */
	protected static final HashMap<String, String> defaultValues = new HashMap<String, String>();
	
	static{
		defaultValues.put("AUTHENTICATION_MECHANISM", "UPM");
		defaultValues.put("BASIC_OR_DIGEST_AUTHENTICATION", "BASIC");
		defaultValues.put("DB_DRIVER_CLASSNAME", "oracle.jdbc.driver.OracleDriver");
		defaultValues.put("DB_SCHEMA_NAME", "jaltatia_system_data");
		defaultValues.put("DB_SSL_NEEDED", "false");
		defaultValues.put("DIGEST_NONCE_PRIVATE_KEY", "nonceKey");
		defaultValues.put("DIGEST_NONCE_VALIDITY_PERIOD", "10000000");
		defaultValues.put("IDENTITY_MAPPING", "true");
		defaultValues.put("LDAP_PRIMARY_SSL_REQD", "false");
		defaultValues.put("LDAP_SECONDARY_SSL_REQD", "false");
		defaultValues.put("LOGIN_PAGE_URI", "/SMGR/pages/login.jsp");
		defaultValues.put("LOGIN_SYSTEM_ERROR_REDIRECT_TO_URL", "false");
		defaultValues.put("RADIUS_NUM_RETRIES", "3");
		defaultValues.put("RADIUS_SERVER", "FREE_RADIUS");
		defaultValues.put("RADIUS_TIMEOUT", "10");
		defaultValues.put("RADIUS_PRIMARY_AUTH_PORT", "1812");
		defaultValues.put("RADIUS_SECONDARY_AUTH_PORT", "1812");
		defaultValues.put("SAML_AUTHN_REQ_GET_OR_POST", "GET");
		defaultValues.put("SAML_BINDING", "ARTIFACT");
		defaultValues.put("SAML_COMPRESS_AUTHN_REQ", "false");
		defaultValues.put("SAML_NEED_SIGNATURE", "false");
		defaultValues.put("SAML_NEED_SSL", "false");
		defaultValues.put("SAML_URL_ENCODE_AUTHN_REQ", "true");
		defaultValues.put("SAML_VERIFY_SIGNATURE", "false");
	}

	/**
	 * Returns null for any name that has no default, so callers must handle a missing default
	 * themselves.
	 */
	public static String getDefaultValue( String pKey) {
		return defaultValues.get(pKey);
	}
}
