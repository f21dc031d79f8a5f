/*
 * Runs IAMConfigFactory with FileConfiguration chosen by system property against a generated
 * jaltatiaIAM.properties, and checks three things. Values come back as written, and a blank value
 * is replaced by a default. A reader polling on another thread never sees a value missing while
 * forced re-reads run. The class's own update thread picks up an edit to the file. The file is
 * reached through a context class loader holding only the temporary folder.
 */
package com.jaltatia.security.iam.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JALTATIA.IAM.CONFIG.CLASS set to FileConfiguration: jaltatiaIAM.properties on the class path. */
class FileConfigurationTest {

    @TempDir
    Path dir;

    @Test
    void fileIsReadBlankFallsBackAndTheUpdateThreadPicksUpAnEdit() throws Exception {
        Path file = dir.resolve("jaltatiaIAM.properties");
        StringBuilder lines = new StringBuilder(); // a long file, so that each read takes a while
        for (int i = 0; i < 2000; i++) {
            lines.append("K").append(i).append("=v\n");
        }
        // LOGIN_PAGE_URI is present but blank, so the default login page is expected for it.
        Files.write(file, (lines + "AUTHENTICATION_MECHANISM=LDAP\nLOGIN_PAGE_URI=\n").getBytes("UTF-8"));
        // Set before getInstance, since the factory reads it to pick the configuration class.
        System.setProperty("JALTATIA.IAM.CONFIG.CLASS", FileConfiguration.class.getName());
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // A null parent keeps any other jaltatiaIAM.properties on the test class path out of the
        // lookup.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.toUri().toURL()}, null));
        try {
            IIAMConfiguration config = IAMConfigFactory.getInstance();
            assertTrue(config instanceof FileConfiguration);
            assertEquals("LDAP", config.getProperty("AUTHENTICATION_MECHANISM"));
            assertEquals("/SMGR/pages/login.jsp", config.getProperty("LOGIN_PAGE_URI"));

            // readers never see a forced re-read half done
            AtomicBoolean done = new AtomicBoolean();
            // Counts every read that does not return LDAP while the loop below forces re-reads;
            // any count above zero means a reader saw the table between clearing and refilling.
            CompletableFuture<Integer> misses = CompletableFuture.supplyAsync(() -> {
                int n = 0;
                while (!done.get()) {
                    n += "LDAP".equals(config.getProperty("AUTHENTICATION_MECHANISM")) ? 0 : 1;
                }
                return n;
            });
            for (int i = 0; i < 200; i++) {
                ((FileConfiguration) config).readConfiguration(true);
            }
            // Stops the reader loop so that misses.get() can return.
            done.set(true);
            assertEquals(0, misses.get());

            // The new file holds only the mechanism, so none of the padding keys remain after the
            // next read.
            Files.write(file, "AUTHENTICATION_MECHANISM=RADIUS\n".getBytes("UTF-8"));
            // the update thread rereads the file every 60 seconds
            for (int i = 0; i < 140 && !"RADIUS".equals(config.getProperty("AUTHENTICATION_MECHANISM")); i++) {
                // At most 140 waits of 500 ms, 70 seconds in all, which is longer than one
                // 60-second reread cycle.
                Thread.sleep(500);
            }
            assertEquals("RADIUS", config.getProperty("AUTHENTICATION_MECHANISM"));
        } finally {
            // Restores the loader even when an assertion fails, so later tests see the normal
            // class path.
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
