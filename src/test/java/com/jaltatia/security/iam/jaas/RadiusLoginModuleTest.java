/*
 * Runs RadiusLoginModule end to end against a local RADIUS daemon started once for the class,
 * logging in through the UPMLoginTest helpers that build the configuration profile and the JAAS
 * login context. startFreeRadius writes the profile, starts the daemon with its output captured in
 * a log file, and polls that log until it reports readiness; stopFreeRadius ends the process after
 * all tests. Each test builds its options with options(), whose base pairs point at port 18121 and
 * can be overridden, then sends a form or Digest request through login and checks the principal or
 * the failure. Some tests skip JAAS and call the module, the packet classes or the sample clients
 * directly.
 */
package com.jaltatia.security.iam.jaas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.config;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.login;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.principal;
import static com.jaltatia.security.iam.jaas.UPMLoginTest.profile;

import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.radius.client.DigestClient;
import com.jaltatia.security.iam.radius.client.TestClient;
import com.jaltatia.security.iam.radius.core.AccessAcceptPacket;
import com.jaltatia.security.iam.radius.core.AccessRequestPacket;
import com.jaltatia.security.iam.radius.core.IntegerAttribute;
import com.jaltatia.security.iam.radius.dictionary.Dictionary;
import com.jaltatia.security.iam.util.DigestUtil;
import com.jaltatia.security.iam.util.IAMConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * RadiusLoginModule through JAAS (JAASConfiguration: RADIUS, then UPM) with HTTPCallbackHandler, against
 * the FreeRADIUS started from src/test/resources/freeradius (127.0.0.1:18121, users alice/alice-pw and challenger/4711).
 */
class RadiusLoginModuleTest {

    /**
     * Port of the test server, used by options(), the secondary-host case and the raw packet test.
     */
    private static final String PORT = "18121";
    private static Process radiusd;
    /**
     * Holds the daemon's stdout and stderr together; it is polled for readiness and named in
     * failure messages.
     */
    private static File radiusLog = new File("target/freeradius-18121.log");

    @BeforeAll
    static void startFreeRadius(@TempDir Path profile) throws Exception {
        // The profile is written before anything reads the configuration, since profile() also
        // installs the class loader through which the program finds it.
        profile(profile, options());
        // The configuration directory is located from a classpath resource, so the daemon reads
        // the test configuration wherever the build puts the resources.
        File dir = new File(RadiusLoginModuleTest.class.getResource("/freeradius/radiusd.conf").toURI()).getParentFile();
        // -X runs the daemon in the foreground in debug mode, so the process stays alive for
        // destroy() and its log gets the ready line.
        radiusd = new ProcessBuilder("freeradius", "-X", "-d", dir.getPath())
                .redirectErrorStream(true).redirectOutput(radiusLog).start();
        // Up to 100 polls 100 ms apart, about ten seconds, rereading the whole log each time.
        for (int i = 0; i < 100; i++) {
            if (new String(Files.readAllBytes(radiusLog.toPath())).contains("Ready to process requests")) {
                return;
            }
            // Fails at once if the daemon has died, for example on a configuration error, rather
            // than waiting out the loop.
            assertTrue(radiusd.isAlive(), "freeradius exited, see " + radiusLog);
            Thread.sleep(100);
        }
        throw new IllegalStateException("freeradius not ready, see " + radiusLog);
    }

    @AfterAll
    static void stopFreeRadius() throws Exception {
        // waitFor after destroy makes sure the process has ended and released its port before the
        // JVM continues.
        radiusd.destroy();
        radiusd.waitFor();
    }

    /** The IAM configuration, which JAASConfiguration hands to both modules as their options. */
    private static Properties options(String... extra) {
        Properties o = new Properties();
        // Key, value pairs; a timeout of 1 with one retry keeps the unreachable-server cases
        // short, and IDENTITY_MAPPING false lets the RADIUS user name become the principal without
        // a mapping record.
        String[] base = { "AUTHENTICATION_MECHANISM", "RADIUS", "IDENTITY_MAPPING", "false", "RADIUS_SERVER", "FREE_RADIUS",
                "RADIUS_PRIMARY_HOST", "127.0.0.1", "RADIUS_PRIMARY_AUTH_PORT", PORT,
                "RADIUS_PRIMARY_SHARED_SECRET", "<shared-secret>", "RADIUS_TIMEOUT", "1", "RADIUS_NUM_RETRIES", "1",
                "REALM_NAME", "iam", "DIGEST_NONCE_PRIVATE_KEY", "nonce-secret", "DIGEST_NONCE_VALIDITY_PERIOD", "60000" };
        for (int i = 0; i < base.length; i += 2) o.setProperty(base[i], base[i + 1]);
        // Extra pairs are set after the base ones, so a repeated key replaces the base value, e.g.
        // options("RADIUS_PRIMARY_AUTH_PORT", silentPort) redirects the primary host.
        for (int i = 0; i < extra.length; i += 2) o.setProperty(extra[i], extra[i + 1]);
        return o;
    }

    /**
     * A null user leaves out the userid parameter entirely; the session is passed in so a
     * challenge State stored by one login is there for the next.
     */
    private static MockHttpServletRequest form(String user, String password, MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/j_security_check");
        if (user != null) request.addParameter("userid", user);
        request.addParameter("password", password);
        request.setSession(session);
        return request;
    }

    @Test
    void basicLogin() throws Exception {
        // The principal is cast to JaltatiaPrincipal to read which mechanism authenticated it.
        JaltatiaPrincipal alice = (JaltatiaPrincipal) login(options(), form("alice", "alice-pw", new MockHttpSession()))
                .getPrincipals().iterator().next();
        assertEquals("alice", alice.getName());
        assertEquals("RADIUS", alice.getAuthMech());
    }

    @Test
    void basicRejectAndChallenge() throws Exception {
        // A wrong password is a FailedLoginException whose message is the reply text prefixed with
        // the mechanism.
        FailedLoginException wrong = assertThrows(FailedLoginException.class,
                () -> login(options(), form("alice", "wrong", new MockHttpSession())));
        assertEquals("RADIUS:Wrong user name or password", wrong.getMessage());

        // The Access-Challenge's State goes into the session and back to the server next time;
        // the server's users entry for challenger matches only with that State.
        MockHttpSession session = new MockHttpSession();
        // The first attempt for challenger gets a challenge, which surfaces as a
        // FailedLoginException carrying the challenge text.
        FailedLoginException challenge = assertThrows(FailedLoginException.class,
                () -> login(options(), form("challenger", "4711", session)));
        assertEquals("RADIUS:Enter your PIN", challenge.getMessage());
        // The State is stored under RadiusStateCallback's class name and must equal, byte for
        // byte, the value the server configuration sends.
        assertArrayEquals(new byte[] { 0x4a, 0, (byte) 0xff, 0x21 }, (byte[]) session.getAttribute(RadiusStateCallback.class.getName()));
        // The same session and credentials now carry the State back, so the second login succeeds.
        assertEquals("challenger", principal(login(options(), form("challenger", "4711", session))));
    }

    @Test
    void unreachablePrimary() throws Exception {
        // A loopback UDP socket on a free port that never answers, so requests to it time out.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            String silentPort = String.valueOf(silent.getLocalPort());
            // Primary is the silent port, secondary the real server: the login succeeds only by
            // moving on after the primary's timeout and retry.
            Properties secondary = options("RADIUS_PRIMARY_AUTH_PORT", silentPort,
                    "RADIUS_SECONDARY_HOST", "127.0.0.1", "RADIUS_SECONDARY_AUTH_PORT", PORT,
                    "RADIUS_SECONDARY_SHARED_SECRET", "<shared-secret>");
            assertEquals("alice", principal(login(secondary, form("alice", "alice-pw", new MockHttpSession()))));

            // No secondary: the login fails and marks the fallback to UPM for the next module.
            Map<String, Object> sharedState = new HashMap<String, Object>();
            RadiusLoginModule module = new RadiusLoginModule();
            Properties noSecondary = options("RADIUS_PRIMARY_AUTH_PORT", silentPort);
            // Called without a LoginContext, so initialize gets the subject, callback handler,
            // shared state and options that JAAS would otherwise pass.
            module.initialize(new Subject(), new HTTPCallbackHandler(form("alice", "alice-pw", new MockHttpSession()),
                    new MockHttpServletResponse(), config(noSecondary)), sharedState, noSecondary);
            LoginException e = assertThrows(LoginException.class, module::login);
            // A plain LoginException, not a FailedLoginException, separates an unreachable server
            // from rejected credentials.
            assertFalse(e instanceof FailedLoginException);
            assertEquals(Boolean.TRUE, sharedState.get(IAMConstants.DEFAULT_TO_UPM));
        }
    }

    @Test
    void blankUserNameFailsBeforeAnyPacket() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The receive below waits 200 ms; this socket is the primary server for the blank-name
            // login.
            silent.setSoTimeout(200);
            LoginException e = assertThrows(LoginException.class, () -> login(
                    options("RADIUS_PRIMARY_AUTH_PORT", String.valueOf(silent.getLocalPort())),
                    form(null, "alice-pw", new MockHttpSession())));
            // The blank name is reported in the exception message, checked with contains so
            // surrounding text may vary.
            assertTrue(e.getMessage().contains("Username in callbacks is blank."), e.getMessage());
            // The receive timing out shows that no datagram reached the primary port before the
            // blank name was rejected.
            assertThrows(java.net.SocketTimeoutException.class,
                    () -> silent.receive(new java.net.DatagramPacket(new byte[4096], 4096)));
        }
    }

    /** The Authorization header a browser sends for the challenge, for uri /app/page and GET. */
    private static MockHttpServletRequest digestAnswer(DigestChallenge c, String nonce, String password) throws Exception {
        // HA1 is computed from user, the challenge's realm and the password and hex-encoded; the
        // request digest uses qop auth, nonce count 00000001 and a fixed cnonce over GET
        // /app/page, the same values the header repeats so the server's recomputation matches.
        String ha1 = DigestUtil.encode(DigestUtil.getHA1("alice", c.getRealm().getValue(), password));
        String response = DigestUtil.calculateRequestDigest(ha1, "auth", "/app/page", nonce, "00000001", "0a4f113b", "GET");
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page");
        // The opaque from the challenge is sent back unchanged, so the answer is matched to the
        // challenge that issued it.
        request.addHeader("Authorization", "Digest username=\"alice\", realm=\"" + c.getRealm().getValue()
                + "\", nonce=\"" + nonce + "\", uri=\"/app/page\", qop=auth, nc=00000001, cnonce=\"0a4f113b\", response=\""
                + response + "\", opaque=\"" + c.getOpaque().getValue() + "\", algorithm=MD5");
        return request;
    }

    private static DigestChallenge challenge(Properties options, MockHttpServletRequest request) {
        // A request without credentials is answered with a DigestChallengeException, from which
        // the challenge is taken.
        return assertThrows(DigestChallengeException.class, () -> login(options, request)).getDigestChallenge();
    }

    @Test
    void digestLogin() throws Exception {
        Properties digest = options("BASIC_OR_DIGEST_AUTHENTICATION", "DIGEST");
        DigestChallenge c = challenge(digest, new MockHttpServletRequest("GET", "/app/page"));
        assertEquals("iam", c.getRealm().getValue());
        // An opaque beginning with "1" marks a challenge issued on the RADIUS path; UPMLoginTest
        // uses the same prefix for its RADIUS case.
        assertTrue(c.getOpaque().getValue().startsWith("1"));
        assertEquals("auth", c.getQop().getValue());
        assertEquals("MD5", c.getAlgorithm().getValue());
        assertFalse(c.isStale());

        // The answer uses the nonce the challenge just issued, so it is fresh.
        assertEquals("alice", principal(login(digest, digestAnswer(c, c.getNonce().getValue(), "alice-pw"))));
    }

    @Test
    void digestStaleNonceAndWrongPassword() throws Exception {
        Properties digest = options("BASIC_OR_DIGEST_AUTHENTICATION", "DIGEST");
        DigestChallenge c = challenge(digest, new MockHttpServletRequest("GET", "/app/page"));

        // Replaces the nonce's first 13 characters with a millisecond time 120000 ms in the past,
        // twice the 60000 ms DIGEST_NONCE_VALIDITY_PERIOD, keeping the rest of the nonce.
        String oldNonce = (System.currentTimeMillis() - 120000) + c.getNonce().getValue().substring(13);
        // An expired nonce with the right password gets a new challenge flagged stale instead of a
        // failure.
        DigestChallenge fresh = challenge(digest, digestAnswer(c, oldNonce, "alice-pw"));
        assertTrue(fresh.isStale());

        // A fresh nonce with a wrong password reaches RADIUS and is rejected with the same message
        // as a form login.
        FailedLoginException wrong = assertThrows(FailedLoginException.class,
                () -> login(digest, digestAnswer(c, c.getNonce().getValue(), "wrong")));
        assertEquals("RADIUS:Wrong user name or password", wrong.getMessage());
    }

    @Test
    void zeroIntegerAttributeAndAttributesAfterAContainer() throws Exception {
        // Builds and sends an Access-Request directly, without the login module.
        AccessRequestPacket request = new AccessRequestPacket();
        request.setServerAddress("127.0.0.1");
        request.setServerAuthnPort(Integer.parseInt(PORT));
        request.setSharedSecret("<shared-secret>");
        request.addAttribute("User-Name", "alice");
        request.addAttribute("User-Password", "alice-pw");
        IntegerAttribute nasPort = new IntegerAttribute("NAS-Port", 5);
        // The attribute is created with 5 and then set to 0, so the send must encode a zero value
        // and still get an Access-Accept.
        nasPort.setValue(0L);
        request.addAttribute(nasPort);
        assertTrue(request.send() instanceof AccessAcceptPacket);

        // The vendor blocks after the first one's container end are top level again.
        assertFalse(Dictionary.lookupAttrByName("STEEL_BELTED", "Digest-Response").isChild());
    }

    @Test
    void sampleClientsGetAnAccept() throws Exception {
        // The sample clients print their results; System.out is swapped for a buffer and restored
        // in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The clients take host and port from these system properties, which are cleared
        // afterwards so later tests don't see them.
        System.setProperty("radius.host", "127.0.0.1");
        System.setProperty("radius.port", PORT);
        try {
            System.setOut(new PrintStream(printed, true));
            TestClient.main(new String[0]);
            DigestClient.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("radius.host");
            System.clearProperty("radius.port");
        }
        // One line per client; trimming and removing carriage returns make the check independent
        // of the platform line separator.
        assertEquals("Got an ACCEPT\nGot an ACCEPT", printed.toString().trim().replace("\r", ""));
    }
}
