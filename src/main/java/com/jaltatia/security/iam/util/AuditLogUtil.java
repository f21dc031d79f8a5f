/*
 * Turns a login or logout event into an EventMsg and writes it to an audit logger. The EventCode
 * constants re-export chosen LogEventCode codes under the names that audit callers use.
 */
package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;

/**
 * Builds and writes the audit lines of logins and logouts.
 */
public class AuditLogUtil {

    /**
     * Each constant holds the same LogEventCode instance, so comparing against either name gives
     * the same result.
     */
    public static final EventCode AUTH_SUCCEEDED = LogEventCode.AUTH_SUCCEEDED;
    public static final EventCode INVALID_CREDENTIAL = LogEventCode.INVALID_CREDENTIALS;
    public static final EventCode NHI_ACCESS = LogEventCode.NHI_ALLOW_ACCESS;
    public static final EventCode PASSWORD_RETRY_EXCCED = LogEventCode.LOGIN_EXCEEDED_PASSWORD_RETRY;
    public static final EventCode CSUSERIDENTITY_FAILED = LogEventCode.NO_CSSECURITYIDENTITY_ENTRY;
    public static final EventCode AUTH_FAIL_IDP = LogEventCode.SA_RCVD_AUTH_FAILURE;

    /**
     * An audit line: the event, who, from where, what, its result, the reporting class and any
     * further message parts.
     */
    public static EventMsg getAuditlog(EventCode code, String user, String ip, String action,
                                       String result, String source, String... msg) {
        // Joins the non-null, non-empty extra parts with single spaces and no leading blank. For
        // example ("a", null, "", "b") gives "a b", and no parts give "".
        StringBuilder details = new StringBuilder();
        for (String part : msg) {
            if (part != null && part.length() > 0) {
                details.append(details.length() > 0 ? " " : "").append(part);
            }
        }
        return new EventMsg(code, user, ip, action, result, source, details.toString());
    }

    public static void auditLog(Logger auditLogger, EventMsg auditLine) {
        // Writes the decoded message text at info level.
        auditLogger.info(auditLine.getDecodedMsg());
    }
}
