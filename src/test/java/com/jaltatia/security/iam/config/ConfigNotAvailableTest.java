package com.jaltatia.security.iam.config;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

/** Neither iamConfigProfile.xml nor jaltatiaIAM.properties on the class path. */
class ConfigNotAvailableTest {

    @Test
    void missingProfileAndPropertiesFileEndInConfigNotAvailable() {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            // SPM fails, the file-based fallback fails too, and tells why
            ConfigNotAvailableException e = assertThrows(ConfigNotAvailableException.class, IAMConfigFactory::getInstance);
            assertTrue(e.getMessage().contains("jaltatiaIAM.properties"), e.getMessage());
            // the factory now stays with the file-based class, which still fails
            e = assertThrows(ConfigNotAvailableException.class, IAMConfigFactory::getInstance);
            assertTrue(e.getMessage().contains("jaltatiaIAM.properties"), e.getMessage());
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
