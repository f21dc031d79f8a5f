package com.jaltatia.security.iam.xmlsec;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Interface for clients to access the trust store
 *
 */
public interface TrustStore
{
    /**
     * Determines if a certificate is trusted.
     * @param cert the certificate to test
     * @param chainID the ID to use to cache the certificate chain
     * @return whether the certificate is trusted
     */
    public boolean isTrustedCert(Certificate cert, String chainID);
    
    /**
     * Determines if a certificate chain is trusted.
     * @param certs the certificate chain to test
     * @param chainID the ID to use to cache the certificate chain
     * @return whether the certificate chain is trusted
     */
    public boolean isTrustedChain(Certificate[] certs, String chainID);
    
    /**
     * Retrieves the certificate associated with the given ID.
     * @param id the ID to match the certificate with
     * @return the matching certificate or null if not found
     */
    public Certificate getCertForAlias(String id);
    
    /**
     * Retrieves the certificate associated with the given public key.
     * @param pubKey the public key to find a certificate for
     * @return the matching certificate or null if not found
     */
    public Certificate getCertForPublicKey(PublicKey pubKey);
}
