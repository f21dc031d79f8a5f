package com.jaltatia.security.iam.jaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.um.domain.CsInitialContextFactory;
import com.jaltatia.coreservice.um.domain.UserMgmtModel;
import com.jaltatia.mgmt.rbac.persistence.Csrole;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.sal.CommonConst;
import com.jaltatia.security.iam.sal.SALLogout;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Hashtable;
import java.util.function.Function;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Technician login by client certificate through JAAS and HTTPCallbackHandler, and logout through
 * SALLogout, against the in-memory core-service user store.
 */
class CertLoginModuleTest {

    /** Until JAASConfiguration is in the build: the IAMJAAS entry with CertLoginModule alone. */
    private static final Configuration CERT_LOGIN = new Configuration() {
        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
            return new AppConfigurationEntry[] { new AppConfigurationEntry(CertLoginModule.class.getName(),
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
        }
    };

    @TempDir
    static Path dir;
    private static final KeyStore certs = keyStore();

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, CsInitialContextFactory.class.getName());
        System.setProperty(UserMgmtModel.ADMIN_USER_PROPERTY, "admin");
        System.setProperty(UserMgmtModel.ADMIN_PASSWORD_PROPERTY, "admin123");
        makeCert("tech", "EMAILADDRESS=John.Smith@Example.com, CN=John Smith, O=Jaltatia", "+0d");
        makeCert("leaver", "EMAILADDRESS=leaver@example.com, CN=Lee Leaver", "+0d");
        makeCert("maint", "EMAILADDRESS=maint@example.com, CN=Mo Maint", "+0d");
        makeCert("jane", "EMAILADDRESS=jane@example.com, CN=Jane Doe", "+0d");
        makeCert("expired", "EMAILADDRESS=old@example.com, CN=Old Tech", "-3d");
        makeCert("nomail", "CN=No Mail, O=Jaltatia", "+0d");
        try (InputStream in = new FileInputStream(dir.resolve("certs.p12").toFile())) {
            certs.load(in, "changeit".toCharArray());
        }
    }

    @AfterAll
    static void tearDown() {
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.clearProperty(UserMgmtModel.ADMIN_USER_PROPERTY);
        System.clearProperty(UserMgmtModel.ADMIN_PASSWORD_PROPERTY);
    }

    @Test
    void technicianLogsInAndIsCreatedAsServiceAdministrator() throws Exception {
        Subject subject = login("tech");

        JaltatiaPrincipal principal = subject.getPrincipals(JaltatiaPrincipal.class).iterator().next();
        assertEquals("john.smith@example.com", principal.getName());
        CsUser user = store(m -> m.getUserByLoginname("John.Smith@Example.com"));
        assertEquals(CommonConst.JALTATIA_SERVICE_TECHNICIAN_TITLE, user.getTitle());
        assertEquals(Collections.singleton(new Csrole(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR)), user.getCsRoles());
    }

    @Test
    void logoutDeletesTheTechnicianAndAuditsIt() throws Exception {
        String name = login("leaver").getPrincipals(JaltatiaPrincipal.class).iterator().next().getName();
        StringBuilder audit = new StringBuilder();
        Logger auditLog = Logger.getLogger("com.jaltatia.security.iam.audit");
        NullAppender appender = new NullAppender() {
            @Override
            public void doAppend(LoggingEvent event) {
                audit.append(event.getRenderedMessage());
            }
        };
        auditLog.addAppender(appender);
        try {
            SALLogout.getInstance().logout(name);
        } finally {
            auditLog.removeAppender(appender);
        }

        assertNull(store(m -> m.getUserByLoginname(name)));
        assertTrue(audit.toString().contains(name) && audit.toString().contains(CommonConst.JALTATIA_TECH), audit.toString());
    }

    @Test
    void existingUsersAreUpdatedOrGetATaggedTechnicianBeside() throws Exception {
        store(m -> addUser(m, "maint@example.com", CommonConst.JALTATIA_SERVICE_MAINTENANCE_SUPPORT));
        store(m -> addUser(m, "jane@example.com", null));

        // a technician already: the same user, switched to the administrator role
        assertEquals("maint@example.com", login("maint").getPrincipals(JaltatiaPrincipal.class).iterator().next().getName());
        assertEquals(Collections.singleton(new Csrole(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR)),
                store(m -> m.getUserByLoginname("maint@example.com")).getCsRoles());

        // not a technician: a new technician user beside the untouched one
        String tagged = login("jane").getPrincipals(JaltatiaPrincipal.class).iterator().next().getName();
        assertTrue(tagged.matches("jane_jaltatiatechnician_\\d+@example\\.com"), tagged);
        assertEquals(Collections.singleton(new Csrole(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR)),
                store(m -> m.getUserByLoginname(tagged)).getCsRoles());
        assertTrue(store(m -> m.getUserByLoginname("jane@example.com")).getCsRoles().isEmpty());
    }

    @Test
    void expiredOrMaillessCertificatesFail() {
        assertThrows(LoginException.class, () -> login("expired"));
        LoginException noMail = assertThrows(LoginException.class, () -> login("nomail"));
        assertEquals("The client certificate is not valid.", noMail.getMessage());
        assertNull(store(m -> m.getUserByLoginname("old@example.com")));
    }

    private static Subject login(String alias) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute("javax.servlet.request.X509Certificate",
                new X509Certificate[] { (X509Certificate) certs.getCertificate(alias) });
        Subject subject = new Subject();
        new LoginContext("IAMJAAS", subject, new HTTPCallbackHandler(request, new MockHttpServletResponse(), null),
                CERT_LOGIN).login();
        return subject;
    }

    /** One call to the user store, under a client login of its own that ends with it. */
    private static <T> T store(Function<UserMgmtModel, T> call) {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "admin123");
        try {
            Context context = new InitialContext(env);
            try {
                return call.apply((UserMgmtModel) context.lookup(CommonConst.userMgmtModelJNDIName));
            } finally {
                context.close();
            }
        } catch (javax.naming.NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Void addUser(UserMgmtModel model, String loginName, String role) {
        CsUser user = new CsUser();
        user.setLoginName(loginName);
        if (role != null) {
            user.getAllRoles().add(role);
        }
        model.addUser(user);
        return null;
    }

    /** A self-signed certificate valid for a day from the start date, by keytool. */
    private static void makeCert(String alias, String dname, String startDate) throws Exception {
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", dir.resolve("certs.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit",
                "-alias", alias, "-keyalg", "EC", "-dname", dname, "-startdate", startDate, "-validity", "1")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
    }

    private static KeyStore keyStore() {
        try {
            return KeyStore.getInstance("PKCS12");
        } catch (java.security.KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
