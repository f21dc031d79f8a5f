package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.jaas.Algorithm;
import com.jaltatia.security.iam.jaas.DigestChallenge;
import com.jaltatia.security.iam.jaas.Nonce;
import com.jaltatia.security.iam.jaas.Opaque;
import com.jaltatia.security.iam.jaas.Qop;
import com.jaltatia.security.iam.jaas.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Utility class for common digest auth related functions.
 */
public class DigestUtil {
    /**
     * The algorithm to be used for calculating the HA1 and HA2 values for creating the
     * response digest for HTTP Digest Auth.
     */
    private static final String ALGORITHM_MD5 = "MD5";

    // Logger instance of the class
    private static Logger logger = LogEventCode.getLogger();

    /**
     * Generate HA1 value, i.e. value of username:realm:password.
     *
     * @param username user name
     * @param realm realm name
     * @param password valid password for user
     * @return calculated hashvalue of username, realm and password.
     * @throws FailedOperationException is some problem in hashing
     */
    public static byte[] getHA1(String username, String realm, String password)
            throws FailedOperationException {
        return createDigest(username + ":" + realm + ":" + password);
    }

    /**
     * Internal method that create a MD5 hash.
     *
     * @param value whose digest is to be computed
     * @return the byte array corresponding to digest for the passed value string.
     * @throws FailedOperationException is some problem in hashing
     */
    public static byte[] createDigest(String value) throws FailedOperationException {
        return createDigest(value.getBytes());
    }

    /**
     * Internal method that create a MD5 hash.
     *
     * @param value whose digest is to be computed
     * @return the byte array corresponding to digest for the passed value.
     * @throws FailedOperationException is some problem in hashing
     * @see DigestUtil#createDigest(String)
     */
    public static byte[] createDigest(byte[] value) throws FailedOperationException {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(ALGORITHM_MD5);
        } catch (NoSuchAlgorithmException e) {
            String msg = new EventMsg(LogEventCode.DI_MD5_FAILED_TO_GET,
                                      new Object[]{"DigestUtil",
                                                   e.getLocalizedMessage()
                                      }).getDecodedMsg();
            logger.error(msg);
            throw new FailedOperationException(msg);
        }
        md.reset();

        md.update(value);
        return md.digest();
    }

    /**
     * Internal method that returns String equivalent of the digest value.
     *
     * @param input whose digest is to be computed
     * @return the string equivalent of calculated digest
     *         in hex format
     */
    public static String encode(final byte[] input) {
        final StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            // convert a byte to a hex string, where each byte is represented
            // by 2 hex characters. We than add the string to hexString.
            String tmpStr = "0" + Integer.toHexString((0xff & input[i]));
            hexString.append(tmpStr.substring(tmpStr.length() - 2));
        }
        return hexString.toString();
    }

    /**
     * Internal method to calculate hashvalue of the http request details with
     * the password. Value is calculated with the method described in rfc2617.
     *
     * @param encodedHA1 the first encoded value, calculated from user details
     * @param qop the challenge and response parameter, the quality of protection
     * @param uri the challenge and response parameter, the uri in URI format
     * @param nonce the challenge and response parameter, the timestamp followed
     *            by the hashed value, encoded in hex format
     * @param nonceCount hexadecimal value of the number of times the same
     *            nonce has been used
     * @param cnonce  the client generated random hex value
     * @param method the http request method
     * @return returns the hashvalue in hex format
     * @throws FailedOperationException is some problem in hashing
     */
    public static String calculateRequestDigest(final String encodedHA1,
                                                final String qop,
                                                final String uri,
                                                final String nonce,
                                                final String nonceCount,
                                                final String cnonce,
                                                final String method
    ) throws FailedOperationException {
        final String aTwo = method + ":" + uri;
        final byte[] hATwo = DigestUtil.createDigest(aTwo);
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"HA2", DigestUtil.encode(hATwo)});
        final String digestRequest = encodedHA1 + ":" + nonce + ":" + nonceCount + ":" + cnonce + ":" + qop + ":" + DigestUtil.encode(hATwo);

        final byte[] calculatedDigest = DigestUtil.createDigest(digestRequest);

        return DigestUtil.encode(calculatedDigest);
    }

    /**
     * Generate a nonce for given secret.
     *
     * @param nonceSecret secret to be used from properties file
     * @return returns nonce generated. It's a time value followed by a
     *         16bytes value, encoded in hex format
     * @throws DigestChallengeCreationException is some creating a nonce
     */
    public static Nonce generateNonce(final String nonceSecret) throws DigestChallengeCreationException {

        final String timeStamp = String.valueOf(System.currentTimeMillis());
        final String nonceStr = timeStamp + ":" + nonceSecret;

        logger.logEvent(LogEventCode.DI_NEW_NONCE, new Object[]{"DigestUtil"});

        byte[] nonceHash = null;

        try {
            nonceHash = DigestUtil.createDigest(nonceStr);
        } catch (FailedOperationException e) {
            String msg = new EventMsg(LogEventCode.DI_MD5_FAILED_TO_GET,
                                      new Object[]{"DigestUtil",
                                                   e.getLocalizedMessage()
                                      }).getDecodedMsg();
            logger.error(msg);
            throw new DigestChallengeCreationException(msg);
        }

        final String nonceValue = timeStamp + DigestUtil.encode(nonceHash);

        return new Nonce(nonceValue);
    }

    /**
     * Generate a digest challenge for given realm, nonceSecret and opaquePrefix.
     *
     * @param stale the value of the stale
     * @param realmValue value of the realm
     * @param nonceSecret value of the nonceSecret
     * @param opaquePrefix value of the opaquePrefix
     * @return returns a digestChallenge with all the required as well as
     *         optional value set
     * @throws DigestChallengeCreationException is some creating a DigestChallenge
     */
    public static DigestChallenge getDigestChallenge(Boolean stale,
                                                     final String realmValue,
                                                     final String nonceSecret,
                                                     final String opaquePrefix
    ) throws DigestChallengeCreationException {

        final Realm realm = new Realm(realmValue);
        final Qop qop = Qop.AUTH;
        final Algorithm algorithm = Algorithm.MD5;

        final Boolean staleNonce = stale;

        final Nonce nonce = generateNonce(nonceSecret);

        final UUID randomUuid = UUID.randomUUID();
        final String opaqueValue = opaquePrefix + randomUuid.toString();
        final Opaque opaque = new Opaque(opaqueValue);

        logger.logEvent(LogEventCode.DI_CREATE_DIGESTCHALLENGE, new Object[]{"DigestUtil"});
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"Realm", realm.getValue()});
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"Qop", qop.getValue()});
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"Opaque", opaque.getValue()});
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"Nonce", nonce.getValue()});
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"Algorithm", algorithm.getValue()});
        logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[]{"NonceStale", staleNonce.booleanValue()});

        return new DigestChallenge(realm,
                qop,
                opaque,
                nonce,
                algorithm,
                staleNonce
        );
    }

    /**
     * Determine if the Nonce provided in the HTTP header is stale.
     *
     * @param nonce the nonce that was sent in the HTTP header
     * @param nonceLifespan the value of the Nonce Lifespan
     * @return returns a boolean indicating if the Nonce is stale (true) or not (false)
     * @throws InvalidNonceException is some problem with Nonce string
     */
    public static boolean isNonceStale(final String nonce, final long nonceLifespan)
        throws InvalidNonceException {

        boolean isNonceStale = false;
        // The whole nonce is reported when it is shorter than its 13-digit timestamp.
        String nonceTimestampStr = nonce;

        // Get the timestamp sent in the header
        long nonceTimestamp = 0;
        try {
            nonceTimestampStr = nonce.substring(0, 13);
            nonceTimestamp = Long.parseLong(nonceTimestampStr);
        } catch (NumberFormatException | IndexOutOfBoundsException ne) {
            String msg = new EventMsg(LogEventCode.DI_RESP_NONCE_TS_INCORRECT,
                                      new Object[]{nonceTimestampStr,
                                                   ne.getLocalizedMessage()
                                      }).getDecodedMsg();
            logger.error(msg);
            throw new InvalidNonceException(msg);
        }
        // get the current timestamp
        final long currTimestamp = System.currentTimeMillis();
        final long nonceAge = currTimestamp - nonceTimestamp;

        logger.logEvent(LogEventCode.DI_RESP_NONCE_AGE, new Object[]{nonceAge});
        logger.logEvent(LogEventCode.DI_NONCE_MAX_AGE, new Object[]{nonceLifespan});

        if (nonceAge < 0 || nonceAge > nonceLifespan) {
            logger.logEvent(LogEventCode.DI_SET_NONCE_STALE, new Object[0]);
            isNonceStale = true;
        }
        return isNonceStale;
    }
}
