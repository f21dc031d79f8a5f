/*
 * Read access to the key store and trust store settings of one named configuration: alias,
 * passwords, paths and store types.
 */
package com.jaltatia.security.iam.config;

public interface ITrustConfiguration {

    String getKeyAlias();

    String getKeyPassword();

    String getKeyStorePassword();

    String getKeyStorePath();

    String getKeyStoreType();

    String getTrustStorePassword();

    String getTrustStorePath();

    String getTrustStoreType();

    String getConfigName();
}
