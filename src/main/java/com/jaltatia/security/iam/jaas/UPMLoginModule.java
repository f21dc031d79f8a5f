/*
 * Authenticates a user against the local user table in one of two modes chosen by the callback
 * handler. In basic mode the name and password are turned into an HA1 and compared with the stored
 * one. In digest mode a missing or stale client answer is met by throwing a
 * DigestChallengeException, and a present answer is checked by recomputing the request digest from
 * the stored HA1. login runs the JAAS callbacks once, reads REALM_NAME, DIGEST_NONCE_PRIVATE_KEY
 * and DIGEST_NONCE_VALIDITY_PERIOD from the module options, and on success sets authSucceeded and
 * hands over to performSubjectMapping.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.DBConnectionUtil;
import com.jaltatia.security.iam.util.DigestChallengeCreationException;
import com.jaltatia.security.iam.util.DigestUtil;
import com.jaltatia.security.iam.util.FailedOperationException;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.InvalidNonceException;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Login module of the local user store (UPM): checks the user name and password, or the HTTP digest
 * response, against the HA1 kept per user in the CSUser table. It is the only module for the UPM
 * mechanism and the fallback after LDAP, RADIUS or SAML, where it logs the user in only when the
 * first module left DEFAULT_TO_UPM in the shared state other than FALSE.
 */
public class UPMLoginModule extends AbstractLoginModule {

    /**
     * Prefix of the opaque value of the digest challenges this module sends; RadiusLoginModule's
     * challenges start with RAD_OPAQUE_PREFIX.
     */
    public static final String UPM_OPAQUE_PREFIX = "0";

    private static Logger logger = LogEventCode.getLogger();

    private static final String MODULE_NAME = "UPMLoginModule";

    /**
     * Sets the mechanism before delegating to the base class, so authMechanism already holds the
     * UPM value once initialize returns.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options) {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "initialize");
        authMechanism = IAMConstants.AUTHENTICATION_MECH_UPM;
        super.initialize(subject, callbackHandler, sharedState, options);
    }

    @Override
    public boolean login() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "login");

        // A module before this one sets FALSE when its server rejected the user (or before it
        // knows); then this module is ignored and that module's failure stands.
        Object defaultToUPM = mSharedState.get(IAMConstants.DEFAULT_TO_UPM);
        logger.logEvent(LogEventCode.LM_DEFAULT_TO_UPM, MODULE_NAME, defaultToUPM);
        // Compares the text case-insensitively, so both Boolean.FALSE and a string such as "false"
        // skip this module; returning false tells JAAS to ignore it. A missing entry or TRUE lets
        // it run.
        if (defaultToUPM != null && Boolean.FALSE.toString().equalsIgnoreCase(defaultToUPM.toString())) {
            return false;
        }

        NameCallback nameCallback = new NameCallback("username");
        PasswordCallback passwordCallback = new PasswordCallback("password", false);
        DigestChallengeCallback digestChallengeCallback = new DigestChallengeCallback();
        RequestInfoCallback requestInfoCallback = new RequestInfoCallback();
        DigestResponseCallback digestResponseCallback = new DigestResponseCallback();
        // One handle call fills all five callbacks; which of them are used depends on what the
        // handler puts in DigestChallengeCallback.
        Callback[] callbacks = { nameCallback, passwordCallback, digestChallengeCallback,
                requestInfoCallback, digestResponseCallback };
        try {
            // Either failure of the handler becomes a LoginException carrying the logged message.
            mCallbackHandler.handle(callbacks);
        } catch (IOException e) {
            String errMsg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, MODULE_NAME, e.getMessage()).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        } catch (UnsupportedCallbackException e) {
            String errMsg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, MODULE_NAME, e.getMessage()).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }

        // The stored HA1 is made with the realm, so both modes need it.
        String realmName = (String) mOptions.get("REALM_NAME");
        // A blank or whitespace-only realm fails before any user lookup.
        if (realmName == null || realmName.trim().length() <= 0) {
            String errMsg = new EventMsg(LogEventCode.DI_REALM_MISSING, MODULE_NAME).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }

        boolean passwordMatched = false;
        try {
            // The handler decides the mode; digest mode ignores the name and password callbacks
            // and takes the user name from the Authorization header instead.
            if (digestChallengeCallback.isRequired()) {
                logger.logEvent(LogEventCode.DI_PERFORM_DIGEST_AUTH, MODULE_NAME);
                passwordMatched = checkDigestResponse(digestResponseCallback.getDigestResponse(),
                        realmName, defaultToUPM);
            } else {
                logger.logEvent(LogEventCode.DI_PERFORM_BASIC_AUTH, MODULE_NAME);
                mUsername = nameCallback.getName();
                if (mUsername == null || mUsername.length() == 0) {
                    String errMsg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, MODULE_NAME,
                            "Username in callbacks is blank.").getDecodedMsg();
                    logger.error(errMsg);
                    throw new LoginException(errMsg);
                }
                char[] tmpPassword = passwordCallback.getPassword();
                // A missing password is checked as the empty password rather than rejected.
                if (tmpPassword == null) {
                    tmpPassword = new char[0];
                }
                String password = new String(tmpPassword);
                // Cleared once copied into the String so the callback no longer holds the
                // characters.
                passwordCallback.clearPassword();
                logger.logEvent(LogEventCode.RETRIEVED_UN_PW, MODULE_NAME, mUsername);

                String storedHA1 = getStoredHA1(mUsername);
                // HA1 is computed from user name, realm and password and then encoded; the stored
                // value is compared ignoring case, so stored values differing only in letter case
                // still match.
                String calculatedHA1 = DigestUtil.encode(DigestUtil.getHA1(mUsername, realmName, password));
                logger.logEvent(LogEventCode.DI_CALC_ENCRYPT_PSWD, MODULE_NAME, calculatedHA1);
                logger.logEvent(LogEventCode.DI_ACTUAL_ENCRYPT_PSWD, MODULE_NAME, storedHA1);
                // An unknown user yields a null HA1 and so counts as a failed match rather than an
                // error.
                passwordMatched = storedHA1 != null && storedHA1.equalsIgnoreCase(calculatedHA1);
            }
        } catch (FailedOperationException e) {
            throw new LoginException(e.getMessage());
        }
        // Logs and audits under mUsername, which both modes set before any false result, then
        // throws FailedLoginException.
        if (!passwordMatched) {
            // An unknown user and a wrong password get the same answer.
            String errMsg = new EventMsg(LogEventCode.AUTH_FAILED, MODULE_NAME, mUsername).getDecodedMsg();
            logger.error(errMsg);
            AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(LogEventCode.AUTH_FAILED,
                    mUsername, "", "Login", "FAILED", UPMLoginModule.class.getSimpleName(), ""));
            throw new FailedLoginException(errMsg);
        }
        logger.logEvent(LogEventCode.DI_PASSWROD_MATCHED, MODULE_NAME);
        // Stores the data source name in authServerInfo, then audits the success.
        authServerInfo = "UPM DataSource: " + DBConnectionUtil.getDataSourceName();
        AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(AuditLogUtil.AUTH_SUCCEEDED,
                mUsername, "", "Login", "SUCCESS", UPMLoginModule.class.getSimpleName(), ""));
        authSucceeded = true;
        logger.logEvent(LogEventCode.LM_AUTH_DONE_BY, MODULE_NAME, mUsername);
        // authSucceeded is set before the subject mapping, whose result becomes the result of
        // login.
        return performSubjectMapping();
    }

    /**
     * Sends a digest challenge when the client has not answered one (or answered a stale one),
     * else checks the answer against the user's HA1 as RFC 2617 computes it with qop auth.
     */
    private boolean checkDigestResponse(DigestResponse digestResponse, String realmName,
            Object defaultToUPM) throws LoginException, FailedOperationException {
        // The nonce key is required even when only a challenge is about to be sent, since
        // createChallenge passes it on to build the nonce.
        String nonceKey = (String) mOptions.get("DIGEST_NONCE_PRIVATE_KEY");
        if (nonceKey == null || nonceKey.trim().length() <= 0) {
            String errMsg = new EventMsg(LogEventCode.DI_NONCE_PRIVATE_KEY, MODULE_NAME).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }
        if (digestResponse == null) {
            // No answer yet: the challenge travels to the caller inside the exception, with stale
            // false, and the login ends here.
            throw new DigestChallengeException(createChallenge(false, realmName, nonceKey));
        }
        logger.logEvent(LogEventCode.DI_RESPONSE_OBJECT, MODULE_NAME, digestResponse.getDigestString());
        // Never null, since DigestResponse rejects a missing username on construction.
        mUsername = digestResponse.getUsername().getValue();

        String qop = digestResponse.getQop() == null ? null : digestResponse.getQop().getValue();
        // Answers without qop are refused, so the request digest below is always computed with
        // qop, nc and cnonce.
        if (qop == null) {
            String errMsg = new EventMsg(LogEventCode.DI_ATTR_QOP_IS_NULL, MODULE_NAME).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }
        // Each of cnonce, nc and opaque must be present and non-empty; the first one missing is
        // named in the error.
        String[] required = { "cnonce", "nc", "opaque" };
        DigestParameter[] values = { digestResponse.getCNonce(), digestResponse.getNonceCount(),
                digestResponse.getOpaque() };
        for (int i = 0; i < required.length; i++) {
            if (values[i] == null || values[i].getValue() == null || values[i].getValue().length() == 0) {
                String errMsg = new EventMsg(LogEventCode.DI_MISSING_ATTRS_IN_DIGEST_RESPONSE, required[i]).getDecodedMsg();
                logger.error(errMsg);
                throw new LoginException(errMsg);
            }
        }

        // A response to another module's challenge is checked here only when that module could
        // not reach its server and fell back to UPM.
        String opaquePrefix = String.valueOf(digestResponse.getOpaque().getValue().charAt(0));
        // For example, an opaque starting with another module's prefix while DEFAULT_TO_UPM is
        // absent gives String.valueOf(null) = "null", which is not "true", so the module returns
        // false without checking the digest.
        if (!opaquePrefix.equals(UPM_OPAQUE_PREFIX) && !Boolean.TRUE.toString().equalsIgnoreCase(String.valueOf(defaultToUPM))) {
            logger.logEvent(LogEventCode.DI_INCORRECT_OPAQUE_PREFIX, MODULE_NAME, opaquePrefix);
            return false;
        }

        String nonceLifespanStr = (String) mOptions.get("DIGEST_NONCE_VALIDITY_PERIOD");
        try {
            // A missing or non-numeric validity period is a configuration error, reported as
            // InvalidNonceException and turned into a LoginException below.
            if (nonceLifespanStr == null || nonceLifespanStr.trim().length() <= 0) {
                throw new InvalidNonceException(new EventMsg(LogEventCode.DI_NONCE_MAX_AGE_MISSING, MODULE_NAME).getDecodedMsg());
            }
            long nonceLifespan;
            try {
                nonceLifespan = Long.parseLong(nonceLifespanStr);
            } catch (NumberFormatException e) {
                throw new InvalidNonceException(new EventMsg(LogEventCode.DI_INCORRECT_NONCE_MAX_AGE,
                        MODULE_NAME, nonceLifespanStr, e.getMessage()).getDecodedMsg());
            }
            // An expired nonce is met with a fresh challenge flagged stale rather than with a
            // failure.
            if (DigestUtil.isNonceStale(digestResponse.getNonce().getValue(), nonceLifespan)) {
                logger.logEvent(LogEventCode.DI_STALE_DIGESTCHALLENGE_CREATED, MODULE_NAME);
                throw new DigestChallengeException(createChallenge(true, realmName, nonceKey));
            }
        } catch (InvalidNonceException e) {
            logger.error(e.getMessage());
            throw new LoginException(e.getMessage());
        }

        // Looked up only after the nonce check, so an unknown user with a stale nonce still gets a
        // new challenge.
        String storedHA1 = getStoredHA1(mUsername);
        if (storedHA1 == null) {
            return false;
        }
        logger.logEvent(LogEventCode.DI_CALC_DIGESTREQUEST, MODULE_NAME);
        // The stored HA1 is lowercased because it enters the digest as text, where letter case
        // changes the result.
        String calculated = DigestUtil.calculateRequestDigest(storedHA1.toLowerCase(), qop,
                digestResponse.getURI().getValue(), digestResponse.getNonce().getValue(),
                digestResponse.getNonceCount().getValue(), digestResponse.getCNonce().getValue(),
                digestResponse.getMethod().getValue());
        logger.logEvent(LogEventCode.DI_CALCULATED_DIGESTRESP, MODULE_NAME, calculated);
        logger.logEvent(LogEventCode.DI_ACTUAL_DIGESTRESP, MODULE_NAME, digestResponse.getResponse().getValue());
        // Exact match with the client's response value; any difference, letter case included,
        // fails.
        return calculated.equals(digestResponse.getResponse().getValue());
    }

    /**
     * Builds a challenge whose opaque starts with UPM_OPAQUE_PREFIX, so a later answer is
     * recognised as this module's, and turns any creation failure into a LoginException.
     */
    private DigestChallenge createChallenge(boolean stale, String realmName, String nonceKey)
            throws LoginException {
        try {
            DigestChallenge challenge = DigestUtil.getDigestChallenge(stale, realmName, nonceKey, UPM_OPAQUE_PREFIX);
            logger.logEvent(LogEventCode.DI_DIGESTCHALLENGE_CREATED, MODULE_NAME);
            return challenge;
        } catch (DigestChallengeCreationException e) {
            String errMsg = new EventMsg(LogEventCode.DI_DIGESTCHALLENGE_CREATE_EXCP, MODULE_NAME, e.getMessage()).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }
    }

    /**
     * @return the HA1 stored for the user in CSUser, or null when there is no such user.
     */
    private String getStoredHA1(String username) throws LoginException {
        // Each lookup opens its own connection and closes it in the finally below, on every path.
        Connection dbConnection = DBConnectionUtil.getDBConnection();
        if (dbConnection == null) {
            String errMsg = new EventMsg(LogEventCode.DB_CONNECTION_NULL, MODULE_NAME).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }
        String schemaName = DBConnectionUtil.getSchemaName();
        // With schema IAM the query reads SELECT Password FROM IAM.CSUser WHERE LoginName = ?;
        // without a schema the table name stands alone.
        String sql = "SELECT Password FROM " + (schemaName == null ? "" : schemaName + ".")
                + "CSUser WHERE LoginName = ?";
        try {
            PreparedStatement stmt = dbConnection.prepareStatement(sql);
            try {
                stmt.setString(1, username);
                ResultSet rs = stmt.executeQuery();
                // Only the first matching row is read; no row means null.
                String ha1 = rs.next() ? rs.getString(1) : null;
                rs.close();
                return ha1;
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            String errMsg = new EventMsg(LogEventCode.DB_CONNECTION_PROBLEM, MODULE_NAME, e.getMessage()).getDecodedMsg();
            logger.error(errMsg);
            // SQL failures become a LoginException, not a null HA1, so they are not reported as a
            // wrong password.
            throw new LoginException(errMsg);
        } finally {
            try {
                // A failure to close is only logged, so it cannot replace the result or the
                // exception already on its way.
                dbConnection.close();
            } catch (SQLException e) {
                logger.logEvent(LogEventCode.DB_CONNECTION_CLOSING_PROBLEM, MODULE_NAME, e.getMessage());
            }
        }
    }

    /**
     * commit, abort and logout add only a log line to the base class behaviour.
     */
    @Override
    public boolean commit() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "commit");
        return super.commit();
    }

    @Override
    public boolean abort() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "abort");
        return super.abort();
    }

    @Override
    public boolean logout() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "logout");
        return super.logout();
    }
}
