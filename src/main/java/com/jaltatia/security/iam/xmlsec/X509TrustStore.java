/*
 * Wraps a JKS trust store and exposes it both as the project's TrustStore and as a
 * javax.net.ssl.X509TrustManager. init loads the store and takes the X509 trust manager that the
 * platform TrustManagerFactory builds over it. Every trust decision is delegated to that manager
 * through isTrustedChain, which turns failures into false, while the X509TrustManager methods turn
 * false back into CertificateException. Lookup methods read the loaded store directly: by alias,
 * by public key, or all certificates at once.
 */
package com.jaltatia.security.iam.xmlsec;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class X509TrustStore implements TrustStore, X509TrustManager {

	/**
	 * Set only in init; a constructed instance always holds a non-null manager, because init
	 * throws otherwise.
	 */
	private X509TrustManager mX509TM = null;

	private KeyStore      ks         = null;

	private static Logger logger     = LogEventCode.getLogger();

	public X509TrustStore(InputStream storeStream, String storePW) throws InitFailedException {
		init(storeStream, storePW);
	}

	public X509TrustStore(String storePath, String storePW) throws InitFailedException {
		try (InputStream in = new FileInputStream(storePath)) {
			init(in, storePW);
		}catch (Exception e) {
			if (e instanceof InitFailedException) {
				throw (InitFailedException)e;
			}else{
				throw new InitFailedException(e);
			}
		}

	}

	private void init(InputStream storeStream, String storePW) throws InitFailedException {
		try {
			ks = KeyStore.getInstance("JKS");
			ks.load(storeStream, storePW.toCharArray());

			// The factory's trust anchors are the certificates of the store just loaded.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(ks);
			TrustManager [] tms = tmf.getTrustManagers();
			for (int i = 0; i < tms.length; ++ i) {
				// If several X509TrustManager instances were returned, the loop keeps the last
				// one.
				if (tms[i] instanceof X509TrustManager) {
					mX509TM = (X509TrustManager)tms[i];
				}
			}
			if (mX509TM == null) {
				String msg = "Could not find a X509TrustManager instance.";
				EventMsg requestEventMsg = new EventMsg(LogEventCode.XS_INIT_FAILED, new Object[] { msg });
				msg = requestEventMsg.getDecodedMsg();
				// This exception is thrown inside the try, so the catch below wraps its already
				// decoded message a second time.
				throw new InitFailedException(msg);
			}

		}catch (Exception e) {
			String msg = e.getMessage();
			EventMsg requestEventMsg = new EventMsg(LogEventCode.XS_INIT_FAILED, new Object[] { msg });
			msg = requestEventMsg.getDecodedMsg();
			throw new InitFailedException(msg);
		}

	}

	public boolean isTrustedCert(Certificate cert, String type) {
		boolean result = false;
		try {
			X509Certificate [] certChain = new X509Certificate[1];
			// A single certificate is checked as a one-entry chain; a certificate that is not
			// X.509 fails the cast and gives false.
			certChain[0] = (X509Certificate)cert;
			mX509TM.checkClientTrusted(certChain, type);
			result = true;
		}catch (Exception e) {
			logger.error("X509TrustStore - isTrustedCert() " + e.getMessage());

		}
		return result;
	}

	public boolean isTrustedChain(Certificate[] certChain, String type) {
		boolean result = false;
		try {
			// The array cast needs an argument whose runtime type is X509Certificate[]; anything
			// else throws, is logged and yields false, as does any rejection by the manager.
			// Client trust rules apply whichever side calls.
			mX509TM.checkClientTrusted((X509Certificate[])certChain, type);
			result = true;
		}catch (Exception e) {
			logger.error("X509TrustStore - isTrustedChain() " + e.getMessage());
		}
		return result;
	}

	public Certificate getCertForAlias(String alias) {
		try {
			return ks.getCertificate(alias);
		}catch (KeyStoreException e) {
			logger.error("X509TrustStore - getCertForAlias() " + e.getMessage());
			return null;
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Server chains go through the same client check; the reason for a rejection is only
		// logged, and the thrown exception carries a fixed message.
		if (!isTrustedChain(chain, authType)) {
			throw new CertificateException("Given Certificate Chain is not trusted.");
		}
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (!isTrustedChain(chain, authType)) {
			throw new CertificateException("Given Certificate Chain is not trusted.");
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		try {
			Enumeration entries = ks.aliases();
			ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();
			while (entries.hasMoreElements()) {
				// Every alias contributes its certificate, trusted entries and key entries alike,
				// in enumeration order.
				certList.add((X509Certificate)ks.getCertificate((String)entries.nextElement()));
			}
			return certList.toArray(new X509Certificate[0]);
		}catch (KeyStoreException e) {
			logger.error("X509TrustStore - getAcceptedIssuers() " + e.getMessage());
			return null;
		}
	}

	public Certificate getCertForPublicKey(PublicKey pk) {
		Certificate result = null;
		X509Certificate entryCert = null;
		PublicKey entryPK = null;
		// pk must not be null. Keys are matched by their encoded bytes, so the first alias in
		// enumeration order whose certificate holds the same key wins, and no match returns null.
		byte[] inputEncoded = pk.getEncoded();
		byte[] entryEncoded = null;

		try {
			Enumeration entries = ks.aliases();
			while (entries.hasMoreElements()) {
				entryCert = (X509Certificate)ks.getCertificate((String)entries.nextElement());
				entryPK = entryCert.getPublicKey();
				entryEncoded = entryPK.getEncoded();
				if (Arrays.equals(inputEncoded, entryEncoded)) {
					result = entryCert;
					break;
				}
			}
		}catch (KeyStoreException e) {
			logger.error("X509TrustStore - getCertForPublicKey() " + e.getMessage());
			result = null;
		}
		return result;
	}

}
