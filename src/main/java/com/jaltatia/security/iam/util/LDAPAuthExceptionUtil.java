package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;

import java.util.HashMap;

/**
 * Utility class to get the error message from LDAP error code within javax.security.auth.login.LoginException.
 */
public class LDAPAuthExceptionUtil {

    // Logger instance of the class
    private static Logger logger = LogEventCode.getLogger();

    /**
     * LDAP error code 525.
     */
    private static final String LDAP_ERROR_CODE_525 = "525";

    /**
     * LDAP error code 52e.
     */
    private static final String LDAP_ERROR_CODE_52e = "52e";

    /**
     * LDAP error code 530.
     */
    private static final String LDAP_ERROR_CODE_530 = "530";

    /**
     * LDAP error code 531.
     */
    private static final String LDAP_ERROR_CODE_531 = "531";

    /**
     * LDAP error code 532.
     */
    private static final String LDAP_ERROR_CODE_532 = "532";

    /**
     * LDAP error code 533.
     */
    private static final String LDAP_ERROR_CODE_533 = "533";

    /**
     * LDAP error code 701.
     */
    private static final String LDAP_ERROR_CODE_701 = "701";

    /**
     * LDAP error code 773.
     */
    private static final String LDAP_ERROR_CODE_773 = "773";

    /**
     * LDAP error code 775.
     */
    private static final String LDAP_ERROR_CODE_775 = "775";

    /**
     * Error message delimiter.
     */
    private static final String COMMA_DELIMITER = "[,]";

    /**
     * LDAP error data delimiter.
     */
    private static final String SPACE_DELIMITER = "[ ]+";

    /**
     * Error message data section.
     */
    private static final String DATA = "data";

    /**
     * index from where error code we get from error message.
     */
    private static final int ERROR_CODE_INDEX = 1;

    /**
     * index from where data string from error message start.
     */
    private static final int DATA_INDEX = 0;

    /**
     * data string length from error message.
     */
    private static final int DATA_SECTION_LENGTH = 2;

    /**
     * A hash map which contains LDAP error codes.
     */
    private static final HashMap<String, EventCode> ldapErrorMap = new HashMap<String, EventCode>();

    /**
     * Load the LDAP error code in hash map.
     */
    static {
        ldapErrorMap.put(LDAP_ERROR_CODE_525, LogEventCode.LD_USER_DOES_NOT_EXIST);
        ldapErrorMap.put(LDAP_ERROR_CODE_52e, LogEventCode.LD_INVALID_CRED);
        ldapErrorMap.put(LDAP_ERROR_CODE_530, LogEventCode.LD_USER_NOT_PERMITTED_TIME);
        ldapErrorMap.put(LDAP_ERROR_CODE_531, LogEventCode.LD_USER_NOT_PERMITTED_WORKSTATION);
        ldapErrorMap.put(LDAP_ERROR_CODE_532, LogEventCode.LD_PASSWORD_EXPIRED);
        ldapErrorMap.put(LDAP_ERROR_CODE_533, LogEventCode.LD_ACCOUNT_DISABLED);
        ldapErrorMap.put(LDAP_ERROR_CODE_701, LogEventCode.LD_ACCOUNT_EXPIRED);
        ldapErrorMap.put(LDAP_ERROR_CODE_773, LogEventCode.LD_USER_MUST_RESET_PASSWORD);
        ldapErrorMap.put(LDAP_ERROR_CODE_775, LogEventCode.LD_USER_ACCOUNT_LOCKED);
    }

    /**
     * This method gets the error message of a javax.security.auth.login.LoginException and parses the
     * LDAP error code from it and gets the corresponding log message from hash map
     * which contain the all possible LDAP error code mapping with localized log messages. If no mapping
     * found for LDAP error code then the INVALID_CREDENTIALS message is used, else the appropriate message.
     *
     * @param errorMsg error message from javax.security.auth.login.LoginException
     * @param userName name of the user
     * @return decoded string of log message
     */
    public static String parseLDAPAuthException(final String errorMsg, final String userName) {
        EventCode eventCode = LogEventCode.INVALID_CREDENTIALS;
        if (errorMsg != null) {
            final String[] split = errorMsg.split(COMMA_DELIMITER);
            for (final String element : split) {
                final String[] dataTokens = element.trim().split(SPACE_DELIMITER);
                if (dataTokens.length == DATA_SECTION_LENGTH && dataTokens[DATA_INDEX].equalsIgnoreCase(DATA)) {
                    final String ldapErrorCode = dataTokens[ERROR_CODE_INDEX];
                    logger.fine("LDAP error code: " + ldapErrorCode);
                    if (ldapErrorMap.containsKey(ldapErrorCode)) {
                        eventCode = ldapErrorMap.get(ldapErrorCode);
                        break;
                    }
                }

            }
        }
        return new EventMsg(eventCode, new Object[]{userName}).getDecodedMsg();
    }

}
