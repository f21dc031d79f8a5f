package com.jaltatia.security.iam.jaas;

/**
 * This is a parameter class used to indicate the digest algorithm to be used.
 * Options are MD5 and MD5-sess.
 */
public final class Algorithm extends DigestParameter {
	/**
	 * Fixed instances for the two digest algorithm values, "MD5" and "MD5-sess".
	 */
	static public final Algorithm MD5 = new Algorithm("MD5");

	static public final Algorithm MD5_SESSION = new Algorithm("MD5-sess");

	public Algorithm(String algorithm) {
		super(algorithm);
	}
}
