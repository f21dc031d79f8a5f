package com.jaltatia.security.iam.util;

/**
 * Contains the different SSL client/server related configuration parameters.
 */
class SSLConfig {

    private static SSLConfig sslConfig = new SSLConfig();

    /**
     * Returns the shared configuration instance.
     *
     * @return shared instance of the SSLConfig class
     */
    public static SSLConfig getInstance(){
        return sslConfig;
    }

    /**
     * Used for setting the TrustStorePath used for verifying certificate of
     * the peer server in the SSL.
     */
    private String trustStorePath = null;

    /**
     * Used for setting the TrustStorePassword used for verifying certificate of
     * the peer server in the SSL.
     */
    private String trustStorePassword = null;

    /**
     * Used for setting the KeyStorePath of the client certificate to be
     * used in the SSL.
     */
    private String keyStorePath = null;

    /**
     * Used for setting the KeyStorePassword for the client certificate to be
     * used in the SSL.
     */
    private String keyStorePassword = null;

    /**
     * Used for setting the KeyAlias required to choose a specific certificate from the
     * client certificates available in the keyStore.
     */
    private String keyAlias = null;

    /**
     * Used for setting the KeyPassword required to access a specific certificate from the
     * client certificates available in the keyStore.
     */
    private String keyPassword = null;

    /**
     * Getter to get truststore path.
     * @return trust store path
     */
    public String getTrustStorePath() {
        return trustStorePath;
    }

    /**
     * setter to set truststore path.
     * @param pTrustStorePath trust store path
     */
    public void setTrustStorePath(String pTrustStorePath) {
        trustStorePath = pTrustStorePath;
    }


    /**
     * Getter to get truststore password.
     * @return trust store password
     */
    public String getTrustStorePassword() {
        return trustStorePassword;
    }


    /**
     * setter to set truststore password.
     * @param pTrustStorePassword trustPassword
     */
    public void setTrustStorePassword(String pTrustStorePassword) {
        trustStorePassword = pTrustStorePassword;
    }

    /**
     * Getter to get the key store path.
     * @return keyStoreFile
     */
    public String getKeyStorePath() {
        return keyStorePath;
    }


    /**
     * setter to store the key store file.
     * @param pKeyStorePath keyFile
     */
    public void setKeyStorePath(String pKeyStorePath) {
        keyStorePath = pKeyStorePath;
    }


    /**
     * Getter to get key store password.
     * @return keystorepwd
     */
    public String getKeyStorePassword() {
        return keyStorePassword;
    }


    /**
     * setter to set key store password.
     * @param pKeyStorePassword password
     */
    public void setKeyStorePassword(String pKeyStorePassword) {
        keyStorePassword = pKeyStorePassword;
    }

    /**
     * getter to return key alias.
     * @return key store alias.
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * setter to set key store alias.
     * @param pKeyAlias Key alias.
     */
    public void setKeyAlias(String pKeyAlias) {
        keyAlias = pKeyAlias;
    }

    /**
     * getter to return key pwd.
     * @return key store pwd.
     */
    public String getKeyPassword() {
        return keyPassword;
    }


    /**
     * setter to set key store pwd.
     * @param pKeyPassword keypwd
     */
    public void setKeyPassword(String pKeyPassword) {
        keyPassword = pKeyPassword;
    }
}
