/*
 * Sends user login and logout notifications to the authorization service from a JAAS login module
 * that does not authenticate anyone itself. The user id comes from the shared state that
 * initialize stores, so initialize must run before commit or logout. An asserted id in that state
 * takes precedence over the login name. Both commit and logout pick the id the same way and always
 * return true.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.authorization.client.AuthorizationClient;
import com.jaltatia.security.iam.util.LogEventCode;

import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class AuthzUpdateLoginModule implements LoginModule {
    /**
     * Shared-state key holding the login name; its value is only a fallback when no asserted id is
     * present.
     */
    private static final String LOGIN_NAME = "javax.security.auth.login.name";
    /**
     * Shared-state key for an asserted identity; when present it wins over the login name.
     */
    private static final String ASSERTED_ID = "com.jaltatia.login.asserted-id";
    private static Logger LOG = LogEventCode.getLogger();

    private static final String MODULE_NAME = AuthzUpdateLoginModule.class.getName();
    private Map m_SharedState;
    private Map m_Options;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        LOG.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {MODULE_NAME, "initialize" });

        m_SharedState = sharedState;
        m_Options = options;

        // Only at fine level does this log every key and value of the shared state and then of the
        // options.
        if (LOG.isFineEnabled()) {
            Iterator iterator = m_SharedState.keySet().iterator();
            LOG.fine("Shared State: ");
            while (iterator.hasNext()) {
                Object key = iterator.next();
                LOG.fine("Key: " + key);
                LOG.fine("Value: " + m_SharedState.get(key));
            }

            iterator = m_Options.keySet().iterator();
            LOG.fine("Options : ");
            while (iterator.hasNext()) {
                Object key = iterator.next();
                LOG.fine("Key: " + key);
                LOG.fine("Value: " + m_Options.get(key));
            }
        }
    }

    public boolean commit() throws LoginException {
        LOG.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {MODULE_NAME, "commit" });

        // An asserted id is notified as is, without the name filter applied to login names below.
        String assertedId = (String) m_SharedState.get(ASSERTED_ID);

        if (null != assertedId) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Sending authorization login notification for asserted user id: " + assertedId);
            }
            AuthorizationClient.getInstance().sendUserLoginNotification(assertedId);
        } else {
            String loginId = (String) m_SharedState.get(LOGIN_NAME);
            if (LOG.isInfoEnabled()) {
                LOG.info("Sending authorization login notification for login user id: " + loginId);
            }
            // Skips a null login name and the names NHI, system and admin, although the info line
            // above is still written for them.
            if (null != loginId && !loginId.equals("NHI") && !loginId.equals("system") && !loginId.equals("admin")) {
                AuthorizationClient.getInstance().sendUserLoginNotification(loginId);
            }
        }

        // Returns true whether or not a notification was sent, so this module never fails the
        // commit phase.
        return true;
    }

    public boolean abort() throws LoginException {
        // Nothing to do
        return true;
    }

    public boolean login() throws LoginException {
        // Nothing to do
        return true;
    }

    /**
     * Picks the user id the same way commit does, but routes the call through the public helper
     * below.
     */
    public boolean logout() throws LoginException {
        String assertedId = (String) m_SharedState.get(ASSERTED_ID);

        if (null != assertedId) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Sending authorization logout notification for asserted user id: " + assertedId);
            }
            sendUserLogoutNotification(assertedId);
        } else {
            String loginId = (String) m_SharedState.get(LOGIN_NAME);
            if (LOG.isInfoEnabled()) {
                LOG.info("Sending authorization logout notification for login user id: " + loginId);
            }
            if (null != loginId && !loginId.equals("NHI") && !loginId.equals("system") && !loginId.equals("admin")) {
                sendUserLogoutNotification(loginId);
            }
        }

        return true;
    }

    public void sendUserLogoutNotification(String userId) {
        AuthorizationClient.getInstance().sendUserLogoutNotification(userId);
    }

}
