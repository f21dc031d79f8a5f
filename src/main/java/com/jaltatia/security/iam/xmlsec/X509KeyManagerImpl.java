/*
 * Supplies one key from a JKS store to a TLS client as a javax.net.ssl.X509KeyManager. A
 * constructor loads the store through init, which fixes the key alias once: either the alias
 * given, or the first key entry found. Every client alias query then returns that single alias,
 * while server alias queries return null. getCertificateChain and getPrivateKey read the loaded
 * store on demand, the latter only for the fixed alias and with the key password kept from
 * construction.
 */
package com.jaltatia.security.iam.xmlsec;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509KeyManager;

public class X509KeyManagerImpl implements X509KeyManager {

	private static final String       MODULE_NAME           = "X509KeyManagerImpl";

	private static Logger             logger                = LogEventCode.getLogger();

	/**
	 * Loaded once in init and only read afterwards; mKeyAlias and mKeyPW are likewise set in init
	 * and then used by the lookup methods.
	 */
	private KeyStore ks = null;
	private String mKeyAlias = null;
	private String mKeyPW = null;

	/**
	 * This constructor does not close storeStream, so the caller keeps that duty.
	 */
	public X509KeyManagerImpl(InputStream storeStream, String storePW, String keyAlias, String keyPW) throws InitFailedException {
		init(storeStream, storePW, keyAlias, keyPW);
	}

	/**
	 * The stream opened here is handed to init and closed after it. InitFailedException passes
	 * through unchanged; any other failure, such as a missing file, is wrapped.
	 */
	public X509KeyManagerImpl(String storePath, String storePW, String keyAlias, String keyPW) throws InitFailedException {
		try (InputStream in = new FileInputStream(storePath)) {
			init(in, storePW, keyAlias, keyPW);
		}catch (Exception e) {
			if (e instanceof InitFailedException) {
				throw (InitFailedException)e;
			}else{
				throw new InitFailedException(e);
			}
		}

	}

	private void init(InputStream storeStream, String storePW, String keyAlias, String keyPW) throws InitFailedException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "init" });
		mKeyAlias = keyAlias;
		mKeyPW = keyPW;
		try {
			ks = KeyStore.getInstance("JKS");
			// A null storePW throws here and, like any load failure, ends up as
			// InitFailedException from the catch below.
			ks.load(storeStream, storePW.toCharArray());

			// Without an explicit alias, use the first key entry of the store
			if (mKeyAlias == null) {

				Enumeration entries = ks.aliases();

				if (entries != null) {
					String alias = null;
					while (entries.hasMoreElements()) {
						alias = (String) entries.nextElement();
						// Certificate-only entries are skipped; if the store holds no key entry at
						// all, mKeyAlias stays null and the alias methods hand out null.
						if (alias != null && ks.isKeyEntry(alias)) {
							mKeyAlias = alias;
							break;
						}
					}
				}
			}

		}catch (Exception e) {
			// Only the cause's message survives, passed through the XS_INIT_FAILED event text; the
			// original exception itself is not attached.
			EventMsg requestEventMsg = new EventMsg(LogEventCode.XS_INIT_FAILED, new Object[] { e.getMessage() });
			String msg = requestEventMsg.getDecodedMsg();
			throw new InitFailedException(msg);
		}
	}

	public String [] getClientAliases(String keyType, Principal [] issuers) {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "getClientAliases" });
		logger.fine("X509KeyManagerImpl - getClientAliases() - KeyType is " + keyType);

		// Always a one-element array with the fixed alias, whatever keyType or issuers ask for, so
		// an unset alias yields an array holding null.
		return new String[] { mKeyAlias };
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "chooseClientAlias" });
		logger.fine("X509KeyManagerImpl - chooseClientAlias() - KeyType is " + keyType);
		return mKeyAlias;
	}

	public String [] getServerAliases(String keyType, Principal [] issuers) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "getServerAliases" });
		// Both server-side alias methods return null, so this manager offers no key for server
		// authentication.
		return null;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "chooseServerAlias" });
		return null;
	}

	public X509Certificate [] getCertificateChain(String alias) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "getCertificateChain" });
		logger.fine("X509KeyManagerImpl - getCertificateChain() - Alias is " + alias);
		X509Certificate [] result = null;

		try {
			// An alias unknown to the store gives null here, which becomes an empty array rather
			// than null; each chain entry is cast, so the store must hold X.509 certificates.
			Certificate [] certs = ks.getCertificateChain(alias);
			if (certs != null && certs.length > 0) {
				result = new X509Certificate[certs.length];
				for (int i = 0; i < certs.length; ++ i) {
					result[i] = (X509Certificate)certs[i];
				}
			}else{
				result = new X509Certificate[0];
			}
		}catch (KeyStoreException kse) {
			// A KeyStoreException is printed to standard error instead of the logger, and the
			// caller gets null.
			kse.printStackTrace(System.err);
			result = null;
		}

		return result;
	}

	public PrivateKey getPrivateKey(String alias) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[] { MODULE_NAME, "getPrivateKey" });
		logger.fine("X509KeyManagerImpl - getPrivateKey() - Alias is " + alias);
		PrivateKey pk = null;
		// Any alias other than the fixed one gives null without touching the store; alias must not
		// be null, since equals is called on it.
		if (!alias.equals(mKeyAlias)) {
			return null;
		}

		try {
			// Each call recovers the key with the password kept from construction, which must not
			// be null; the three checked failures are logged and leave pk null.
			pk = (PrivateKey)ks.getKey(alias, mKeyPW.toCharArray());
		}catch (KeyStoreException kse) {
			logger.error("X509KeyManagerImpl - KeyStoreException " + kse.getMessage());
		}catch (NoSuchAlgorithmException nsae) {
			logger.error("X509KeyManagerImpl - NoSuchAlgorithmException " + nsae.getMessage());
		}catch (UnrecoverableKeyException uke) {
			logger.error("X509KeyManagerImpl - UnrecoverableKeyException " + uke.getMessage());
		}
		return pk;
	}
}
