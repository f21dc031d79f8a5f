/*
 * Provides the fixtures the jaas tests share, a PostgreSQL schema loaded with UPM users, the
 * configuration profile, and a login helper that runs the IAMJAAS stack, and uses them to test UPM
 * form and Digest login, LDAP-then-UPM fallback, identity mapping and database connection
 * handling. createStore rebuilds the schema and inserts users once; login replaces the
 * configuration's properties with the given options each time, so each test's options stand alone.
 * Several tests change process-wide DBConnectionUtil state, system properties or server settings
 * and reset them in finally blocks.
 */
package com.jaltatia.security.iam.jaas;

import static org.junit.jupiter.api.Assertions.*;

import com.jaltatia.security.iam.config.IAMConfigFactory;
import com.jaltatia.security.iam.config.IIAMConfiguration;
import com.jaltatia.security.iam.util.DBConnectionPool;
import com.jaltatia.security.iam.util.DBConnectionUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.*;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.sql.*;
import java.time.Duration;
import java.util.*;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.login.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** UPM login, fallback, identity mapping and DB connections against the local PostgreSQL. */
public class UPMLoginTest {

    /**
     * The database URL can be overridden with the system property iam.test.db.url.
     */
    static final String URL = System.getProperty("iam.test.db.url", "jdbc:postgresql://127.0.0.1:5432/test");
    static final String SCHEMA = "iamtest_upm";
    @TempDir
    static Path dir;

    @BeforeAll
    static void createStore() throws Exception {
        // The profile is written before any code reads the configuration.
        profile(dir, options());
        try (Connection c = DriverManager.getConnection(URL, "postgres", "");
             Statement s = c.createStatement()) {
            createSchema(s, SCHEMA);
            // alice and carol have passwords; bob is an LDAP name mapped to alice; carol is unmapped.
            s.execute("INSERT INTO CSUser (LoginName, Password) VALUES ('alice', '" + md5("alice:IAM:secret")
                    + "'), ('carol', '" + md5("carol:IAM:pw") + "')");
            // Identity rows map a login name to a CSUserID: alice to herself and bob to alice;
            // carol gets none.
            s.execute("INSERT INTO CSSecurityIdentity SELECT 'alice', CSUserID FROM CSUser WHERE LoginName = 'alice'");
            s.execute("INSERT INTO CSSecurityIdentity SELECT 'bob', CSUserID FROM CSUser WHERE LoginName = 'alice'");
        }
    }

    /** Creates the schema afresh with the shipped UPM store tables and leaves it on the search path. */
    static void createSchema(Statement s, String schema) throws Exception {
        // CASCADE drops the tables too, so each run starts from an empty schema.
        s.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
        s.execute("CREATE SCHEMA " + schema);
        // search_path applies to this connection, so the script's unqualified tables are created
        // in the schema.
        s.execute("SET search_path TO " + schema);
        String sql = new String(readAll(UPMLoginTest.class.getResourceAsStream("/upm-schema.sql")), StandardCharsets.UTF_8);
        // Comments are removed before splitting, so a semicolon in a comment does not split a
        // statement; the script relies on each semicolon ending one, and blank fragments such as
        // the one after the last semicolon are skipped.
        for (String stmt : sql.replaceAll("--[^\n]*", "").split(";"))
            if (stmt.trim().length() > 0) s.execute(stmt);
    }

    /** The configuration as the program reads it: iamConfigProfile.xml in dir through the context class loader. */
    static void profile(Path dir, Properties p) throws IOException {
        StringBuilder profile = new StringBuilder("<profile>");
        // & is replaced first, so the &lt; inserted next is not escaped again.
        p.forEach((k, v) -> profile.append("<attribute name=\"" + k + "\" value=\""
                + v.toString().replace("&", "&amp;").replace("<", "&lt;") + "\"/>"));
        Files.write(dir.resolve("iamConfigProfile.xml"), profile.append("</profile>").toString().getBytes());
        // URLClassLoader asks its parent first, so this profile is found only if the test
        // classpath has no file of that name.
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new java.net.URL[] { dir.toUri().toURL() }, UPMLoginTest.class.getClassLoader()));
    }

    /**
     * Base pairs cover the database, Digest realm and nonce, and LDAP naming; pairs in kv are set
     * afterwards and replace matching keys.
     */
    static Properties options(String... kv) {
        Properties p = new Properties();
        String[] base = { "DB_CONNECTION_URL", URL, "DB_USERNAME", "postgres", "DB_PASSWORD", "unused",
                "DB_DRIVER_CLASSNAME", "org.postgresql.Driver", "DB_SCHEMA_NAME", SCHEMA, "REALM_NAME", "IAM",
                "DIGEST_NONCE_PRIVATE_KEY", "k", "DIGEST_NONCE_VALIDITY_PERIOD", "60000",
                "LDAP_USERNAME_PREFIX", "uid", "LDAP_BASE_DN", "dc=example,dc=com", "LDAP_PRIMARY_SSL_REQD", "false" };
        for (int i = 0; i < base.length; i += 2) p.setProperty(base[i], base[i + 1]);
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    /** Logs in as HTTPAuthInterceptor does, once the shared SPM configuration holds just p. */
    static Subject login(Properties p, MockHttpServletRequest req) throws Exception {
        Subject subject = new Subject();
        // The explicit JAASConfiguration supplies the IAMJAAS entry, so no JAAS configuration file
        // is needed.
        new LoginContext("IAMJAAS", subject, new HTTPCallbackHandler(req, new MockHttpServletResponse(), config(p)), new JAASConfiguration()).login();
        return subject;
    }

    static IIAMConfiguration config(Properties p) throws Exception {
        IIAMConfiguration config = IAMConfigFactory.getInstance();
        // Clearing first keeps keys from an earlier test's options out of this login.
        config.getProperties().clear();
        config.getProperties().putAll(p);
        return config;
    }

    static MockHttpServletRequest form(String user, String password) {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/app/j_security_check");
        // A null user or password leaves that parameter out of the request.
        if (user != null) req.addParameter("userid", user);
        if (password != null) req.addParameter("password", password);
        return req;
    }

    static String principal(Subject s) {
        return s.getPrincipals().iterator().next().getName();
    }

    @Test
    void upmBasicLogin() throws Exception {
        Properties p = options("AUTHENTICATION_MECHANISM", "UPM");
        assertEquals("alice", principal(login(p, form("alice", "secret"))));
        // Wrong password, unknown user and empty password all count as rejected credentials.
        assertThrows(FailedLoginException.class, () -> login(p, form("alice", "wrong")));
        assertThrows(FailedLoginException.class, () -> login(p, form("nobody", "secret")));
        assertThrows(FailedLoginException.class, () -> login(p, form("alice", "")));
        // An empty user name is checked only as some LoginException whose message mentions the
        // blank name.
        LoginException blank = assertThrows(LoginException.class, () -> login(p, form("", "secret")));
        assertTrue(blank.getMessage().contains("blank"), blank.getMessage());
    }

    @Test
    void upmDigestLogin() throws Exception {
        Properties p = options("BASIC_OR_DIGEST_AUTHENTICATION", "DIGEST");
        DigestChallengeException challenge = assertThrows(DigestChallengeException.class,
                () -> login(p, new MockHttpServletRequest("GET", "/app/page")));
        DigestChallenge dc = challenge.getDigestChallenge();
        // UPM marks its challenges with its own opaque prefix.
        assertTrue(dc.getOpaque().getValue().startsWith(UPMLoginModule.UPM_OPAQUE_PREFIX));
        assertEquals("alice", principal(login(p, digest(dc, "alice", "secret", "/app/page"))));
        assertThrows(FailedLoginException.class, () -> login(p, digest(dc, "alice", "wrong", "/app/page")));
        // a quoted value may hold a comma
        assertEquals("alice", principal(login(p, digest(dc, "alice", "secret", "/app/page?ids=1,2"))));
        // A response to a RADIUS challenge is not checked when RADIUS did not fall back to UPM.
        DigestChallenge radius = new DigestChallenge(dc.getRealm(), dc.getQop(), new Opaque("1abc"), dc.getNonce(),
                dc.getAlgorithm(), false);
        assertThrows(FailedLoginException.class, () -> login(p, digest(radius, "alice", "secret", "/app/page")));
    }

    static MockHttpServletRequest digest(DigestChallenge dc, String user, String password, String uri) throws Exception {
        // For qop auth: response = MD5(HA1:nonce:nc:cnonce:qop:HA2) with HA1 =
        // MD5(user:IAM:password) and HA2 = MD5(GET:uri); for alice and secret, HA1 equals her
        // stored Password value.
        String ha2 = md5("GET:" + uri);
        String response = md5(md5(user + ":IAM:" + password) + ":" + dc.getNonce().getValue() + ":00000001:c0ffee:auth:" + ha2);
        MockHttpServletRequest req = new MockHttpServletRequest("GET", uri);
        req.addHeader("Authorization", "Digest username=\"" + user + "\", realm=\"IAM\", nonce=\"" + dc.getNonce().getValue()
                + "\", uri=\"" + uri + "\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response
                + "\", opaque=\"" + dc.getOpaque().getValue() + "\", algorithm=MD5");
        return req;
    }

    @Test
    void ldapFirstUpmSecond() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the server take a free port, read back with getListenPort.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // bob exists only in LDAP with password ldappw; alice's LDAP password differs from her UPM
        // one.
        ldap.add("dn: uid=bob,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: B", "userPassword: ldappw");
        ldap.add("dn: uid=alice,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice", "cn: A", "sn: A", "userPassword: other");
        ldap.startListening();
        try {
            Properties p = options("AUTHENTICATION_MECHANISM", "LDAP", "LDAP_PRIMARY_HOST", "127.0.0.1",
                    "LDAP_PRIMARY_PORT", String.valueOf(ldap.getListenPort()));
            // bob is authenticated by LDAP and mapped to the UPM user alice
            assertEquals("alice", principal(login(p, form("bob", "ldappw"))));
            // LDAP rejects alice's UPM password: UPM must not log her in
            assertThrows(FailedLoginException.class, () -> login(p, form("alice", "secret")));
        } finally {
            // Stops the server and closes its client connections, so the next logins find LDAP
            // unreachable.
            ldap.shutDown(true);
        }
        // LDAP stopped: UPM authenticates locally, and still rejects a wrong password
        Properties p = options("AUTHENTICATION_MECHANISM", "LDAP", "LDAP_PRIMARY_HOST", "127.0.0.1", "LDAP_PRIMARY_PORT", "1");
        assertEquals("alice", principal(login(p, form("alice", "secret"))));
        assertThrows(LoginException.class, () -> login(p, form("alice", "wrong")));
    }

    @Test
    void identityMapping() throws Exception {
        // The base options set no IDENTITY_MAPPING, and carol has no identity row, so the mapping
        // step fails; with it false she logs in under her own name.
        LoginException e = assertThrows(LoginException.class, () -> login(options(), form("carol", "pw")));
        assertEquals("Subject Mapping failed. No corresponding record exists for user: carol", e.getMessage());
        assertEquals("carol", principal(login(options("IDENTITY_MAPPING", "false"), form("carol", "pw"))));
    }

    /**
     * pg_backend_pid names the server process behind the connection, so equal values mean the same
     * physical connection.
     */
    static int backendPid(Connection c) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT pg_backend_pid()")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void poolReusesAndReplacesConnections() throws Exception {
        DBConnectionUtil.setProperties(null, "postgres", "unused", URL, "org.postgresql.Driver");
        Connection c = DBConnectionUtil.getDBConnection();
        int pid = backendPid(c);
        // Closing the only borrowed connection brings the pool's current count back to 0.
        c.close();
        assertEquals(0, DBConnectionPool.getCurrentConnectionsNumber());
        c = DBConnectionUtil.getDBConnection();
        // The same backend pid shows the pool handed back the closed connection.
        assertEquals(pid, backendPid(c));
        c.close();
        // A changed URL makes the pool replace its connection, so the pid differs.
        DBConnectionUtil.setProperties(null, "postgres", "unused", URL + "?ApplicationName=iamtest_upm", "org.postgresql.Driver");
        c = DBConnectionUtil.getDBConnection();
        assertNotEquals(pid, backendPid(c));
        try (Statement s = c.createStatement()) {
            int left = 1;
            // Polls up to 50 times, sleeping 20 ms after each query, about one second, until the
            // old backend leaves pg_stat_activity.
            for (int i = 0; i < 50 && left > 0; i++, Thread.sleep(20))
                try (ResultSet rs = s.executeQuery("SELECT count(*) FROM pg_stat_activity WHERE pid = " + pid)) {
                    rs.next();
                    left = rs.getInt(1);
                }
            assertEquals(0, left, "the replaced connection is closed");
        }
        c.close();
        // an unreachable database fails the login rather than passing it
        LoginException e = assertThrows(LoginException.class,
                () -> login(options("DB_CONNECTION_URL", "jdbc:postgresql://127.0.0.1:1/test"), form("alice", "secret")));
        assertFalse(e instanceof FailedLoginException);
        // a maximum below one is replaced by the default, so connections are still made
        Method set = DBConnectionPool.class.getDeclaredMethod("set", String.class, String.class, String.class, String.class, int.class);
        set.setAccessible(true);
        set.invoke(null, URL, "org.postgresql.Driver", "postgres", "unused", 0);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> DBConnectionUtil.getDBConnection().close());
    }

    /** JNDI stand-in for the container: every name is a DataSource of the test database. */
    public static class Jndi implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> env) {
            return (Context) Proxy.newProxyInstance(Jndi.class.getClassLoader(), new Class<?>[] { Context.class }, (p, m, a) -> {
                if (!m.getName().equals("lookup")) return null;
                PGSimpleDataSource ds = new PGSimpleDataSource();
                ds.setUrl(URL);
                ds.setUser("postgres");
                ds.setApplicationName("jndi:" + a[0]);
                return ds;
            });
        }
    }

    @Test
    void dataSourceByJndiName() throws Exception {
        // InitialContext reads the factory class from this system property; it is cleared in
        // finally.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
        try {
            // a second name is looked up in its turn
            for (String name : new String[] { "jdbc/upm", "jdbc/other" }) {
                // DB_CONNECTION_URL points at port 1, so a successful login shows the connection
                // came from the JNDI name.
                assertEquals("alice", principal(login(options("DB_JNDI_NAME", name, "DB_CONNECTION_URL", "jdbc:postgresql://127.0.0.1:1/x"),
                        form("alice", "secret"))));
                try (Connection c = DBConnectionUtil.getDBConnection(); Statement s = c.createStatement();
                     ResultSet rs = s.executeQuery("SHOW application_name")) {
                    rs.next();
                    // The application name shows which JNDI name served the connection, so the
                    // second pass proves the new name was used.
                    assertEquals("jndi:" + name, rs.getString(1));
                }
            }
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            // Restores the direct URL for the tests that follow.
            DBConnectionUtil.setProperties(null, "postgres", "unused", URL, "org.postgresql.Driver");
        }
    }

    @Test
    void sslThroughIamDbTrustSettings() throws Exception {
        Path dir = Files.createTempDirectory("iamtest_upm");
        Path trust = dir.resolve("iam_db_trust.jks"), tm = dir.resolve("tm.properties");
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(null, null);
        // The trust store holds only the server's certificate.
        ks.setCertificateEntry("db", CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(serverCertificateWithSslOn())));
        try (OutputStream out = Files.newOutputStream(trust)) {
            ks.store(out, "changeit".toCharArray());
        }
        // Trust settings for the iam_db service, read through the jaltatia.tm.config file.
        Files.write(tm, ("iam_db.trustStorePath=" + trust + "\niam_db.trustStorePassword=changeit\niam_db.trustStoreType=JKS\n").getBytes());
        System.setProperty("jaltatia.tm.config", tm.toString());
        try {
            Properties p = options("DB_SSL_NEEDED", "true");
            assertEquals("alice", principal(login(p, form("alice", "secret"))));
            try (Connection c = DBConnectionUtil.getDBConnection(); Statement s = c.createStatement();
                 ResultSet rs = s.executeQuery("SELECT ssl FROM pg_stat_ssl WHERE pid = pg_backend_pid()")) {
                rs.next();
                // pg_stat_ssl for the session's own pid confirms the connection is encrypted.
                assertTrue(rs.getBoolean(1), "connected over SSL");
            }
            // a trust store without the server's certificate: no connection, so no login
            Path empty = dir.resolve("empty.jks");
            // The same key store with its only entry removed, so it trusts no server certificate
            // and the handshake fails.
            ks.deleteEntry("db");
            try (OutputStream out = Files.newOutputStream(empty)) {
                ks.store(out, "changeit".toCharArray());
            }
            assertThrows(LoginException.class, () -> login(options("DB_SSL_NEEDED", "true",
                    "DB_SSL_TRUSTSTORE_PATH", empty.toString(), "DB_SSL_TRUSTSTORE_PASSWORD", "changeit"), form("alice", "secret")));
            // SSL turned off: new connections no longer use that trust store
            DBConnectionUtil.setSslRequired(false);
            assertEquals("alice", principal(login(options(), form("alice", "secret"))));
        } finally {
            System.clearProperty("jaltatia.tm.config");
            DBConnectionUtil.setSslRequired(false);
            try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
                // ALTER SYSTEM RESET with a reload puts the server's SSL settings back.
                for (String setting : new String[] { "ssl", "ssl_cert_file", "ssl_key_file" })
                    s.execute("ALTER SYSTEM RESET " + setting);
                s.execute("SELECT pg_reload_conf()");
            }
        }
    }

    /**
     * Gives the server a self-signed certificate for 127.0.0.1 (kept in its data directory, made
     * once) and turns SSL on, which leaves plain connections working; returns the certificate.
     */
    static byte[] serverCertificateWithSslOn() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SHOW data_directory");
            rs.next();
            Path data = Paths.get(rs.getString(1)), crt = data.resolve("iamtest-server.crt"), key = data.resolve("iamtest-server.key");
            // The certificate and key stay in the data directory and are made only on the first
            // run.
            if (!Files.exists(crt)) {
                Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost",
                        "-keyout", key.toString(), "-out", crt.toString()).redirectErrorStream(true).start();
                // Reads openssl's output before waitFor, so a full pipe cannot block the process.
                readAll(openssl.getInputStream());
                assertEquals(0, openssl.waitFor());
                for (Path f : new Path[] { crt, key })
                    Files.setOwner(f, f.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
                Files.setPosixFilePermissions(key, java.nio.file.attribute.PosixFilePermissions.fromString("rw-------"));
            }
            s.execute("ALTER SYSTEM SET ssl_cert_file = '" + crt + "'");
            s.execute("ALTER SYSTEM SET ssl_key_file = '" + key + "'");
            s.execute("ALTER SYSTEM SET ssl = on");
            s.execute("SELECT pg_reload_conf()");
            // The reload takes effect asynchronously, so this polls up to 50 times at 100 ms;
            // after about five seconds it returns even if SSL is not yet on.
            for (int i = 0; i < 50; i++, Thread.sleep(100)) {
                ResultSet on = s.executeQuery("SHOW ssl");
                on.next();
                if (on.getString(1).equals("on")) break;
            }
            return Files.readAllBytes(crt);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Stops when read returns -1 at end of stream.
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        return out.toByteArray();
    }

    static String md5(String s) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros, so
        // a digest starting with byte 0x0f gives "0f..." rather than a shorter string.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }
}
