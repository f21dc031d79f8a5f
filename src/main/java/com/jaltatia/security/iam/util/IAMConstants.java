package com.jaltatia.security.iam.util;

import com.jaltatia.security.iam.config.DefaultTrustConfiguration;
import com.jaltatia.security.iam.config.FileConfiguration;
import com.jaltatia.security.iam.config.SPMConfiguration;
import com.jaltatia.security.iam.config.TMTrustConfiguration;

/**
 * Contains constants/enums used IAM module.
 */
public class IAMConstants {

    /**
     * Enumerated Type for usage types.
     */
    public enum USE_TYPE {
        /**
         * Remote Method Invocation.
         */
        RMI, /**
         * Web Services.
         */
        WEB_SERVICES, /**
         * HTTP.
         */
        HTTP
    }

    /**
     * Key used for sharing mapped username among Login Modules.
     */
    public static final String KEY_MAPPED_USERNAME = "mappedUsername";

    /**
     * Key used for sharing state among Login Modules.
     */
    public static final String KEY_LM_SHARED_STATE = "loginModuleSharedState";

    /**
     * Configuration Implemented class Property used by IAM Initializer.
     */
    public static final String IAM_CONFIG_IMPL_PARAM = "JALTATIA.IAM.CONFIG.CLASS";

    /**
     * Subject Mapper implemented class name property used by IAM Initializer.
     */
    public static final String SUBJECT_MAPPER_IMPL_PARAM = "JALTATIA.IAM.SUBJECTMAPPER.CLASS";

    /**
     * The name of the JAAS configuration details in the jaas.config login file.
     */
    public static final String IAM_JAAS_CONFIG_NAME = "IAMJAAS";

    /**
     * Name of the JNDI name used for IAM Database to initialize the DataSource.
     */
    public static final String DB_DATASOURCE_JNDI_NAME = "JALTATIA.IAM.DB.JNDI.NAME";

    /**
     * The user-name for the IAM Database.
     */
    public static final String DB_USERNAME = "JALTATIA.IAM.DB.USERNAME";

    /**
     * The password for the IAM Database.
     */
    public static final String DB_PASSWORD = "JALTATIA.IAM.DB.PASSWORD";

    /**
     * The URL for the IAM Database.
     */
    public static final String DB_CONNECTION_URL = "JALTATIA.IAM.DB.CONNECTION_URL";

    /**
     * Database Driver class name to be used.
     */
    public static final String DB_DRIVER_CLASS = "JALTATIA.IAM.DB.DRIVER.CLASSNAME";

    /**
     * Number of connection pool entries to be maintained in JDBC driver.
     */
    public static final String DB_POOL_NUM_ENTRIES = "JALTATIA.IAM.DB.CONNECTION.POOL.ENTRIES";

    /**
     * Login configuration name for the NHI user. The value for this is set to 'NHI_USERNAME'.
     */
    public static final String LOGIN_CONFIG_NHI_NAME = "NHI_USERNAME";

    /**
     * Indicates the Login configuration attribute name within the AppConfigurationEntry
     * for the system user. The value for this is set to 'SYSTEM_USERNAME'.
     */
    public static final String LOGIN_CONFIG_SYSTEM_USER_NAME = "SYSTEM_USERNAME";

    /**
     * Indicates the authentication mechanism SAML. The value for this is set to 'SAML'.
     */
    public static final String AUTHENTICATION_MECH_SAML = "SAML";

    /**
     * Indicates the authentication mechanism RADIUS. The value for this is set to 'RADIUS'.
     */
    public static final String AUTHENTICATION_MECH_RADIUS = "RADIUS";

    /**
     * Indicates the authentication mechanism UPM. The value for this is set to 'UPM'.
     */
    public static final String AUTHENTICATION_MECH_UPM = "UPM";

    /**
     * Indicates the authentication mechanism LDAP. The value for this is set to 'LDAP'.
     */
    public static final String AUTHENTICATION_MECH_LDAP = "LDAP";

    /**
     * Indicates the authentication mechanism Web Services. The value for this is set to 'WEBSERVICE'.
     */
    public static final String AUTHENTICATION_MECH_WS = "WEBSERVICE";

    /**
     * Indicates the authentication mechanism Certificate. The value for this is set to 'CERT'.
     */
    public static final String AUTHENTICATION_MECH_CERT = "CERT";


    /**
     * Indicates the default authentication mechanism. The value for this is set to 'IAM_BASIC'.
     */
    public static final String IAM_BASIC_AUTHENTICATION = "IAM_BASIC";

    /**
     * The URL to be used to redirect user for changing password.
     */
    public static final String IAM_CHANGE_PASSWORD_URL = "CHANGE_PASSWORD_URL";

    /**
     * If this authentication mechanism failed then it will fallback to UPM authentication.
     * The value for this is set to 'DEFAULT_TO_UPM'.
     */
    public static String DEFAULT_TO_UPM = "DEFAULT_TO_UPM";

    /**
     * Servlet name along with query parameter for Websphere container logout.
     */
    public static String IBM_LOGOUT_SERVLET = "/ibm_security_logout?logoutExitPage=";

    /**
     * Holds the General logger name. Set to 'securityIAMGen'.
     */
    public static final String IAM_LOGGER_NAME_GEN = "securityIAMGen";

    /**
     * Holds the Audit logger name. Set to 'securityIAMAud'.
     */
    public static final String IAM_LOGGER_NAME_AUD = "securityIAMAud";

    /**
     * Holds the Security logger name. Set to 'securityIAMSec'.
     */
    public static final String IAM_LOGGER_NAME_SEC = "securityIAMSec";

    /**
     * Holds the LOG Product type of the Caller Application.
     */
    public static final String IAM_LOG_PRODUCT_TYPE = "com.jaltatia.mgmt";

    /**
     * Holds the constant name of the properties file.
     */
    public static final String IAM_PROP_FILE_NAME = "jaltatiaIAM.properties";

    /**
     * This is the name of the FileConfiguration class implemented
     * class used for IAM Initializer class.
     */
    public static final String CONFIG_IMPL_FILE = FileConfiguration.class.getName();

    /**
     * This is the name of the SPMConfiguration class implemented
     * class used for IAM Initializer class.
     */
    public static final String CONFIG_IMPL_SPM = SPMConfiguration.class.getName();

    /**
     * IAM Configuration implementation class name. Possible values could be
     * - com.jaltatia.security.iam.config.FileConfiguration
     * - com.jaltatia.security.iam.config.SPMConfiguration
     */
    public static final String CONFIG_IMPL_CLASS = CONFIG_IMPL_SPM;

    /**
     * This is the name of the DefaultTrustConfiguration class
     * implemented class used for IAM Initializer class.
     */
    public static final String TRUST_IMPL_DEFAULT = DefaultTrustConfiguration.class.getName();

    /**
     * This is the name of the TMTrustConfiguration class
     * implemented class used for IAM Initializer class.
     */
    public static final String TRUST_IMPL_TM = TMTrustConfiguration.class.getName();

    /**
     * IAM Trust Configuration implementation class name. Possible values are:
     * - com.jaltatia.security.iam.config.DefaultTrustConfiguration
     * - com.jaltatia.security.iam.config.TMTrustConfiguration
     */
    public static final String TRUST_IMPL_CLASS = TRUST_IMPL_TM;

    /**
     * Http request parameter name for the 'userid'.
     */
    public static final String HTTP_REQ_PARAM_USERNAME = "userid";

    /**
     * Http request parameter name for the 'password'.
     */
    public static final String HTTP_REQ_PARAM_PASSWORD = "password";

    /**
     * Holds the colon String used across.
     */
    public static final String COLON_STR = ":";

    /**
     * Holds the comma String used across.
     */
    public static final String COMMA_STR = ",";

    /**
     * Holds the equality String used across.
     */
    public static final String EQUAL_STR = "=";

    /**
     * Holds the asterisk String used across.
     */
    public static final String ASTERISK_STR = "*";

    /**
     * Holds the slash String used across.
     */
    public static final String SLASH_STR = "/";

    /**
     * Holds the dot String used across.
     */
    public static final String DOT_STR = ".";

    /**
     * Holds the HTTP header parameter Authorization header.
     */
    public static final String HTTP_HEADER_AUTHORIZATION = "Authorization";

    /**
     * The HTTP header authentication method - Digest.
     */
    public static final String HTTP_HEADER_AUTH_DIGEST = "Digest ";

    /**
     * The HTTP header parameter - username.
     */
    public static final String HTTP_HEADER_DIGEST_USERNAME = "username";

    /**
     * The HTTP header parameter - realm.
     */
    public static final String HTTP_HEADER_DIGEST_REALM = "realm";

    /**
     * The HTTP header parameter - nonce.
     */
    public static final String HTTP_HEADER_DIGEST_NONCE = "nonce";

    /**
     * The HTTP header parameter - nonceCount.
     */
    public static final String HTTP_HEADER_DIGEST_NONCECOUNT = "nc";

    /**
     * The HTTP header parameter - cnonce.
     */
    public static final String HTTP_HEADER_DIGEST_CNONCE = "cnonce";

    /**
     * The HTTP header parameter - qop.
     */
    public static final String HTTP_HEADER_DIGEST_QOP = "qop";

    /**
     * The HTTP header parameter - opaque.
     */
    public static final String HTTP_HEADER_DIGEST_OPAQUE = "opaque";

    /**
     * The HTTP header parameter - algorithm.
     */
    public static final String HTTP_HEADER_DIGEST_ALGORITHM = "algorithm";

    /**
     * The HTTP header parameter - uri.
     */
    public static final String HTTP_HEADER_DIGEST_URI = "uri";

    /**
     * The HTTP header parameter - response.
     */
    public static final String HTTP_HEADER_DIGEST_RESPONSE = "response";

    /**
     * Prefix which phrases a URL with https.
     */
    public static final String HTTPS_PREFIX = "https://";

    /**
     * The application default admin user-name.
     */
    public static final String DEFAULT_ADMIN_USERNAME = "admin";

    /**
     * The application default admin password.
     */
    public static final String DEFAULT_ADMIN_PASSWORD = "admin123";

    /**
     * Value to indicate the authentication scheme - Digest.
     */
    public static final String DIGEST_AUTHENTICATION = "DIGEST";

    /**
     * Value to indicate the authentication scheme - Basic.
     */
    public static final String BASIC_AUTHENTICATION = "BASIC";

    /**
     * The User table.
     */
    public static final String CSUSER_TABLE = "CSUser";

    /**
     * The User Login session table.
     */
    public static final String CSUSERLOGINSESSION_TABLE = "CSUserLoginSession";

    /**
     * The JBOSS container name.
     */
    public static final String JBOSS_CONTAINER = "JBOSS";

    /**
     * Service for Identity assertion initiated by SAML Assertion
     * over HTTPs and signed with a X509 certificate.
     */
    public static final String TRUST_SERVICE_SAML_HTTPS = "iam_saml_https";

    /**
     * Service for Identity assertion initiated by SAML Assertion
     * signed with a X509 certificate.
     */
    public static final String TRUST_SERVICE_SAML_SIGNING = "iam_saml_signing";

    /**
     * Service for EIS authentication initiated over LDAP(s).
     */
    public static final String TRUST_SERVICE_LDAP = "iam_ldap";

    /**
     * Service for EIS communication initiated over JDBC(s).
     */
    public static final String TRUST_SERVICE_DB = "iam_db";
}
