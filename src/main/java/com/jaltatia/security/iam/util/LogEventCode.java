/*
 * Defines the IAM message catalogue as event-code constants and sets up three loggers that callers
 * fetch next to them. When the class is first initialized, a static block registers each of three
 * logger names with CommonLogManager, using this JVM's runtime name, VM name and default time
 * zone. It then caches the Logger that each name returns. Only after that are the constants built;
 * each pairs a message ID with a log4j Level under one shared namespace. The three Logger fields
 * are written only in that block, so each getter returns the same instance every time it is
 * called.
 */
package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.CommonLogManager;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/**
 * IAM Logging Event Codes
 * Message IDs have the form IAM[category][number][one character severity]
 *
 */

public class LogEventCode extends EventCode
{
    // Namespace passed to every event code
    public static final String sNameSpace = "com.jaltatia.security.iam.log" ;
    
    /**
     * Logger name for general messages. It is used both as the key passed to
     * CommonLogManager.initializeJDO and as the name given to Logger.getLogger, so the
     * registration and the lookup in the static block must use the same string.
     */
    private static final String GENERAL_LOG = "com.jaltatia.security.iam.gen";
    /**
     * Logger name behind getAuditLogger. It is registered and looked up the same way as
     * GENERAL_LOG, in its own pair of calls.
     */
    private static final String AUDIT_LOG = "com.jaltatia.security.iam.audit";
    /**
     * Logger name behind getSecurityLogger. The three names differ, so each getter is backed by
     * its own registration and lookup.
     */
    private static final String SECURITY_LOG = "com.jaltatia.security.iam.security";
    
	/**
	 * Cached general Logger. Java runs static initializers in source order, so this explicit null
	 * assignment runs before the static block. If these declarations were moved below the block,
	 * their null assignments would overwrite the Loggers the block has just stored.
	 */
	private static Logger genLogger = null;
	/**
	 * Cached audit Logger. Only the static block assigns it, and getAuditLogger returns it.
	 */
	private static Logger auditLogger = null;
	/**
	 * Cached security Logger. Only the static block assigns it, and getSecurityLogger returns it.
	 */
	private static Logger securityLogger = null;
    
    /**
     * Runs once, when the class is first initialized. It comes before every event-code constant
     * below in source order, so the three Loggers are set before any constant is created. If a
     * call here throws an unchecked exception, the JVM reports an ExceptionInInitializerError.
     * Every later attempt to use LogEventCode, including its constants and getters, then fails
     * with NoClassDefFoundError.
     */
    static
    {
        // A single RuntimeMXBean supplies the JVM runtime name and VM implementation name for all
        // three registrations, so every registration gets identical identity arguments.
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();     
        // Registers the general logger name before asking Logger for it, and every pair in this
        // block keeps that order. The remaining arguments are passed unchanged to all three
        // initializeJDO calls: null, the runtime name, the VM name, the default time zone and the
        // fixed string.
        CommonLogManager.initializeJDO(GENERAL_LOG, null, runtimeMxBean.getName(), runtimeMxBean.getVmName(),TimeZone.getDefault(), "com.jaltatia.mgmt");
        // Looked up right after its registration and cached, so getLogger does no lookup on each
        // call.
        genLogger = Logger.getLogger(GENERAL_LOG);
        
        // Same registration as the general one, for the audit name; only the first argument
        // differs between the three initializeJDO calls.
        CommonLogManager.initializeJDO(AUDIT_LOG, null, runtimeMxBean.getName(), runtimeMxBean.getVmName(),TimeZone.getDefault(), "com.jaltatia.mgmt");
        // Cached for getAuditLogger, following the register-then-look-up order used for the
        // general logger.
        auditLogger = Logger.getLogger(AUDIT_LOG);
        
        // Third and last registration, for the security logger name, with the same process details
        // as the other two.
        CommonLogManager.initializeJDO(SECURITY_LOG, null, runtimeMxBean.getName(), runtimeMxBean.getVmName(),TimeZone.getDefault(), "com.jaltatia.mgmt");
        // Cached for getSecurityLogger. After this line all three Logger fields are set, and the
        // constants declared below are initialized next, in the order they appear.
        securityLogger = Logger.getLogger(SECURITY_LOG);
    }

    /**
     * Builds a code with an explicit severity; every constant in this class uses this form. In
     * log4j, Level is a subclass of Priority, so Level.FATAL, Level.ERROR and the other Levels can
     * be passed here directly. The namespace is always sNameSpace, so a caller supplies only the
     * message ID and the severity.
     */
    public LogEventCode(String msgID, Priority priority)
    {
        // Passes the shared namespace along with the ID and Priority, so codes built here and
        // through the other constructor share one namespace.
        super(msgID, sNameSpace, priority);
    }

    /**
     * Builds a code without a severity and leaves that choice to the two-argument EventCode
     * constructor. No constant in this class is created this way.
     */
    public LogEventCode(String msgID)
    {
        // Same namespace as the other constructor; only the Priority argument is left out.
        super(msgID, sNameSpace);
    }
    
    /**
     * Returns the Logger registered under GENERAL_LOG. The JVM finishes initializing the class
     * before any static method here runs, so this returns whatever the static block stored, not
     * the initial null. It can be null only if Logger.getLogger itself returned null.
     */
    public static Logger getLogger()
    {
    	return genLogger;
    }
    
    /**
     * Returns the Logger registered under AUDIT_LOG. It is the same instance on every call because
     * only class initialization writes this field.
     */
    public static Logger getAuditLogger()
    {
    	return auditLogger;
    }
    
    /**
     * Returns the Logger registered under SECURITY_LOG, cached once like the other two and never
     * reassigned afterward.
     */
    public static Logger getSecurityLogger()
    {
    	return securityLogger;
    }
    
    /**
     * First of the database codes. Following the class comment, IAMDB0001F splits into IAM, the
     * category DB, the number 0001 and the letter F; it is paired here with Level.FATAL. The
     * superclass receives the Level argument as the Priority, not the letter inside the ID. Each
     * constant is declared as EventCode, so callers see only the superclass type.
     */
    public static final EventCode DB_DS_NOT_FOUND = 
            new LogEventCode("IAMDB0001F",  Level.FATAL);
    public static final EventCode DB_DS_PROBLEM = 
            new LogEventCode("IAMDB0002F",  Level.FATAL);
    public static final EventCode DB_DS_LOOKUP_FAILED = 
            new LogEventCode("IAMDB0003F",  Level.FATAL);
    /**
     * An ERROR-level code in the DB group. Severity is chosen separately for each constant rather
     * than for each category, and this group mixes FATAL, ERROR, INFO and DEBUG codes.
     */
    public static final EventCode DB_CLOSE_FAILED = 
            new LogEventCode("IAMDB0004E", Level.ERROR);
    public static final EventCode DB_DRIVER_LOAD_FAILED = 
            new LogEventCode("IAMDB0005F", Level.FATAL);
    public static final EventCode DB_CONN_CREATE_EXCP = 
            new LogEventCode("IAMDB0006F", Level.FATAL);
    public static final EventCode DB_PARAMS_NOT_SET = 
            new LogEventCode("IAMDB0007F", Level.FATAL);
    /**
     * IAMDB0008D through IAMDB0012D form a run of five DEBUG codes in the DB group, numbered
     * straight after the failure codes before them.
     */
    public static final EventCode DB_DS_OBTAINED = 
            new LogEventCode("IAMDB0008D", Level.DEBUG);
    public static final EventCode DB_DB_CONN_OBTAINED = 
            new LogEventCode("IAMDB0009D", Level.DEBUG);
    public static final EventCode DB_TRYING_DS_CONN = 
            new LogEventCode("IAMDB0010D", Level.DEBUG);
    public static final EventCode DB_TRYING_DB_CONN = 
            new LogEventCode("IAMDB0011D", Level.DEBUG);
    public static final EventCode DB_DB_CONN_SUCCESSFUL = 
            new LogEventCode("IAMDB0012D", Level.DEBUG);
    public static final EventCode DB_INVALID_MAX_CONNECTIONS = 
            new LogEventCode("IAMDB0013E", Level.INFO);
    public static final EventCode DB_INVALID_PARAMS = 
            new LogEventCode("IAMDB0014E", Level.ERROR);
    /**
     * The configuration group starts here. Its IDs use the CF category while the Java names begin
     * with CFG_. The ID string, not the Java name, is what each constant hands to EventCode.
     */
    public static final EventCode CFG_IMPL_LOAD_FAILED = 
            new LogEventCode("IAMCF0001F", Level.FATAL);
    public static final EventCode CFG_PROP_FILE_NOT_FOUND = 
            new LogEventCode("IAMCF0002F", Level.FATAL);
    public static final EventCode CFG_PROP_LOAD_FAILED = 
            new LogEventCode("IAMCF0003F", Level.FATAL);
    public static final EventCode CFG_FAILED_TO_GET = 
            new LogEventCode("IAMCF0004F", Level.FATAL);
    public static final EventCode CFG_UPDATED = 
            new LogEventCode("IAMCF0005D", Level.DEBUG);
    public static final EventCode CFG_DATA_MISSING = 
            new LogEventCode("IAMCF0006F", Level.FATAL);
    public static final EventCode CFG_TRYING_ALTERNATIVE = 
            new LogEventCode("IAMCF0007I", Level.INFO);
    public static final EventCode CFG_USING_DEFAULT = 
            new LogEventCode("IAMCF0008I", Level.INFO);
    /**
     * Numbering in the LM group starts at 0002 and skips 0001, 0006, 0007 and 0012. A new code
     * should take an ID that no constant already uses, rather than the number after the last one
     * listed.
     */
    public static final EventCode LM_RETURNING_TRUE = 
            new LogEventCode("IAMLM0002D", Level.DEBUG);
    public static final EventCode LM_ADDING_PRINCIPAL = 
            new LogEventCode("IAMLM0003D", Level.DEBUG);
    public static final EventCode LM_COMMIT_RETD_TRUE = 
            new LogEventCode("IAMLM0004D", Level.DEBUG);
    public static final EventCode LM_COMMIT_RETD_FALSE = 
            new LogEventCode("IAMLM0005D", Level.DEBUG);
    public static final EventCode LM_AUTH_MECH = 
            new LogEventCode("IAMLM0008D", Level.DEBUG);
    public static final EventCode LM_DEFAULT_TO_UPM = 
            new LogEventCode("IAMLM0009D", Level.DEBUG);
    public static final EventCode LM_AUTH_DONE_BY = 
            new LogEventCode("IAMLM0010D", Level.DEBUG);
    /**
     * From here to the end of the group, most constants drop the LM_ prefix in their Java names.
     * DB_CONNECTION_NULL and DB_CONNECTION_PROBLEM even share the database prefix, but their IDs,
     * IAMLM0014F and IAMLM0018E, place them in the LM category.
     */
    public static final EventCode CALLBACK_RETRIEVAL_FAILED = 
            new LogEventCode("IAMLM0011E", Level.ERROR);
    public static final EventCode RETRIEVED_UN_PW = 
            new LogEventCode("IAMLM0013D", Level.DEBUG);
    public static final EventCode DB_CONNECTION_NULL = 
            new LogEventCode("IAMLM0014F", Level.FATAL);
    public static final EventCode AUTH_SUCCEEDED = 
            new LogEventCode("IAMLM0015I", Level.INFO);
    public static final EventCode MAPPED_UPM_USER = 
            new LogEventCode("IAMLM0016I", Level.INFO);
    public static final EventCode NO_CSSECURITYIDENTITY_ENTRY = 
            new LogEventCode("IAMLM0017E", Level.ERROR);
    public static final EventCode DB_CONNECTION_PROBLEM = 
            new LogEventCode("IAMLM0018E", Level.ERROR);
    public static final EventCode DB_CONNECTION_CLOSING_PROBLEM = 
            new LogEventCode("IAMLM0019I", Level.INFO);
    public static final EventCode SUBJECT_MAPPING_ERROR = 
            new LogEventCode("IAMLM0020F", Level.FATAL);
    public static final EventCode INVALID_CREDENTIALS = 
            new LogEventCode("IAMLM0021W", Level.WARN);
    public static final EventCode CB_HANDLER_MISSING = 
            new LogEventCode("IAMLM0022E", Level.ERROR);
    public static final EventCode NHI_ALLOW_ACCESS = 
        new LogEventCode("IAMLM0023I", Level.INFO);
    public static final EventCode LOGIN_EXCEEDED_PASSWORD_RETRY = 
            new LogEventCode("IAMLM0024E", Level.ERROR);
    public static final EventCode AUTH_FAILED = 
        new LogEventCode("IAMLM0025E", Level.ERROR);
    /**
     * The MS group has six codes: one DEBUG code at 0003 and ERROR codes for the other five
     * numbers.
     */
    public static final EventCode MS_SUBJ_CTXT_FAILED = 
            new LogEventCode("IAMMS0001E", Level.ERROR);
    public static final EventCode MS_SUBJ_INFO_IMPL_LOAD_FAILED = 
            new LogEventCode("IAMMS0002E", Level.ERROR);
    public static final EventCode MS_METHOD_CALLED = 
            new LogEventCode("IAMMS0003D", Level.DEBUG);
    public static final EventCode MS_NULL_JAXRPC_CNTX = 
            new LogEventCode("IAMMS0004E", Level.ERROR);
    public static final EventCode MS_NO_PRIN_IN_SUBJ = 
            new LogEventCode("IAMMS0005E", Level.ERROR);
    public static final EventCode MS_NULL_SUBJ = 
            new LogEventCode("IAMMS0006E", Level.ERROR);
    /**
     * The LO group runs from IAMLO0001F to IAMLO0015E with no missing numbers. Its constant names
     * mix LOGOUT_, LOGIN_ and other prefixes under that single category.
     */
    public static final EventCode LOGOUT_IMPL_LOAD_FAILED = 
            new LogEventCode("IAMLO0001F", Level.FATAL);
    public static final EventCode LOGOUT_PAGE = 
            new LogEventCode("IAMLO0002D", Level.DEBUG);
    public static final EventCode LOGOUT_IMPL_CALLED = 
            new LogEventCode("IAMLO0003D", Level.DEBUG);
    public static final EventCode LOGOUT_URL_HAS_CONTEXT_ROOT = 
        new LogEventCode("IAMLO0004D", Level.DEBUG);
    public static final EventCode JAAS_LOGIN_CONTEXT_CREATE_FAILED = 
            new LogEventCode("IAMLO0005F", Level.FATAL);
    public static final EventCode FORWARDING_TO_LOGIN_PAGE_FAILED = 
            new LogEventCode("IAMLO0006F", Level.FATAL);
    public static final EventCode SUBJECT_RETURN_TO_CNTR_FAILED = 
            new LogEventCode("IAMLO0007F", Level.FATAL);
    public static final EventCode LOGOUT_PAGE_FWD_FAILED = 
            new LogEventCode("IAMLO0008F", Level.FATAL);
    public static final EventCode LOGIN_INVALID_CREDENTIALS = 
            new LogEventCode("IAMLO0009E", Level.WARN);
    public static final EventCode LOGIN_FAILED_SYSTEM_ERROR = 
            new LogEventCode("IAMLO0010E", Level.ERROR);
    public static final EventCode LOGIN_USERNAME_PWD_NOT_FOUND = 
            new LogEventCode("IAMLO0011D", Level.DEBUG);
    public static final EventCode LOGOUT_SUCCESSFUL = 
            new LogEventCode("IAMLO0012I", Level.INFO);
    public static final EventCode CHANGE_PASSWORD_FWD_FAILED = 
            new LogEventCode("IAMLO0013F", Level.FATAL);
    public static final EventCode CHANGE_PASSWORD_PAGE_CALLED = 
            new LogEventCode("IAMLO0014D", Level.DEBUG);
    public static final EventCode LOGIN_RADIUS_ERROR = 
            new LogEventCode("IAMLO0015E", Level.ERROR);
    /**
     * Here the category has three letters and the number has three digits, as in IAMTAI001D. The
     * ID still has ten characters, like IAMDB0001F, so the class comment's pattern does not fix
     * how long the category or number part is.
     */
    public static final EventCode TAI_DB_CONN_PROPS_SET = 
            new LogEventCode("IAMTAI001D", Level.DEBUG);
    public static final EventCode TAI_HANDLING_REQ = 
            new LogEventCode("IAMTAI002D", Level.DEBUG);
    public static final EventCode TAI_SUBJECT_CREATED = 
            new LogEventCode("IAMTAI003D", Level.DEBUG);
    public static final EventCode TAI_LOGIN_PAGE_URI = 
            new LogEventCode("IAMTAI004D", Level.DEBUG);
    /**
     * The LD group is numbered from 0003, with gaps at 0006, 0009, 0010, 0017, 0020 to 0022, 0025,
     * 0028 and 0029. Each of its _MISSING codes is FATAL.
     */
    public static final EventCode LD_IP_MISSING = 
            new LogEventCode("IAMLD0003F", Level.FATAL);
    public static final EventCode LD_HOST = 
            new LogEventCode("IAMLD0004D", Level.DEBUG);
    public static final EventCode PRIMARY_CFG_ERROR_USING_SEC = 
            new LogEventCode("IAMLD0005I", Level.INFO);
    public static final EventCode LD_PORT_MISSING = 
            new LogEventCode("IAMLD0007F", Level.FATAL);
    public static final EventCode LD_PORT = 
            new LogEventCode("IAMLD0008D", Level.DEBUG);
    public static final EventCode LD_DN_PFX_MISSING = 
            new LogEventCode("IAMLD0011F", Level.FATAL);
    public static final EventCode LD_DN_PFX = 
            new LogEventCode("IAMLD0012D", Level.DEBUG);
    public static final EventCode LD_DN_SFX_MISSING = 
            new LogEventCode("IAMLD0013F", Level.FATAL);
    public static final EventCode LD_DN_SFX = 
            new LogEventCode("IAMLD0014D", Level.DEBUG);
    public static final EventCode LD_SSL_INFO_MISSING = 
            new LogEventCode("IAMLD0015F", Level.FATAL);
    public static final EventCode LD_USE_SSL = 
            new LogEventCode("IAMLD0016D", Level.DEBUG);
    public static final EventCode LD_SETTING_DEFAULT_TO_UPM_TRUE = 
            new LogEventCode("IAMLD0018D", Level.DEBUG);
    /**
     * The FATAL level is shared by LD_PORT_NOT_NUMBER and LD_PORT_MISSING, two separate codes with
     * different IDs, 0019 and 0007.
     */
    public static final EventCode LD_PORT_NOT_NUMBER = 
            new LogEventCode("IAMLD0019F", Level.FATAL);
    public static final EventCode LD_PROVIDER_URL = 
            new LogEventCode("IAMLD0023D", Level.DEBUG);
    public static final EventCode LD_USER_DN = 
            new LogEventCode("IAMLD0024D", Level.DEBUG);
    public static final EventCode LD_USER_DOES_NOT_EXIST = 
            new LogEventCode("IAMLD0026E", Level.ERROR);
    public static final EventCode LD_SERVER_NOT_REACHABLE = 
            new LogEventCode("IAMLD0027E", Level.ERROR);
    public static final EventCode LD_USING_PRIMARY = 
            new LogEventCode("IAMLD0030D", Level.DEBUG);
    public static final EventCode LD_USING_SECONDARY = 
            new LogEventCode("IAMLD0031D", Level.DEBUG);
    public static final EventCode LD_CUST_SOCK_FACTORY = 
            new LogEventCode("IAMLD0032D", Level.DEBUG);
    public static final EventCode LD_CONNECTION_OBJ = 
            new LogEventCode("IAMLD0033D", Level.DEBUG);
    /**
     * IAMLD0034E to IAMLD0041E are eight consecutive ERROR codes. Each constant names a different
     * credential or account condition.
     */
    public static final EventCode LD_INVALID_CRED = 
            new LogEventCode("IAMLD0034E", Level.ERROR);
    public static final EventCode LD_USER_NOT_PERMITTED_TIME = 
            new LogEventCode("IAMLD0035E", Level.ERROR);
    public static final EventCode LD_USER_NOT_PERMITTED_WORKSTATION = 
            new LogEventCode("IAMLD0036E", Level.ERROR);
    public static final EventCode LD_PASSWORD_EXPIRED = 
            new LogEventCode("IAMLD0037E", Level.ERROR);
    public static final EventCode LD_ACCOUNT_DISABLED = 
            new LogEventCode("IAMLD0038E", Level.ERROR);
    public static final EventCode LD_ACCOUNT_EXPIRED = 
            new LogEventCode("IAMLD0039E", Level.ERROR);
    public static final EventCode LD_USER_MUST_RESET_PASSWORD = 
            new LogEventCode("IAMLD0040E", Level.ERROR);
    public static final EventCode LD_USER_ACCOUNT_LOCKED = 
            new LogEventCode("IAMLD0041E", Level.ERROR);
    /**
     * The RD group's numbers run from 0002 to 0023, with 0005 absent, and then jump to a second
     * block starting at 1000.
     */
    public static final EventCode RD_SERVER_PARAMS = 
            new LogEventCode("IAMRD0002D", Level.DEBUG);
    public static final EventCode RD_USING_PRIMARY = 
            new LogEventCode("IAMRD0003D", Level.DEBUG);
    public static final EventCode RD_PROBLEM_USING_PRIMARY = 
            new LogEventCode("IAMRD0004E", Level.ERROR);
    public static final EventCode RD_HOST_CONFIG_MISSING = 
            new LogEventCode("IAMRD0006E", Level.ERROR);
    public static final EventCode RD_HOST_NOT_RESOLVED = 
            new LogEventCode("IAMRD0007E", Level.ERROR);
    public static final EventCode RD_AUTH_PORT_CONFIG_MISSING = 
            new LogEventCode("IAMRD0008E", Level.ERROR);
    public static final EventCode RD_AUTH_PORT_NOT_NUMBER = 
            new LogEventCode("IAMRD0009E", Level.ERROR);
    public static final EventCode RD_SHARED_SECRET_CONFIG_MISSING = 
            new LogEventCode("IAMRD0010E", Level.ERROR);
    public static final EventCode RD_SOCKET_TO_NOT_NUMBER = 
            new LogEventCode("IAMRD0011E", Level.ERROR);
    public static final EventCode RD_NUM_RETRIES_NOT_NUMBER = 
            new LogEventCode("IAMRD0012E", Level.ERROR);
    public static final EventCode RD_AUTH_FAILED = 
            new LogEventCode("IAMRD0013E", Level.ERROR);
    public static final EventCode RD_USING_SECONDARY = 
            new LogEventCode("IAMRD0014D", Level.DEBUG);
    /**
     * Three RD codes are INFO level: 0015, 0018 and 1003. The rest are DEBUG, ERROR or FATAL.
     */
    public static final EventCode RD_SECONDARY_CFG_NOT_GIVEN = 
            new LogEventCode("IAMRD0015I", Level.INFO);
    public static final EventCode RD_DEFAULTING_TO_UPM = 
            new LogEventCode("IAMRD0016D", Level.DEBUG);
    public static final EventCode RD_SERVER_RETD_EXCP = 
            new LogEventCode("IAMRD0017E", Level.ERROR);
    public static final EventCode RD_MISSING_RADIUS_SERVER_NAME = 
            new LogEventCode("IAMRD0018I", Level.INFO);
    public static final EventCode RD_INVALID_RADIUS_SERVER_NAME = 
            new LogEventCode("IAMRD0019E", Level.ERROR);
    public static final EventCode RD_SOCKET_TIMED_OUT = 
            new LogEventCode("IAMRD0020E", Level.ERROR);
    public static final EventCode RD_ACC_CHLG_NOT_EXPCTD = 
            new LogEventCode("IAMRD0021E", Level.ERROR);
    public static final EventCode RD_GENERAL_EXCP = 
            new LogEventCode("IAMRD0022E", Level.ERROR);
    public static final EventCode RD_COMMN_FAILED = 
            new LogEventCode("IAMRD0023E", Level.ERROR);
    /**
     * The second RD block starts at 1000. IAMRD1000F is the only FATAL code in the whole RD
     * category.
     */
    public static final EventCode RD_DICT_LOAD_FAILED = 
            new LogEventCode("IAMRD1000F", Level.FATAL);
    public static final EventCode RD_DICT_INV_DATA_TYPE = 
            new LogEventCode("IAMRD1001E", Level.ERROR);
    public static final EventCode RD_DICT_INV_KEY_WORD = 
            new LogEventCode("IAMRD1002E", Level.ERROR);
    public static final EventCode RD_DICT_LOAD_SUCCESSFUL = 
            new LogEventCode("IAMRD1003I", Level.INFO);
    public static final EventCode RD_ATTR_IMPL_LOAD_FAILED = 
            new LogEventCode("IAMRD1004E", Level.ERROR);
    /**
     * The SM group has three codes, one each at ERROR, INFO and DEBUG.
     */
    public static final EventCode SM_IMPL_CLASS_LOAD_FAILED = 
            new LogEventCode("IAMSM0001E", Level.ERROR);
    public static final EventCode SM_EXTERNAL_TO_INTERNAL_ID_FLAG = 
            new LogEventCode("IAMSM0002I", Level.INFO);
    public static final EventCode SM_INTERNAL_USER_VALUE = 
            new LogEventCode("IAMSM0003D", Level.DEBUG);
    /**
     * The DI group runs from 0001 to 0028, skips 0029 and 0030, and ends at 0033. Its levels are
     * FATAL or DEBUG only.
     */
    public static final EventCode DI_MD5_FAILED_TO_GET = 
            new LogEventCode("IAMDI0001F", Level.FATAL);
    public static final EventCode DI_NAME_VALUE = 
            new LogEventCode("IAMDI0002D", Level.DEBUG);
    public static final EventCode DI_NEW_NONCE = 
            new LogEventCode("IAMDI0003D", Level.DEBUG);
    public static final EventCode DI_CREATE_DIGESTCHALLENGE = 
            new LogEventCode("IAMDI0004D", Level.DEBUG);
    public static final EventCode DI_RESP_NONCE_TS_INCORRECT = 
            new LogEventCode("IAMDI0005F", Level.FATAL);
    public static final EventCode DI_RESP_NONCE_AGE = 
            new LogEventCode("IAMDI0006D", Level.DEBUG);
    public static final EventCode DI_NONCE_MAX_AGE = 
            new LogEventCode("IAMDI0007D", Level.DEBUG);
    public static final EventCode DI_SET_NONCE_STALE = 
            new LogEventCode("IAMDI0008D", Level.DEBUG);
    public static final EventCode DI_DIGEST_AUTH_REQD = 
            new LogEventCode("IAMDI0009D", Level.DEBUG);
    public static final EventCode DI_PERFORM_DIGEST_AUTH = 
            new LogEventCode("IAMDI0010D", Level.DEBUG);
    public static final EventCode DI_REALM_MISSING = 
            new LogEventCode("IAMDI0011F", Level.FATAL);
    public static final EventCode DI_NONCE_PRIVATE_KEY = 
            new LogEventCode("IAMDI0012F", Level.FATAL);
    public static final EventCode DI_DIGESTCHALLENGE_CREATE_EXCP = 
            new LogEventCode("IAMDI0013F", Level.FATAL);
    public static final EventCode DI_DIGESTCHALLENGE_CREATED = 
            new LogEventCode("IAMDI0014D", Level.DEBUG);
    public static final EventCode DI_NONCE_MAX_AGE_MISSING = 
            new LogEventCode("IAMDI0015F", Level.FATAL);
    public static final EventCode DI_INCORRECT_NONCE_MAX_AGE = 
            new LogEventCode("IAMDI0016F", Level.FATAL);
    public static final EventCode DI_STALE_DIGESTCHALLENGE_CREATED = 
            new LogEventCode("IAMDI0017D", Level.DEBUG);
    public static final EventCode DI_CALC_DIGESTREQUEST = 
            new LogEventCode("IAMDI0018D", Level.DEBUG);
    public static final EventCode DI_CALCULATED_DIGESTRESP = 
            new LogEventCode("IAMDI0019D", Level.DEBUG);
    public static final EventCode DI_ACTUAL_DIGESTRESP = 
            new LogEventCode("IAMDI0020D", Level.DEBUG);
    public static final EventCode DI_PASSWROD_MATCHED = 
            new LogEventCode("IAMDI0021D", Level.DEBUG);
    public static final EventCode DI_INCORRECT_OPAQUE_PREFIX = 
            new LogEventCode("IAMDI0022D", Level.DEBUG);
    public static final EventCode DI_PERFORM_BASIC_AUTH = 
            new LogEventCode("IAMDI0023D", Level.DEBUG);
    public static final EventCode DI_CALC_ENCRYPT_PSWD = 
            new LogEventCode("IAMDI0024D", Level.DEBUG);
    public static final EventCode DI_ACTUAL_ENCRYPT_PSWD = 
            new LogEventCode("IAMDI0025D", Level.DEBUG);
    public static final EventCode DI_MISSING_CONFIG_DATA = 
            new LogEventCode("IAMDI0026F", Level.FATAL);
    public static final EventCode DI_RESPONSE_OBJECT = 
            new LogEventCode("IAMDI0027D", Level.DEBUG);
    public static final EventCode DI_UNMATCHED_OPAQUE_PREFIX = 
            new LogEventCode("IAMDI0028D", Level.DEBUG);
    /**
     * The last three DI codes, 0031 to 0033, are all FATAL.
     */
    public static final EventCode DI_MISSING_ATTRS_IN_DIGEST_RESPONSE = 
            new LogEventCode("IAMDI0031F", Level.FATAL);
    public static final EventCode DI_ATTR_QOP_NOT_NULL = 
            new LogEventCode("IAMDI0032F", Level.FATAL);
    public static final EventCode DI_ATTR_QOP_IS_NULL = 
            new LogEventCode("IAMDI0033F", Level.FATAL);
    /**
     * The TC group runs from IAMTC0001D to IAMTC0034D with no gaps. It has the most codes of any
     * category here, and 24 of its 34 are DEBUG.
     */
    public static final EventCode TC_REQUEST_URI = 
            new LogEventCode("IAMTC0001D", Level.DEBUG);
    public static final EventCode TC_BIG_REQUEST_BODY = 
            new LogEventCode("IAMTC0002F", Level.FATAL);
    public static final EventCode TC_PRINCIPAL_NOT_IN_SUBJECT = 
            new LogEventCode("IAMTC0003F", Level.FATAL);
    public static final EventCode TC_ORIGINAL_REQ_BAD = 
            new LogEventCode("IAMTC0004F", Level.FATAL);
    public static final EventCode TC_FORWARD_PAGE_EXCP = 
            new LogEventCode("IAMTC0005F", Level.FATAL);
    public static final EventCode TC_AUTHENTICATED_ALREADY = 
            new LogEventCode("IAMTC0006I", Level.INFO);
    public static final EventCode TC_EXTN_ALLOWED = 
            new LogEventCode("IAMTC0007D", Level.DEBUG);
    public static final EventCode TC_SRVT_PAGE_ALLOWED = 
            new LogEventCode("IAMTC0008D", Level.DEBUG);
    public static final EventCode TC_AUTH_NOT_REQD = 
            new LogEventCode("IAMTC0009D", Level.DEBUG);
    public static final EventCode TC_PATTERN_NULL_MT = 
            new LogEventCode("IAMTC0010D", Level.DEBUG);
    public static final EventCode TC_SESS_MAP_SIZE = 
            new LogEventCode("IAMTC0011D", Level.DEBUG);
    public static final EventCode TC_SESS_SID_NULL = 
            new LogEventCode("IAMTC0012D", Level.DEBUG);
    public static final EventCode TC_CALL_ISNEW = 
            new LogEventCode("IAMTC0013D", Level.DEBUG);
    public static final EventCode TC_GOT_ILGST_EXCP = 
            new LogEventCode("IAMTC0014D", Level.DEBUG);
    public static final EventCode TC_STALE_SESS_REMOVED = 
            new LogEventCode("IAMTC0015D", Level.DEBUG);
    public static final EventCode TC_STALE_SSOID_REMOVED = 
            new LogEventCode("IAMTC0016D", Level.DEBUG);
    public static final EventCode TC_CACHE_EMPTY = 
            new LogEventCode("IAMTC0017D", Level.DEBUG);
    public static final EventCode TC_SSO_SESSIONS = 
            new LogEventCode("IAMTC0018D", Level.DEBUG);
    public static final EventCode TC_SESSIONS_INVALIDATED = 
            new LogEventCode("IAMTC0019D", Level.DEBUG);
    public static final EventCode TC_NO_SSO_SESSIONS = 
            new LogEventCode("IAMTC0020D", Level.DEBUG);
    public static final EventCode TC_NO_SSOID_COOKIE = 
            new LogEventCode("IAMTC0021D", Level.DEBUG);
    public static final EventCode TC_NO_COOKIE_IN_REQ = 
            new LogEventCode("IAMTC0022D", Level.DEBUG);
    /**
     * IAMTC0023E, 0026E, 0030E, 0031E and 0032E are the ERROR codes in the TC group. The FATAL
     * ones are 0002 to 0005, and 0006 is the only INFO code.
     */
    public static final EventCode TC_NO_USER_ENTRY_CSUSER = 
            new LogEventCode("IAMTC0023E", Level.ERROR);
    public static final EventCode TC_NO_CSUSERID_CSUSERLOGINSESSION = 
            new LogEventCode("IAMTC0024D", Level.DEBUG);
    public static final EventCode TC_UPDATED_LOGON_STATUS = 
            new LogEventCode("IAMTC0025D", Level.DEBUG);
    public static final EventCode TC_NOT_UPDATED_LOGON_STATUS = 
            new LogEventCode("IAMTC0026E", Level.ERROR);
    public static final EventCode TC_INSERTED_ROW = 
            new LogEventCode("IAMTC0027D", Level.DEBUG);
    public static final EventCode TC_NO_CSUSERID_ENTRY = 
            new LogEventCode("IAMTC0028D", Level.DEBUG);
    public static final EventCode TC_UPDATED_LOGOUT_STATUS = 
            new LogEventCode("IAMTC0029D", Level.DEBUG);
    public static final EventCode TC_NOT_UPDATED_LOGOUT_STATUS = 
            new LogEventCode("IAMTC0030E", Level.ERROR);
    public static final EventCode TC_NULL_PRINCIPAL = 
            new LogEventCode("IAMTC0031E", Level.ERROR);
    public static final EventCode TC_NULL_USERNAME = 
            new LogEventCode("IAMTC0032E", Level.ERROR);
    public static final EventCode TC_EXTN_EXCLUDED = 
            new LogEventCode("IAMTC0033D", Level.DEBUG);
    public static final EventCode TC_EXCLUDED_PATTERN_MATCHED = 
        new LogEventCode("IAMTC0034D", Level.DEBUG);
    /**
     * The CB group has two FATAL codes, numbered 0001 and 0002.
     */
    public static final EventCode CB_REQUESTINFO_MISSING_DATA = 
            new LogEventCode("IAMCB0001F", Level.FATAL);
    public static final EventCode CB_DIGESTRESPONSE_MISSING_DATA = 
            new LogEventCode("IAMCB0002F", Level.FATAL);
    /**
     * The SA group runs from IAMSA0001D to IAMSA0015E without gaps, and its levels include DEBUG,
     * FATAL, ERROR and INFO.
     */
    public static final EventCode SA_AUTHN_REQUEST = 
            new LogEventCode("IAMSA0001D", Level.DEBUG);
    public static final EventCode SA_REDIRECTING_TO_IDP = 
            new LogEventCode("IAMSA0002D", Level.DEBUG);
    public static final EventCode SA_AUTHN_REQ_COMPRESSION_FAILED = 
            new LogEventCode("IAMSA0003F", Level.FATAL);
    public static final EventCode SA_AUTHN_REQ_ENCODING_FAILED = 
            new LogEventCode("IAMSA0004F", Level.FATAL);
    public static final EventCode SA_IDP_REDIRECTION_FAILED = 
            new LogEventCode("IAMSA0005F", Level.FATAL);
    public static final EventCode SA_SAML_RESPONSE = 
            new LogEventCode("IAMSA0006D", Level.DEBUG);
    public static final EventCode SA_SAML_RESPONSE_DECODED = 
            new LogEventCode("IAMSA0007D", Level.DEBUG);
    public static final EventCode SA_INVALID_SAML_RESPONSE = 
            new LogEventCode("IAMSA0008E", Level.ERROR);
    public static final EventCode SA_RCVD_AUTH_FAILURE = 
            new LogEventCode("IAMSA0009I", Level.INFO);
    public static final EventCode SA_NO_ASSERTION = 
            new LogEventCode("IAMSA0010E", Level.ERROR);
    public static final EventCode SA_SUBJECT_FROM_ASSERTION = 
            new LogEventCode("IAMSA0011I", Level.INFO);
    public static final EventCode SA_NO_SUBJECT = 
            new LogEventCode("IAMSA0012E", Level.ERROR);
    public static final EventCode SA_BASE64_DECODE_FAILED = 
            new LogEventCode("IAMSA0013E", Level.ERROR);
    public static final EventCode SA_INVALID_NOT_BEFORE = 
            new LogEventCode("IAMSA0014E", Level.ERROR);
    public static final EventCode SA_INVALID_NOT_ON_OR_AFTER = 
            new LogEventCode("IAMSA0015E", Level.ERROR);
    /**
     * Every one of the eleven XS codes, IAMXS0001E to IAMXS0011E, is ERROR level.
     */
    public static final EventCode XS_NO_SIGNATURE = 
            new LogEventCode("IAMXS0001E", Level.ERROR);
    public static final EventCode XS_SIGN_INVALID_SCHEMA = 
            new LogEventCode("IAMXS0002E", Level.ERROR);
    public static final EventCode XS_SIGN_NO_KEYINFO = 
            new LogEventCode("IAMXS0003E", Level.ERROR);
    public static final EventCode XS_SIGN_NO_X509DATA = 
            new LogEventCode("IAMXS0004E", Level.ERROR);
    public static final EventCode XS_SIGN_INVALID_CERT = 
            new LogEventCode("IAMXS0005E", Level.ERROR);
    public static final EventCode XS_SIGN_INV_X509DATA = 
            new LogEventCode("IAMXS0006E", Level.ERROR);
    public static final EventCode XS_INIT_FAILED = 
            new LogEventCode("IAMXS0007E", Level.ERROR);
    public static final EventCode XS_NO_KEY_ENTRY = 
            new LogEventCode("IAMXS0008E", Level.ERROR);
    public static final EventCode XS_SIGN_OPER_FAILED = 
            new LogEventCode("IAMXS0009E", Level.ERROR);
    public static final EventCode XS_RESP_SIGN_VER_FAILED = 
            new LogEventCode("IAMXS0010E", Level.ERROR);
    public static final EventCode XS_SIGN_FAILED = 
            new LogEventCode("IAMXS0011E", Level.ERROR);
    /**
     * The WS group has one ERROR code followed by two DEBUG codes.
     */
    public static final EventCode WS_UNT_MISSING = 
            new LogEventCode("IAMWS0001E", Level.ERROR);
    public static final EventCode WS_POPULATE_WSS_SUBJ = 
            new LogEventCode("IAMWS0002D", Level.DEBUG);
    public static final EventCode WS_WSS_SUBJ_CREATED = 
            new LogEventCode("IAMWS0003D", Level.DEBUG);
    /**
     * These use the same ten-character layout as the TAI codes, with a three-letter category and a
     * three-digit number.
     */
    public static final EventCode RMI_NHI_MATCHED = 
            new LogEventCode("IAMRMI001D", Level.DEBUG);
    public static final EventCode RMI_AUTH_PRINCIPAL_EXISTS = 
            new LogEventCode("IAMRMI002I", Level.INFO);
    /**
     * The CC group: ASSOC_IDENTITY drops the CC_ prefix, but its ID, IAMCC0003D, places it here.
     */
    public static final EventCode CC_INST_FAILED = 
            new LogEventCode("IAMCC0001E", Level.ERROR);
    public static final EventCode CC_CLASS_LOAD_FAILED = 
            new LogEventCode("IAMCC0002E", Level.ERROR);
    public static final EventCode ASSOC_IDENTITY = 
            new LogEventCode("IAMCC0003D", Level.DEBUG);
    /**
     * Constants named with the SSL_ prefix carry the SL category in their IDs, numbered 0001 to
     * 0004.
     */
    public static final EventCode SSL_STORE_PATH = 
            new LogEventCode("IAMSL0001D", Level.DEBUG);
    public static final EventCode SSL_STORE_MGR = 
            new LogEventCode("IAMSL0002D", Level.DEBUG);
    public static final EventCode SSL_SOCK_FTRY = 
            new LogEventCode("IAMSL0003D", Level.DEBUG);
    public static final EventCode SSL_SOCK_EXCEPTION = 
            new LogEventCode("IAMSL0004E", Level.ERROR);
    /**
     * The TM group's two FATAL codes sit at each end of its range, 0001 and 0006. ERROR and INFO
     * codes fill the numbers between.
     */
    public static final EventCode TM_IMPL_LOAD_FAILED = 
            new LogEventCode("IAMTM0001F", Level.FATAL);
    public static final EventCode TM_TRYING_ALTERNATIVE = 
            new LogEventCode("IAMTM0002I", Level.INFO);
    public static final EventCode TM_SERVICE_QUERY_FAILED = 
            new LogEventCode("IAMTM0003E", Level.ERROR);
    public static final EventCode TM_METHOD_FAILED = 
            new LogEventCode("IAMTM0004E", Level.ERROR);
    public static final EventCode TM_SERVICE_NO_DEFAULT = 
            new LogEventCode("IAMTM0005E", Level.ERROR);
    public static final EventCode TM_CONFIG_NOT_AVAILABLE = 
            new LogEventCode("IAMTM0006F", Level.FATAL);
    /**
     * The JX group has three INFO codes, numbered 0001 to 0003.
     */
    public static final EventCode JX_CALLER_PRINCIPAL = 
            new LogEventCode("IAMJX0001I", Level.INFO);
    public static final EventCode JX_JALTATIA_PRINCIPAL = 
            new LogEventCode("IAMJX0002I", Level.INFO);
    public static final EventCode JX_NOT_JALTATIA_PRINCIPAL = 
            new LogEventCode("IAMJX0003I", Level.INFO);
    public static final EventCode CERT_AUTH_SUCCEEDED = 
        new LogEventCode("IAMAT015E", Level.INFO);
    public static final EventCode AVTECH_SESSION_START = 
        new LogEventCode("IAMAT010E", Level.INFO);
    public static final EventCode CERT_DETAILS = 
        new LogEventCode("IAMAT012E", Level.INFO);
    public static final EventCode AVTECH_LOGGING_OUT = 
        new LogEventCode("IAMAT016E", Level.INFO);
    public static final EventCode AVTECH_SESSION_END = 
        new LogEventCode("IAMAT011E", Level.INFO);
    public static final EventCode CERT_AUTH_FAILED = 
        new LogEventCode("IAMAT013E", Level.ERROR);
    public static final EventCode FORWARD_TO_ERROR_PAGE_FAILED =    
        new LogEventCode("IAMAT014F", Level.FATAL);
    /**
     * The last two constants, AT_USER_DELLETED and AT_USER_DELLETION_FAILED, are both DEBUG level.
     * Like every constant in this class, each is created once, at class initialization, after the
     * static block has set the Loggers.
     */
    public static final EventCode AT_USER_DELLETED = 
        new LogEventCode("IAMAT001D", Level.DEBUG);
    public static final EventCode AT_USER_DELLETION_FAILED = 
        new LogEventCode("IAMAT002D", Level.DEBUG);
}
