/*
 * Mutable holder for RADIUS client settings: server address, authentication and accounting ports,
 * shared secret, retry count and socket timeout, each read and written through a plain getter and
 * setter with no checks.
 */
package com.jaltatia.security.iam.jaas;

import java.net.InetAddress;

class RadiusConfig {
    // attributes
    private InetAddress host = null;
    /**
     * Both ports stay 0 until set, and no setter range-checks them.
     */
    private int authPort = 0;
    private int acctPort = 0;
    /**
     * Null until set.
     */
    private String sharedSecret = null;
    /**
     * Retries default to 5 when never set.
     */
    private int numRetries = 5;
    /**
     * Defaults to 5; the unit is left to the code that reads it.
     */
    private int socketTimeout = 5;

    public int getAcctPort() {
        return acctPort;
    }

    public void setAcctPort(int acctPort) {
        this.acctPort = acctPort;
    }

    public int getAuthPort() {
        return authPort;
    }

    public void setAuthPort(int authPort) {
        this.authPort = authPort;
    }

    public InetAddress getHost() {
        return host;
    }

    public void setHost(InetAddress host) {
        this.host = host;
    }

    public int getNumRetries() {
        return numRetries;
    }

    public void setNumRetries(int numRetries) {
        this.numRetries = numRetries;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

}
