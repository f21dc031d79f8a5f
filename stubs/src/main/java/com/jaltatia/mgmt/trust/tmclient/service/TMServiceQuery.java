/*
 * Stand-in for the maker's trust-management client (not served by any registry):
 * the key and trust store settings of one service (see TMServiceQueryFactory).
 */
package com.jaltatia.mgmt.trust.tmclient.service;

import java.util.Properties;

public class TMServiceQuery
{
    private final String serviceName;
    private final Properties settings;

    TMServiceQuery(String serviceName, Properties settings)
    {
        this.serviceName = serviceName;
        this.settings = settings;
    }

    private String get(String name)
    {
        return settings.getProperty(serviceName + "." + name);
    }

    public String getKeyAlias() throws TMServiceException
    {
        return get("keyAlias");
    }

    public String getKeyPassword(String sshUserName, String sshKeyPath) throws TMServiceException
    {
        return get("keyPassword");
    }

    public String getKeyStorePassword(String sshUserName, String sshKeyPath) throws TMServiceException
    {
        return get("keyStorePassword");
    }

    public String getKeyStorePath() throws TMServiceException
    {
        return get("keyStorePath");
    }

    public String getKeyStoreType() throws TMServiceException
    {
        return get("keyStoreType");
    }

    public String getTrustStorePassword(String sshUserName, String sshKeyPath) throws TMServiceException
    {
        return get("trustStorePassword");
    }

    public String getTrustStorePath() throws TMServiceException
    {
        return get("trustStorePath");
    }

    public String getTrustStoreType() throws TMServiceException
    {
        return get("trustStoreType");
    }
}
