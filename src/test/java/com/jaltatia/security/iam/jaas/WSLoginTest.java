/*
 * Drives WSLoginModule and RmiInboundLoginModule through a JAAS configuration against a PostgreSQL
 * schema seeded once per class. The tests then check the subject's principal, the shared-state
 * entries the modules leave for the modules after them, and what AuthorizationClient reports as
 * logged in. context builds each LoginContext from three REQUIRED entries in order: the identity
 * module, Probe, then AuthzUpdateLoginModule, and the first and last get the same database
 * options. Probe keeps the shared-state map in a static field, so assertions see the state of the
 * most recent login and must come after it.
 */
package com.jaltatia.security.iam.jaas;

import static org.junit.jupiter.api.Assertions.*;

import com.jaltatia.security.authorization.client.AuthorizationClient;
import com.jaltatia.security.iam.ibm.WASContainerContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.*;
import javax.security.auth.spi.LoginModule;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Web-service and RMI identity logins in the WebSphere container context, and authorization notifications. */
public class WSLoginTest {

    static {
        // Runs when the class is initialized, before the @BeforeAll method and before any test
        // builds a LoginContext, so the login modules see this container-context class.
        System.setProperty("JALTATIA.IAM.CONTAINERCONTEXT.CLASS", WASContainerContext.class.getName());
    }

    /**
     * CRED is the shared-state key under which the tests expect the WebSphere credential
     * Hashtable, read back through Probe.state.
     */
    static final String URL = UPMLoginTest.URL, SCHEMA = "iamtest_ws", CRED = "com.ibm.wsspi.security.cred.propertiesObject";

    @BeforeAll
    static void createStore() throws Exception {
        // Connects as postgres with an empty password; the schema and its rows are built once and
        // shared by every test in the class.
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            UPMLoginTest.createSchema(s, SCHEMA);
            s.execute("INSERT INTO CSUser (LoginName) VALUES ('alice')");
            // Gives every CSUser row the security identity ws-caller; after the insert above the
            // tests expect that to be alice alone, so ws-caller resolves to alice.
            s.execute("INSERT INTO CSSecurityIdentity SELECT 'ws-caller', CSUserID FROM CSUser");
        }
    }

    /** Stands for the host's modules around ours: keeps the shared state; FAIL makes the login fail after ours, ASSERT sets an asserted id. */
    public static class Probe implements LoginModule {
        /**
         * Static so the tests can read it without a module instance; each initialize overwrites
         * it, so it holds the state of the latest login.
         */
        static Map<String, Object> state;
        Map<String, ?> options;

        @SuppressWarnings("unchecked")
        public void initialize(Subject s, CallbackHandler h, Map<String, ?> sharedState, Map<String, ?> options) {
            // LoginContext passes one shared-state map to every module of an entry, so what the
            // identity module puts here is visible to Probe and AuthzUpdateLoginModule.
            state = (Map<String, Object>) sharedState;
            this.options = options;
        }

        public boolean login() throws LoginException {
            // Failing here makes LoginContext abort every module, including the identity module
            // that already succeeded, which abortRemovesWebSphereCredential relies on.
            if (options.containsKey("FAIL")) throw new FailedLoginException("host module failed");
            // Probe runs before AuthzUpdateLoginModule, so that module finds the asserted id, e.g.
            // asserted-bob, in the shared state.
            if (options.containsKey("ASSERT")) state.put("com.jaltatia.login.asserted-id", options.get("ASSERT"));
            return true;
        }

        public boolean commit() { return true; }
        public boolean abort() { return true; }
        public boolean logout() { return true; }
    }

    /** A WebSphere system login entry: the identity module, the host's module, then AuthzUpdateLoginModule. */
    static LoginContext context(String module, String caller, String... probeOptions) throws LoginException {
        Map<String, String> opts = new HashMap<>();
        // Flat key/value pairs; the loop below turns them into the options map shared by the
        // identity module and AuthzUpdateLoginModule.
        String[] kv = { "DB_CONNECTION_URL", URL, "DB_USERNAME", "postgres", "DB_PASSWORD", "unused",
                "DB_DRIVER_CLASSNAME", "org.postgresql.Driver", "DB_SCHEMA_NAME", SCHEMA, "NHI_USERNAME", "NHI", "SYSTEM_USERNAME", "system" };
        for (int i = 0; i < kv.length; i += 2) opts.put(kv[i], kv[i + 1]);
        Map<String, String> probe = new HashMap<>();
        // probeOptions are pairs too: an odd count would index past the array, which is why FAIL
        // is passed with an empty value.
        for (int i = 0; i < probeOptions.length; i += 2) probe.put(probeOptions[i], probeOptions[i + 1]);
        AppConfigurationEntry.LoginModuleControlFlag required = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
        AppConfigurationEntry[] entries = {
                new AppConfigurationEntry(module, required, opts),
                new AppConfigurationEntry(Probe.class.getName(), required, probe),
                new AppConfigurationEntry(AuthzUpdateLoginModule.class.getName(), required, opts) };
        // Returns the same entries for any name, so the application name given to LoginContext
        // below does not select them.
        Configuration config = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        };
        CallbackHandler handler = callbacks -> {
            for (javax.security.auth.callback.Callback cb : callbacks) {
                // Only NameCallback is answered, with the inbound caller; any other callback type
                // makes the module's login fail.
                if (!(cb instanceof NameCallback)) throw new UnsupportedCallbackException(cb);
                ((NameCallback) cb).setName(caller);
            }
        };
        return new LoginContext("system.JALTATIA_INBOUND", new Subject(), handler, config);
    }

    @Test
    void callerMappedToUpmUserWithWebSphereCredential() throws Exception {
        for (String module : new String[] { WSLoginModule.class.getName(), RmiInboundLoginModule.class.getName() }) {
            LoginContext lc = context(module, "ws-caller");
            lc.login();
            // The principal is the mapped user alice, not the caller name ws-caller.
            assertEquals("alice", lc.getSubject().getPrincipals().iterator().next().getName());
            assertEquals("alice", Probe.state.get("javax.security.auth.login.name"));
            Hashtable<?, ?> cred = (Hashtable<?, ?>) Probe.state.get(CRED);
            assertEquals("alice", cred.get("com.ibm.wsspi.security.cred.uniqueId"));
            assertEquals("alice", cred.get("com.ibm.wsspi.security.cred.securityName"));
            // Only the prefix is checked; whatever follows the user name in the cache key may
            // vary.
            assertTrue(((String) cred.get("com.ibm.wsspi.security.cred.cacheKey")).startsWith("alice"));
        }
    }

    @Test
    void authorizationNotifications() throws Exception {
        // The client is a singleton, so its logged-in set carries across logins and tests.
        AuthorizationClient authz = AuthorizationClient.getInstance();
        LoginContext lc = context(WSLoginModule.class.getName(), "ws-caller");
        lc.login();
        assertTrue(authz.isLoggedIn("alice"));
        lc.logout();
        assertFalse(authz.isLoggedIn("alice"));
        // With ASSERT the asserted id, not the mapped user alice, is the name reported as logged
        // in.
        lc = context(WSLoginModule.class.getName(), "ws-caller", "ASSERT", "asserted-bob");
        lc.login();
        assertTrue(authz.isLoggedIn("asserted-bob"));
        assertFalse(authz.isLoggedIn("alice"));
        // NHI is the configured NHI_USERNAME; its login succeeds, yet no logged-in notification is
        // recorded for it.
        context(RmiInboundLoginModule.class.getName(), "NHI").login();
        assertFalse(authz.isLoggedIn("NHI"));
    }

    @Test
    void internalUserMapsToItself() throws Exception {
        // system is the configured SYSTEM_USERNAME and has no security identity row, yet it maps
        // to itself.
        LoginContext lc = context(RmiInboundLoginModule.class.getName(), "system");
        lc.login();
        assertEquals("system", lc.getSubject().getPrincipals().iterator().next().getName());
        assertEquals("system", ((Hashtable<?, ?>) Probe.state.get(CRED)).get("com.ibm.wsspi.security.cred.securityName"));
    }

    @Test
    void unknownAndBlankCallersFail() throws Exception {
        // nobody has no security identity row; the error message begins with its message id.
        LoginException e = assertThrows(LoginException.class, () -> context(WSLoginModule.class.getName(), "nobody").login());
        assertTrue(e.getMessage().startsWith("IAMLM0017E"), e.getMessage());
        assertFalse(AuthorizationClient.getInstance().isLoggedIn("nobody"));
        // A bare entry with no options and an empty caller name, built outside context so
        // AuthzUpdateLoginModule and Probe are absent.
        LoginContext blank = new LoginContext("x", new Subject(), cbs -> ((NameCallback) cbs[0]).setName(""), new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { new AppConfigurationEntry(WSLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>()) };
            }
        });
        assertThrows(LoginException.class, blank::login);
    }

    @Test
    void abortRemovesWebSphereCredential() throws Exception {
        LoginContext lc = context(WSLoginModule.class.getName(), "ws-caller", "FAIL", "");
        assertThrows(FailedLoginException.class, lc::login);
        // The login name set by the identity module survives the abort, but the credential is
        // removed and the subject is left with no principals.
        assertEquals("alice", Probe.state.get("javax.security.auth.login.name"));
        assertFalse(Probe.state.containsKey(CRED));
        assertTrue(lc.getSubject().getPrincipals().isEmpty());
    }
}
