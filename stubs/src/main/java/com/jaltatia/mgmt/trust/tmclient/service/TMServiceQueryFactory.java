/*
 * Stand-in for the maker's trust-management client (not served by any registry).
 * The key and trust store settings of each service are read from the properties file that the
 * system property jaltatia.tm.config names, as <service>.keyStorePath, <service>.keyStoreType,
 * <service>.keyStorePassword, <service>.keyAlias, <service>.keyPassword, <service>.trustStorePath,
 * <service>.trustStoreType and <service>.trustStorePassword. A service with none of them is unknown.
 */
package com.jaltatia.mgmt.trust.tmclient.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TMServiceQueryFactory
{
    public static final String CONFIG_PROPERTY = "jaltatia.tm.config";

    public TMServiceQuery getTMServiceQuery(String serviceName) throws TMServiceException
    {
        String file = System.getProperty(CONFIG_PROPERTY);
        if (file == null)
        {
            throw new TMServiceException("No trust-management settings: " + CONFIG_PROPERTY + " is not set");
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            settings.load(in);
        }
        catch (IOException e)
        {
            throw new TMServiceException("Trust-management settings " + file + " cannot be read: " + e.getMessage());
        }
        if (!settings.stringPropertyNames().stream().anyMatch(key -> key.startsWith(serviceName + ".")))
        {
            throw new TMServiceException("Unknown service " + serviceName);
        }
        return new TMServiceQuery(serviceName, settings);
    }
}
