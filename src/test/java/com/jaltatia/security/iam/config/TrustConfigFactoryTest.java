/*
 * Checks TrustConfigFactory in two modes. Services listed in the file named by jaltatia.tm.config
 * get a TMTrustConfiguration whose eight getters return that file's values. A service the file
 * lacks gets a DefaultTrustConfiguration built on the JKS stores found through the context class
 * loader. A name known to neither throws ConfigNotAvailableException.
 */
package com.jaltatia.security.iam.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TM settings per service; a service TM does not know falls back to the stores on the class path. */
class TrustConfigFactoryTest {

    /**
     * Kept in the same order as the getters called in the assertion below, which compares the two
     * lists position by position.
     */
    private static final List<String> KEYS = Arrays.asList("keyAlias", "keyPassword", "keyStorePassword",
            "keyStorePath", "keyStoreType", "trustStorePassword", "trustStorePath", "trustStoreType");

    @TempDir
    Path dir;

    @Test
    void tmServicesAndFallbackToClassPathStores() throws Exception {
        // Each pair is a store file name and the password it is saved with; the default
        // configuration must report the same password for the loads below to succeed.
        String[][] stores = {{"IAM_TrustStore.jks", "password"}, {"IAM_KeyStore.jks", "password"},
                {"IAM_DB_KEYSTORE.jks", "<DB_KEY_STORE_PASSWORD>"}};
        // The path of a store found here has to come back as a plain file path, with the space as
        // a space and not as "%20".
        Path cp = Files.createDirectory(dir.resolve("iam stores")); // a class path folder with a space in its name
        for (String[] store : stores) {
            KeyStore ks = KeyStore.getInstance("JKS");
            // Loading from null gives an empty store that can be saved at once.
            ks.load(null, null);
            try (OutputStream out = Files.newOutputStream(cp.resolve(store[0]))) {
                ks.store(out, store[1].toCharArray());
            }
        }
        List<String> services = Arrays.asList("iam_ldap", "iam_saml_https", "iam_saml_signing");
        Properties tm = new Properties();
        for (String service : services) {
            for (String key : KEYS) {
                // A value such as "iam_ldap-keyAlias" names both service and key, so a value read
                // for the wrong service or key fails the comparison.
                tm.setProperty(service + "." + key, service + "-" + key);
            }
        }
        Path tmFile = dir.resolve("tm.properties");
        try (OutputStream out = Files.newOutputStream(tmFile)) {
            tm.store(out, null);
        }
        System.setProperty("jaltatia.tm.config", tmFile.toString());
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // The loader sees only the store folder, so those three files are the class path stores.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{cp.toUri().toURL()}, null));
        try {
            for (String service : services) {
                ITrustConfiguration c = TrustConfigFactory.getInstance(service);
                assertTrue(c instanceof TMTrustConfiguration);
                List<String> expected = new ArrayList<String>();
                for (String key : KEYS) {
                    expected.add(service + "-" + key);
                }
                assertEquals(expected, Arrays.asList(c.getKeyAlias(), c.getKeyPassword(), c.getKeyStorePassword(),
                        c.getKeyStorePath(), c.getKeyStoreType(), c.getTrustStorePassword(), c.getTrustStorePath(),
                        c.getTrustStoreType()));
            }

            // iam_db has no entries in the TM file, so the factory falls back to the class path
            // stores.
            ITrustConfiguration db = TrustConfigFactory.getInstance("iam_db");
            assertTrue(db instanceof DefaultTrustConfiguration);
            // For the fallback, the key alias is the service name itself.
            assertEquals("iam_db", db.getKeyAlias());
            // Compared with cp.resolve, which keeps the space in "iam stores" as written.
            assertEquals(cp.resolve("IAM_DB_KEYSTORE.jks").toString(), db.getKeyStorePath());
            // Opening each store with the reported type and password proves that they match the
            // file as it was saved.
            try (InputStream in = new FileInputStream(db.getKeyStorePath())) {
                KeyStore.getInstance(db.getKeyStoreType()).load(in, db.getKeyStorePassword().toCharArray());
            }
            try (InputStream in = new FileInputStream(db.getTrustStorePath())) {
                KeyStore.getInstance(db.getTrustStoreType()).load(in, db.getTrustStorePassword().toCharArray());
            }
            // a name neither TM nor the class path stores know
            assertThrows(ConfigNotAvailableException.class, () -> TrustConfigFactory.getInstance("iam_other"));
        } finally {
            // Restores the loader; the jaltatia.tm.config property stays set.
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
