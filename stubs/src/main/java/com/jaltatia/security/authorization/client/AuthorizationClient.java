/*
 * Stand-in for the maker's authorization service client (not served by any registry):
 * keeps the ids of the logged-in users and logs each notification.
 */
package com.jaltatia.security.authorization.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class AuthorizationClient
{
    private static final AuthorizationClient INSTANCE = new AuthorizationClient();
    private static final Logger LOG = Logger.getLogger(AuthorizationClient.class);

    private final Set<String> loggedInUsers = Collections.synchronizedSet(new HashSet<String>());

    public static AuthorizationClient getInstance()
    {
        return INSTANCE;
    }

    public void sendUserLoginNotification(String userId)
    {
        loggedInUsers.add(userId);
        LOG.info("Authorization login notification for " + userId);
    }

    public void sendUserLogoutNotification(String userId)
    {
        loggedInUsers.remove(userId);
        LOG.info("Authorization logout notification for " + userId);
    }

    public boolean isLoggedIn(String userId)
    {
        return loggedInUsers.contains(userId);
    }
}
