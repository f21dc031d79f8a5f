/*
 * Runs IAMConfigFactory with no configuration class set, so it builds SPMConfiguration from an
 * iamConfigProfile.xml found through the context class loader. A value from the profile comes back
 * as written, and a whitespace-only value falls back to a default. A change passed to
 * SPMChangeListener then shows through a fresh getInstance call.
 */
package com.jaltatia.security.iam.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JALTATIA.IAM.CONFIG.CLASS unset: the SPM profile iamConfigProfile.xml on the class path. */
class SPMConfigurationTest {

    @TempDir
    Path dir;

    @Test
    void profileIsReadBlankFallsBackAndSPMChangesLand() throws Exception {
        // RADIUS_TIMEOUT holds a single space, which is treated as blank.
        Files.write(dir.resolve("iamConfigProfile.xml"), ("<profile>"
                + "<attribute name=\"AUTHENTICATION_MECHANISM\" value=\"LDAP\"/>"
                + "<attribute name=\"RADIUS_TIMEOUT\" value=\" \"/></profile>").getBytes("UTF-8"));
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // The loader holds only the temporary folder, so this profile is the one found.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.toUri().toURL()}, null));
        try {
            IIAMConfiguration config = IAMConfigFactory.getInstance();
            assertTrue(config instanceof SPMConfiguration);
            assertEquals("LDAP", config.getProperty("AUTHENTICATION_MECHANISM"));
            // The space is treated as blank and replaced by the default of 10.
            assertEquals("10", config.getProperty("RADIUS_TIMEOUT"));

            Properties changed = new Properties();
            // Changed keys carry the "security/iam/" prefix, which the listener must strip to
            // reach AUTHENTICATION_MECHANISM.
            changed.put("security/iam/AUTHENTICATION_MECHANISM", "RADIUS");
            new SPMChangeListener().attributeChanged(changed);
            // Read through a new getInstance call, so the change must reach whatever instance the
            // factory hands out.
            assertEquals("RADIUS", IAMConfigFactory.getInstance().getProperty("AUTHENTICATION_MECHANISM"));
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
