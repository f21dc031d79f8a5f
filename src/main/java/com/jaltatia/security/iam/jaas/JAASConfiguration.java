/*
 * Builds the login-module list that JAAS receives for the application name "IAMJAAS", taken from
 * the IAM configuration. refresh reads AUTHENTICATION_MECHANISM, defaulting to UPM when it is
 * blank, and turns all configuration properties into options for the modules. It then stores
 * either a single certificate module, for an instance built for certificate login, or the chosen
 * module followed by UPM, each marked SUFFICIENT. Both methods synchronize on one static lock, so
 * a lookup waits for a rebuild in progress.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.config.IAMConfigFactory;
import com.jaltatia.security.iam.config.IIAMConfiguration;
import com.jaltatia.security.iam.util.IAMUtil;
import com.jaltatia.security.iam.util.LogEventCode;

import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class JAASConfiguration extends Configuration {

    private final static String LOGIN_MODULE_CLASS_SAML = SAMLLoginModule.class.getName();

    private final static String LOGIN_MODULE_CLASS_LDAP = LDAPLoginModule.class.getName();

    private final static String LOGIN_MODULE_CLASS_RADIUS = RadiusLoginModule.class.getName();

    private final static String LOGIN_MODULE_CLASS_UPM = UPMLoginModule.class.getName();

    private final static String LOGIN_MODULE_CLASS_CERT = CertLoginModule.class.getName();

    private static Logger logger = LogEventCode.getLogger();

    /**
     * A string literal is interned, so every instance in the JVM synchronizes on the same object.
     */
    private final static String lockObject = "JAAS-CONFIG-LOCK";

    private boolean certLogin = false;


    /**
     * Null until a refresh succeeds. It keeps its previous value when the configuration is
     * unavailable or the mechanism is unrecognized.
     */
    AppConfigurationEntry[] loginModules = null;

    public JAASConfiguration() {
        refresh();
    }
    /** Overloaded Constructor for certificate based authentication
     * @param certBasedLogin boolean indicating whether login is  based on certificates or not
     */
    public JAASConfiguration(boolean certBasedLogin) {
     // Set before refresh runs so the first build already takes the certificate branch.
     if(certBasedLogin)
         certLogin = true;
        refresh();
    }
    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        synchronized (lockObject) {
            // The name match is case-sensitive; any other name gets null, meaning no entry for
            // that application.
            if (name != null && name.equals("IAMJAAS"))
                return loginModules;
            else
                return null;
        }
    }

    @Override
    public void refresh() {
        synchronized (lockObject) {
            IIAMConfiguration iamConfig = null;
            try {
                iamConfig = IAMConfigFactory.getInstance();
            } catch (ConfigNotAvailableException e) {
                logger.logEvent(LogEventCode.CFG_FAILED_TO_GET, new Object[]{"JAASConfiguration", e.getMessage()});
                // Returns without touching loginModules, so the last successful list, or null on
                // first construction, stays in use.
                return;
            }

            String configuredAuthMech = iamConfig
                    .getProperty("AUTHENTICATION_MECHANISM");

            // A whitespace-only value counts as blank. A non-blank value is compared below without
            // trimming, so " LDAP" matches no branch.
            if (configuredAuthMech == null
                    || configuredAuthMech.trim().length() == 0) {
                configuredAuthMech = "UPM";
            }

            Map<String, String> optionsMap = IAMUtil
                    .convertPropertiesToMap(iamConfig.getProperties());

            // Under JAAS SUFFICIENT semantics, a module that succeeds ends the login, and one that
            // fails passes control to the next entry. UPM placed second therefore acts as the
            // fallback.
            final AppConfigurationEntry UPM = new AppConfigurationEntry(
                    LOGIN_MODULE_CLASS_UPM,
                    AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                    optionsMap);

            // For cert based authentications
            if (certLogin) {
                // Certificate login ignores the configured mechanism and uses no UPM fallback.
                loginModules = new AppConfigurationEntry[1];
                final AppConfigurationEntry CERT = new AppConfigurationEntry(
                        LOGIN_MODULE_CLASS_CERT,
                        AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                        optionsMap);
                loginModules[0] = CERT;
                return;
            }

            //--- normal known password based authentications
            if (configuredAuthMech.equalsIgnoreCase("LDAP")) {
                loginModules = new AppConfigurationEntry[2];

                final AppConfigurationEntry LDAP = new AppConfigurationEntry(
                        LOGIN_MODULE_CLASS_LDAP,
                        AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                        optionsMap);

                loginModules[0] = LDAP;
                loginModules[1] = UPM;
            } else if (configuredAuthMech.equalsIgnoreCase("RADIUS")) {
                loginModules = new AppConfigurationEntry[2];

                final AppConfigurationEntry RADIUS = new AppConfigurationEntry(
                        LOGIN_MODULE_CLASS_RADIUS,
                        AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                        optionsMap);

                loginModules[0] = RADIUS;
                loginModules[1] = UPM;
            } else if (configuredAuthMech.equalsIgnoreCase("SAML")) {
                loginModules = new AppConfigurationEntry[2];
                final AppConfigurationEntry SAML = new AppConfigurationEntry(
                        LOGIN_MODULE_CLASS_SAML,
                        AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
                        optionsMap);
                loginModules[0] = SAML;
                loginModules[1] = UPM;
            } else if (configuredAuthMech.equalsIgnoreCase("UPM")) {
                loginModules = new AppConfigurationEntry[1];
                loginModules[0] = UPM;
            }
            // no other values are supported

        }

    }

}
