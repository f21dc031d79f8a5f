/*
 * Runs LDAPLoginModule against UnboundID's in-memory directory server on three loopback listeners:
 * plain, SSL with a trusted certificate, and SSL with an untrusted one. Successful logins go
 * through the full JAAS chain via UPMLoginTest's helpers and check the principal's name and server
 * info. Failing logins call the module alone with a test-owned shared map, so the DEFAULT_TO_UPM
 * flag it sets can be read afterwards. startServer creates all key stores with keytool, writes the
 * iam_ldap TM file and the profile, and starts the server; stopServer removes everything.
 */
package com.jaltatia.security.iam.jaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.config;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.form;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.profile;

import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

/**
 * LDAPLoginModule through JAAS (JAASConfiguration: LDAP, then UPM) with HTTPCallbackHandler, against
 * UnboundID's in-memory directory server: a plain listener, an SSL one whose certificate the iam_ldap
 * trust store holds (it also requires the client certificate of the iam_ldap key store) and an SSL one
 * it does not hold. Failures that must set DEFAULT_TO_UPM call LDAPLoginModule alone, since
 * LoginContext keeps its shared state to itself.
 */
public class LDAPLoginModuleTest {

    private static final String BASE_DN = "ou=people,dc=example,dc=com";
    private static final String ALICE_DN = "uid=alice," + BASE_DN;
    private static InMemoryDirectoryServer ds;
    private static File dir;
    /**
     * Passed as the module's shared state by ldapFails and abortAfterCommitRemovesThePrincipal;
     * ldapFails clears it before each use.
     */
    private static final Map<String, Object> shared = new HashMap<String, Object>();

    @BeforeAll
    static void startServer() throws Exception {
        dir = Files.createTempDirectory("ldaptest").toFile();
        // The IP subject alternative name lets a client that checks host names accept this
        // certificate on 127.0.0.1.
        keytool("-genkeypair", "-alias", "server", "-keystore", "server.jks", "-ext", "san=ip:127.0.0.1");
        // The same name as the server certificate, but it is never imported into trust.jks, so
        // only the trust check can fail for it.
        keytool("-genkeypair", "-alias", "rogue", "-keystore", "rogue.jks", "-ext", "san=ip:127.0.0.1");
        keytool("-genkeypair", "-alias", "client", "-keystore", "client.jks");
        keytool("-exportcert", "-alias", "server", "-keystore", "server.jks", "-file", "server.cer");
        // trust.jks ends up holding just the server certificate.
        keytool("-importcert", "-noprompt", "-alias", "server", "-keystore", "trust.jks", "-file", "server.cer");
        try (Writer w = new FileWriter(new File(dir, "tm.properties"))) {
            // Only iam_ldap is configured, with the client key store and its alias for the SSL
            // listener's client certificate check.
            w.write("iam_ldap.trustStorePath=" + new File(dir, "trust.jks") + "\niam_ldap.trustStorePassword=secret\n"
                    + "iam_ldap.keyStorePath=" + new File(dir, "client.jks") + "\niam_ldap.keyStorePassword=secret\n"
                    + "iam_ldap.keyAlias=client\niam_ldap.keyPassword=secret\n");
        }
        System.setProperty("jaltatia.tm.config", new File(dir, "tm.properties").getPath());
        // The profile needs some port; each test passes its own options with the real one.
        profile(dir.toPath(), options("0", "false"));

        InetAddress local = InetAddress.getByName("127.0.0.1");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 gives each listener a free port, read back by port(). The "ssl" listener asks for
        // and requires a client certificate, while "rogue" asks for none.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("plain", local, 0, null),
                InMemoryListenerConfig.createLDAPSConfig("ssl", local, 0, serverSockets("server.jks"), null, true, true),
                InMemoryListenerConfig.createLDAPSConfig("rogue", local, 0, serverSockets("rogue.jks"), null, false, false));
        // carol's account is disabled: the server answers her binds the way Active Directory does
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                // Carol has no entry at all; the interceptor rejects her bind before the lookup
                // would.
                if (request.getRequest().getBindDN().equals("uid=carol," + BASE_DN)) {
                    // The test for carol expects the module to read this message and report the
                    // account-disabled text.
                    throw new LDAPException(ResultCode.INVALID_CREDENTIALS,
                            "80090308: LdapErr: DSID-0C09030B, comment: AcceptSecurityContext error, data 533, v893");
                }
            }
        });
        ds = new InMemoryDirectoryServer(config);
        ds.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ds.add("dn: " + BASE_DN, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        ds.add("dn: " + ALICE_DN, "objectClass: top", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice",
                "sn: Smith", "userPassword: wonder");
        ds.startListening();
    }

    @AfterAll
    static void stopServer() {
        ds.shutDown(true);
        // Files first, since File.delete cannot remove a folder that still has contents.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(Arrays.asList(args));
        // Every store and key uses "secret", matching the TM file and serverSockets.
        cmd.addAll(Arrays.asList("-storetype", "JKS", "-storepass", "secret"));
        if (args[0].equals("-genkeypair")) {
            cmd.addAll(Arrays.asList("-keypass", "secret", "-keyalg", "EC", "-dname", "CN=127.0.0.1"));
        }
        // Runs in the temporary folder, so the relative store and certificate names land there.
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    private static javax.net.ssl.SSLServerSocketFactory serverSockets(String keyStore) throws Exception {
        // Trusting every client certificate lets the client.jks certificate pass the SSL
        // listener's required check.
        return new SSLUtil(new KeyStoreKeyManager(new File(dir, keyStore), "secret".toCharArray(), "JKS", null),
                new TrustAllTrustManager()).createSSLServerSocketFactory();
    }

    /** The IAM configuration, which JAASConfiguration hands to both modules as their options. */
    private static Properties options(String port, String ssl) {
        Properties options = new Properties();
        options.put("AUTHENTICATION_MECHANISM", "LDAP");
        options.put("LDAP_PRIMARY_HOST", "127.0.0.1");
        // Ports are passed as strings, like every other option value.
        options.put("LDAP_PRIMARY_PORT", port);
        options.put("LDAP_PRIMARY_SSL_REQD", ssl);
        options.put("LDAP_USERNAME_PREFIX", "uid");
        options.put("LDAP_BASE_DN", BASE_DN);
        options.put("IDENTITY_MAPPING", "false");
        return options;
    }

    private static String port(String listener) {
        // The listener's bound port, which differs from run to run.
        return String.valueOf(ds.getListenPort(listener));
    }

    /** Logs in as HTTPAuthInterceptor does (JAASConfiguration: LDAP, then UPM) and returns the principal. */
    private static JaltatiaPrincipal login(Properties options, String user, String password) throws Exception {
        // Goes through the same JAAS chain as the interceptor, so the first principal in the
        // subject is the one LDAP produced.
        return UPMLoginTest.login(options, form(user, password)).getPrincipals(JaltatiaPrincipal.class).iterator().next();
    }

    /** LDAPLoginModule alone, as LoginContext calls it, for a failing login; shared gets its DEFAULT_TO_UPM. */
    private static LoginException ldapFails(Properties options, String user, String password) throws Exception {
        // Clearing first keeps a DEFAULT_TO_UPM left by an earlier call from passing an assertion.
        shared.clear();
        LDAPLoginModule module = new LDAPLoginModule();
        module.initialize(new Subject(), new HTTPCallbackHandler(form(user, password), new MockHttpServletResponse(),
                config(options)), shared, options);
        // login must throw; the exception is returned so callers can check its type and message.
        return assertThrows(LoginException.class, module::login);
    }

    @Test
    void plainLoginByDnAndByName() throws Exception {
        // A full DN is bound as given and becomes the principal name.
        JaltatiaPrincipal p = login(options(port("plain"), "false"), ALICE_DN, "wonder");
        assertEquals(ALICE_DN, p.getName());
        assertEquals("LDAP Host/IP:127.0.0.1; Port:" + port("plain") + "; DN:" + ALICE_DN, p.getAuthServerInfo());

        // A bare name is bound as prefix "uid", the name and the base DN:
        // "uid=alice,ou=people,dc=example,dc=com". The principal keeps "alice".
        p = login(options(port("plain"), "false"), "alice", "wonder");
        assertEquals("alice", p.getName());
        assertEquals("alice", p.getAuthPrincipal());
        assertEquals("LDAP Host/IP:127.0.0.1; Port:" + port("plain") + "; DN:" + ALICE_DN, p.getAuthServerInfo());
    }

    @Test
    void sslLoginWithTrustedCertificateOnly() throws Exception {
        JaltatiaPrincipal p = login(options(port("ssl"), "true"), "alice", "wonder");
        assertEquals("LDAP Host/IP:127.0.0.1; Port:" + port("ssl") + "; DN:" + ALICE_DN, p.getAuthServerInfo());

        // The rogue certificate is not in trust.jks, so the handshake fails; that counts as a
        // server problem and sets fallback to UPM.
        ldapFails(options(port("rogue"), "true"), "alice", "wonder");
        assertEquals(Boolean.TRUE, shared.get(IAMConstants.DEFAULT_TO_UPM));
    }

    @Test
    void wrongOrEmptyPasswordIsInvalidCredentials() throws Exception {
        for (String user : new String[] { ALICE_DN, "alice" }) {
            // An empty password must fail too, though an LDAP simple bind with an empty password
            // would otherwise count as an anonymous bind.
            for (String password : new String[] { "wrong", "" }) {
                LoginException e = ldapFails(options(port("plain"), "false"), user, password);
                assertInstanceOf(FailedLoginException.class, e);
                assertEquals(new EventMsg(LogEventCode.INVALID_CREDENTIALS, user).getDecodedMsg(), e.getMessage());
                // Bad credentials are the user's fault, so fallback to UPM stays off.
                assertEquals(Boolean.FALSE, shared.get(IAMConstants.DEFAULT_TO_UPM));
            }
        }
    }

    /** Another module's commit failed after this one's, so LoginContext aborts: no principal may stay. */
    @Test
    void abortAfterCommitRemovesThePrincipal() throws Exception {
        Properties options = options(port("plain"), "false");
        Subject subject = new Subject();
        LDAPLoginModule module = new LDAPLoginModule();
        module.initialize(subject, new HTTPCallbackHandler(form("alice", "wonder"), new MockHttpServletResponse(),
                config(options)), shared, options);
        // Both steps must succeed before abort is tested, so the principal is really in the
        // subject.
        assertTrue(module.login() && module.commit());
        assertEquals(1, subject.getPrincipals().size());
        // abort after a successful commit must take the committed principal back out.
        module.abort();
        assertTrue(subject.getPrincipals().isEmpty());
    }

    @Test
    void directoryErrorCodeGivesItsTextForPlainName() {
        FailedLoginException e = assertThrows(FailedLoginException.class,
                () -> login(options(port("plain"), "false"), "carol", "any"));
        // Reported with the account-disabled message, not as plain invalid credentials.
        assertEquals(new EventMsg(LogEventCode.LD_ACCOUNT_DISABLED, "carol").getDecodedMsg(), e.getMessage());
    }

    @Test
    void unreachablePrimaryUsesSecondaryElseUpm() throws Exception {
        String closed;
        // The socket is closed when the block ends, leaving a port that most likely refuses
        // connections.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = String.valueOf(s.getLocalPort());
        }
        Properties options = options(closed, "false");
        // Exactly LoginException, not FailedLoginException: the server could not be reached, which
        // differs from wrong credentials.
        assertEquals(LoginException.class, ldapFails(options, "alice", "wonder").getClass());
        assertEquals(Boolean.TRUE, shared.get(IAMConstants.DEFAULT_TO_UPM));

        options.put("LDAP_SECONDARY_HOST", "127.0.0.1");
        // With a working secondary, the same login now succeeds, and the server info names the
        // secondary's port.
        options.put("LDAP_SECONDARY_PORT", port("plain"));
        JaltatiaPrincipal p = login(options, "alice", "wonder");
        assertEquals("LDAP Host/IP:127.0.0.1; Port:" + port("plain") + "; DN:" + ALICE_DN, p.getAuthServerInfo());
    }

    @Test
    void missingPrimaryOptionMovesToSecondary() throws Exception {
        Properties options = options("1", "false");
        // Without a primary host, port "1" is never tried and the module goes straight to the
        // secondary.
        options.remove("LDAP_PRIMARY_HOST");
        options.put("LDAP_SECONDARY_HOST", "127.0.0.1");
        options.put("LDAP_SECONDARY_PORT", port("plain"));
        assertEquals("alice", login(options, "alice", "wonder").getName());

        // the secondary shares the prefix and base DN, so without them it fails too and UPM takes over
        options.put("LDAP_PRIMARY_HOST", "127.0.0.1");
        // The base DN is shared by both servers, so removing it breaks the secondary too.
        options.remove("LDAP_BASE_DN");
        ldapFails(options, "alice", "wonder");
        assertEquals(Boolean.TRUE, shared.get(IAMConstants.DEFAULT_TO_UPM));
    }
}
