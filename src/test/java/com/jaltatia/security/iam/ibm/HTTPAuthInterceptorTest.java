/*
 * Drives HTTPAuthInterceptor in the order the server calls it: initialize with the database
 * properties, then isTargetInterceptor, then negotiateValidateandEstablishTrust. It runs three
 * rounds: a first visit with no credentials, a wrong password and the right one. The UPM tables
 * are rebuilt in a fresh schema from upm-schema.sql, and a user row with an MD5-hashed password is
 * inserted. The IAM configuration comes from a jaltatiaIAM.properties file that FileConfiguration
 * reads through the context class loader.
 */
package com.jaltatia.security.iam.ibm;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wsspi.security.tai.TAIResult;
import com.jaltatia.security.iam.JaltatiaPrincipal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * The interceptor as the server drives it (initialize with the DB properties, isTargetInterceptor,
 * negotiateValidateandEstablishTrust) against a UPM user in the local PostgreSQL, schema iamtest_tai.
 */
class HTTPAuthInterceptorTest {

    /**
     * The database URL can be overridden with the iam.test.db.url system property.
     */
    static final String URL = System.getProperty("iam.test.db.url", "jdbc:postgresql://127.0.0.1:5432/test");
    /**
     * Dropped and recreated by each run, so no rows survive from an earlier one.
     */
    static final String SCHEMA = "iamtest_tai";
    static final String SECURED = "/iamweb/secure/index.jsp";

    @TempDir
    Path dir;

    /** The web app "/iamweb"; like the servlet spec, it gives a dispatcher only for a path that begins with "/". */
    final MockServletContext app = new MockServletContext();

    /**
     * A null userid or password leaves that parameter out of the request entirely.
     */
    MockHttpServletRequest request(String uri, String userid, String password) {
        MockHttpServletRequest req = new MockHttpServletRequest(app, "POST", uri);
        if (userid != null) req.addParameter("userid", userid);
        if (password != null) req.addParameter("password", password);
        return req;
    }

    static void createStore() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", "");
             Statement s = c.createStatement()) {
            // CASCADE also drops every table and other object left in the schema by an earlier
            // run.
            s.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            s.execute("CREATE SCHEMA " + SCHEMA);
            // Unqualified table names in the script then land in the test schema.
            s.execute("SET search_path TO " + SCHEMA);
            ByteArrayOutputStream sql = new ByteArrayOutputStream();
            try (InputStream in = HTTPAuthInterceptorTest.class.getResourceAsStream("/upm-schema.sql")) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) sql.write(b, 0, n);
            }
            // Strips "--" comments up to the end of each line, then runs each non-blank piece
            // between semicolons as one statement.
            for (String stmt : new String(sql.toByteArray(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "").split(";"))
                if (stmt.trim().length() > 0) s.execute(stmt);
            // The stored hash is md5 of "user:realm:password"; the realm IAM matches REALM_NAME in
            // the properties file, so "secret" checks out later.
            try (PreparedStatement p = c.prepareStatement("INSERT INTO CSUser (LoginName, Password) VALUES (?, md5(?))")) {
                p.setString(1, "alice");
                p.setString(2, "alice:IAM:secret");
                p.executeUpdate();
            }
            // Gives alice a security identity row keyed to her CSUser id.
            s.execute("INSERT INTO CSSecurityIdentity SELECT LoginName, CSUserID FROM CSUser");
        }
    }

    @Test
    void loginPageThenBadThenGoodLogin() throws Exception {
        createStore();
        // The same text serves as the file's database section and, loaded below, as the properties
        // passed to initialize.
        String db = "DB_CONNECTION_URL=" + URL + "\nDB_DRIVER_CLASSNAME=org.postgresql.Driver\n"
                + "DB_USERNAME=postgres\nDB_PASSWORD=unused\nDB_SCHEMA_NAME=" + SCHEMA + "\n";
        Files.write(dir.resolve("jaltatiaIAM.properties"), ("AUTHENTICATION_MECHANISM=UPM\nREALM_NAME=IAM\n"
                + "SECURED_URI_LIST=/iamweb/secure/*\nLOGIN_PAGE_URI=/iamweb/login.jsp\n" + db).getBytes("UTF-8"));
        System.setProperty("JALTATIA.IAM.CONFIG.CLASS", "com.jaltatia.security.iam.config.FileConfiguration");
        // Unlike the configuration tests, the parent loader is kept so that the PostgreSQL driver
        // and the schema script stay reachable.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.toUri().toURL()},
                Thread.currentThread().getContextClassLoader()));
        // Request URIs below start with "/iamweb", which the interceptor strips when it forwards
        // inside the app.
        app.setContextPath("/iamweb");

        HTTPAuthInterceptor tai = new HTTPAuthInterceptor();
        Properties props = new Properties();
        props.load(new java.io.StringReader(db));
        // An initialize result of 0 is what this test counts as success.
        assertEquals(0, tai.initialize(props));
        assertTrue(tai.isTargetInterceptor(request(SECURED, null, null)));
        // The login page itself is outside SECURED_URI_LIST, so the interceptor must leave it
        // alone.
        assertFalse(tai.isTargetInterceptor(request("/iamweb/login.jsp", null, null)));

        // first visit: the login page with the prompt only; the session it opened is dropped
        MockHttpServletRequest req = request(SECURED, null, null);
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // Status 100 is what the interceptor returns when it answers with the login page.
        assertEquals(100, tai.negotiateValidateandEstablishTrust(req, resp).getStatus());
        // LOGIN_PAGE_URI "/iamweb/login.jsp" minus the context path "/iamweb" gives "/login.jsp",
        // the path the dispatcher takes.
        assertEquals("/login.jsp", resp.getForwardedUrl());
        assertEquals("<b>Enter your user name and password.</b>", req.getAttribute("errorMessage"));
        assertNull(req.getAttribute("IAMErrorMessage"));
        // Any session opened while handling the request must be gone by the end.
        assertNull(req.getSession(false));

        // wrong password: the login page with the invalid-credentials text
        req = request(SECURED, "alice", "wrong");
        resp = new MockHttpServletResponse();
        assertEquals(100, tai.negotiateValidateandEstablishTrust(req, resp).getStatus());
        assertEquals("/login.jsp", resp.getForwardedUrl());
        assertEquals("<b>Invalid user name or password.</b>", req.getAttribute("errorMessage"));
        // A failed login sets both messages: one for the page's prompt and one in IAMErrorMessage.
        assertEquals("<b>Enter a valid user name and password.</b>", req.getAttribute("IAMErrorMessage"));

        // right password: status 200 with the Subject carrying the principal and WebSphere's credential hashtable
        req = request(SECURED, "alice", "secret");
        resp = new MockHttpServletResponse();
        TAIResult result = tai.negotiateValidateandEstablishTrust(req, resp);
        assertEquals(200, result.getStatus());
        // No forward happens on success; the server goes on to the secured page.
        assertNull(resp.getForwardedUrl());
        assertEquals("alice", result.getSubject().getPrincipals(JaltatiaPrincipal.class).iterator().next().getName());
        // The WebSphere hashtable login carries uniqueId and securityName, both expected to equal
        // the login name.
        Hashtable<?, ?> cred = result.getSubject().getPublicCredentials(Hashtable.class).iterator().next();
        assertEquals("alice", cred.get("com.ibm.wsspi.security.cred.uniqueId"));
        assertEquals("alice", cred.get("com.ibm.wsspi.security.cred.securityName"));
    }
}
