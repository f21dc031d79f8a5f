/*
 * Gives fixed attribute names for code to pass to Dictionary.lookupAttrByName. That lookup is an
 * exact, case-sensitive key match on the names read from the dictionary file, so each value must
 * be spelled exactly as in that file.
 */
package com.jaltatia.security.iam.radius.dictionary;

/**
 * Names of the radius attributes as defined in the dictionary.
 *
 */
public class AttributeNames {
	/**
	 * An attribute declared inside a vendor section is stored under the vendor name followed by
	 * its own name, so it is found only after the plain name misses.
	 */
	public static final String 	ATTRIBUTE_NAME_USERNAME = "User-Name";
	public static final String	ATTRIBUTE_NAME_PASSWORD = "User-Password";
	public static final String	ATTRIBUTE_NAME_REPLY_MESSAGE = "Reply-Message";
	public static final String  ATTRIBUTE_NAME_STATE = "State";
	public static final String  ATTRIBUTE_NAME_DIGEST_ATTRIBUTES = "Digest-Attributes";
	public static final String ATTRIBUTE_NAME_DIGEST_RESPONSE = "Digest-Response";
	public static final String ATTRIBUTE_NAME_DIGEST_REALM = "Digest-Realm";
	public static final String ATTRIBUTE_NAME_DIGEST_NONCE = "Digest-Nonce";
	public static final String ATTRIBUTE_NAME_DIGEST_METHOD = "Digest-Method";
	public static final String ATTRIBUTE_NAME_DIGEST_URI = "Digest-URI";
	public static final String ATTRIBUTE_NAME_DIGEST_QOP = "Digest-QOP";
	public static final String ATTRIBUTE_NAME_DIGEST_ALGORITHM = "Digest-Algorithm";
	public static final String ATTRIBUTE_NAME_DIGEST_CNONCE = "Digest-CNonce";
	public static final String ATTRIBUTE_NAME_DIGEST_NONCE_COUNT = "Digest-Nonce-Count";
	public static final String ATTRIBUTE_NAME_DIGEST_USERNAME = "Digest-Username";
}
