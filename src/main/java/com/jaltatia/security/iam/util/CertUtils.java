package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.sal.CommonConst;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Helpers of the client certificate login: the fields of the certificate, the technician's name,
 * the session time stamp and the client login to the core service server.
 */
public class CertUtils {

    private static Logger logger = LogEventCode.getLogger();

    /** The e-mail attribute of a DN, named as the certificate login reads it. */
    private static final Map<String, String> DN_KEYWORDS =
            Collections.singletonMap("1.2.840.113549.1.9.1", CommonConst.CERT_EMAIL_FIELD);

    /**
     * The fields of the certificate's subject DN (EMAILADDRESS, CN, OU, O, ...) by attribute name.
     * Empty when the subject has none.
     */
    public static Properties getClientCertUserDetails(X509Certificate clientCert) {
        Properties details = new Properties();
        String subject = clientCert.getSubjectX500Principal().getName(X500Principal.RFC2253, DN_KEYWORDS);
        try {
            for (Rdn rdn : new LdapName(subject).getRdns()) {
                details.setProperty(rdn.getType().toUpperCase(), rdn.getValue().toString());
            }
        } catch (InvalidNameException e) {
            logger.error("CertUtils - subject of the client certificate not readable: " + e.getMessage());
        }
        return details;
    }

    /**
     * FirstName is the common name up to its first blank, LastName the rest (empty for a one-word
     * name).
     */
    public static Properties getFullName(Properties certUserDetails) {
        String commonName = certUserDetails.getProperty(CommonConst.CERT_CN_FIELD, "").trim();
        int blank = commonName.indexOf(' ');
        Properties fullName = new Properties();
        fullName.setProperty(CommonConst.USER_FIRST_NAME, blank < 0 ? commonName : commonName.substring(0, blank));
        fullName.setProperty(CommonConst.USER_LAST_NAME, blank < 0 ? "" : commonName.substring(blank + 1).trim());
        return fullName;
    }

    /**
     * The local time now, as the session audit lines show it.
     */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Logs in to the core service server as the default administrator, so that its user store
     * serves the calls that follow on this thread. The login lasts while the context is open, so
     * it is not closed here. A refused login is logged; the user store then refuses the calls.
     */
    public static void doClientLogin() {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.SECURITY_PRINCIPAL, IAMConstants.DEFAULT_ADMIN_USERNAME);
        env.put(Context.SECURITY_CREDENTIALS, IAMConstants.DEFAULT_ADMIN_PASSWORD);
        try {
            new InitialContext(env);
        } catch (NamingException e) {
            logger.error("CertUtils - client login to the core service failed: " + e.getMessage());
        }
    }
}
