package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * The WSLoginModule class extends BaseLoginModule and
 * adds web service specific usage.
 *
 */

public class WSLoginModule extends BaseLoginModule
{
    /**
     * The logger is static, so every instance writes through the one logger from LogEventCode.
     */
    private static Logger logger = LogEventCode.getLogger();

    /**
     * Initializes the authentication properties.
     *
     * @param subject				the Subject to be authenticated.
     *
     * @param callbackHandler		a CallbackHandler for communicating with
     * 								the end user (prompting for usernames and
     * 								passwords, for example).
     *
     * @param sharedState			state shared with other configured LoginModules.
     *
     * @param options 				options specified in the login Configuration
     * 								for this particular LoginModule.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options)
    {
        // Each lifecycle method logs MS_METHOD_CALLED with class and method name, then hands the
        // work to BaseLoginModule unchanged.
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] {"WSLoginModule", "initialize"});
        super.initialize(subject, callbackHandler, sharedState, options);
        // containerContext is inherited and read only after super.initialize has run. When it is
        // null, no usage type is set and initialization still completes.
        if(containerContext != null)
        {
            // Marks this login as web-service usage, which is all that sets this module apart from
            // its base.
            containerContext.setUsage(IAMConstants.USE_TYPE.WEB_SERVICES);
        }
    }

    /**
     * Performs the login by consulting the configured authentication service.
     *
     * @return 	true if the login process was sucessful and false if not.
     *
     * @throws 	LoginException 		for any error during login process.
     */
    @Override
    public boolean login() throws LoginException
    {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { "WSLoginModule", "login" });

        // The result and any LoginException come straight from the base login.
        return super.login();
    }

    /**
     * Commits the authentication process.
     *
     * @return 	true if the commit process was sucessful and false if not.
     *
     */
    @Override
    public boolean commit() throws LoginException
    {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { "WSLoginModule", "commit" });
        return super.commit();
    }

    /**
     * Aborts the authentication process.
     *
     * @return 	true if the abort process was sucessful and false if not.
     *
     */
    @Override
    public boolean abort() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { "WSLoginModule", "abort" });

        return super.abort();
    }

    /**
     * Logs out the authenticated Subject.
     *
     * @return 	true if the logout process was sucessful and false if not.
     *
     */
    @Override
    public boolean logout() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { "WSLoginModule", "logout" });
        return super.logout();
    }
}
