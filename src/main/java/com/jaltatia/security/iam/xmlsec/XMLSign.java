/*
 * Signs a DOM element in place with an XML enveloped signature, using RSA with SHA-1 digests and a
 * key from a store loaded through KeyStoreFactory. The key alias and password come from a
 * constructor, from setters or from each call. The one- and two-argument signElement forms pass
 * the stored pair to the five-argument form. That form gives the element an ID if needed, places
 * the Signature element and signs. main is a standalone driver that signs the Assertion of a
 * sample file read from disk.
 */
package com.jaltatia.security.iam.xmlsec;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.saml.SAMLTools;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLSign {
	private String         mPrivateKeyAlias;
	private String         mPrivateKeyPW;
	/**
	 * Used only in the missing-key log event; the InputStream constructors leave it null.
	 */
	private String         mKeyStoreName;
	private String         mKeyStorePW;

	public enum SIGNATURE_TYPE {
		SIGNATURE_TYPE_ENVELOPED,
		SIGNATURE_TYPE_ENVELOPING,
		SIGNATURE_TYPE_DETACHED
	}

	/**
	 * Passed as the base URI to each XMLSignature that signElement creates.
	 */
	private String       mBaseURI           = "";

	private KeyStore     mKeyStore          = null;

	private static Logger logger             = LogEventCode.getLogger();

	private boolean      mValidateSchema    = true;

	private TrustStore    trustStoreImpl     = null;

	private SIGNATURE_TYPE mSignType = SIGNATURE_TYPE.SIGNATURE_TYPE_ENVELOPED;

	static String xPathToSign = "//*[local-name()='AuthnRequest']";

	private static final String CLASS_NAME = "XMLSign";

	static {
		// The Apache XML Security library must be initialized before any XMLSignature or
		// Transforms is built, and the class initializer ensures that happens first.
		Init.init();
	}

	public XMLSign(String keyStore, String keyStorePW, String keyAlias, String keyPW) throws InitFailedException {
		mKeyStore = KeyStoreFactory.getInstance(keyStore, keyStorePW);
        mKeyStoreName = keyStore;
        mKeyStorePW = keyStorePW;
		mPrivateKeyAlias = keyAlias;
		mPrivateKeyPW = keyPW;
	}

	public XMLSign(InputStream keyStore, String keyStorePW, String keyAlias, String keyPW) throws InitFailedException {
		mKeyStore = KeyStoreFactory.getInstance(keyStore, keyStorePW);
		mKeyStorePW = keyStorePW;
		mPrivateKeyAlias = keyAlias;
		mPrivateKeyPW = keyPW;
	}

	/**
	 * These two constructors leave the default alias and password null, so the short signElement
	 * forms need setPrivateKeyAlias and setPrivateKeyPW called first.
	 */
	public XMLSign(String keyStore, String keyStorePW) throws InitFailedException {
		mKeyStore = KeyStoreFactory.getInstance(keyStore, keyStorePW);
	}

	public XMLSign(InputStream keyStore, String keyStorePW) throws InitFailedException {
		mKeyStore = KeyStoreFactory.getInstance(keyStore, keyStorePW);
	}

	public void setSignType(SIGNATURE_TYPE type) {
		mSignType = type;
	}

	public boolean signElement(Element element, SIGNATURE_TYPE sigType, String keyAlias, String keyPW, Element insertBefore) {
		boolean result = false;
		try {

			// A missing alias or a certificate-only entry is logged and returns false before the
			// document is touched.
			if (!mKeyStore.containsAlias(keyAlias) || !mKeyStore.isKeyEntry(keyAlias)) {
				logger.logEvent(LogEventCode.XS_NO_KEY_ENTRY, new Object[] { keyAlias, mKeyStoreName });
				return false;
			}

			Document doc = element.getOwnerDocument();

			String refURI = element.getAttribute("ID");
			// getAttribute gives "" for an element without the attribute: it gets a new ID.
			if (refURI == null || refURI.length() == 0) {
				refURI = SAMLTools.generateID();
				Attr idAttr = doc.createAttribute("ID");
				idAttr.setValue(refURI);
				element.setAttributeNode(idAttr);
			}
			// The reference "#ID" resolves through the DOM, so the attribute must be known as an ID.
			element.setIdAttribute("ID", true);
			// A wrong or null keyPW throws here and ends in the catch, giving false.
			PrivateKey privateKey = (PrivateKey)mKeyStore.getKey(keyAlias, keyPW.toCharArray());
			XMLSignature sig = new XMLSignature(doc, mBaseURI, XMLSignature.ALGO_ID_SIGNATURE_RSA);
			// With insertBefore, the Signature becomes its preceding sibling under that element's
			// parent; without it, the Signature becomes the last child of the signed element.
			if (null !=insertBefore) {
				insertBefore.getParentNode().insertBefore(sig.getElement(), insertBefore);

			}
			else
				element.appendChild(sig.getElement());
			Transforms transforms = new Transforms(doc);
			// The enveloped-signature transform drops the Signature element from the digest, which
			// lets it sit inside the element it signs; canonicalization keeps comments, so editing
			// a comment breaks the digest.
			transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE );
			transforms.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
			sig.addDocument("#"+refURI, transforms, "http://www.w3.org/2000/09/xmldsig#sha1" );
			X509Certificate cert = (X509Certificate) mKeyStore.getCertificate(keyAlias);
			// KeyInfo carries both the certificate and its public key, so a verifier can take
			// either.
			sig.addKeyInfo(cert);
			sig.addKeyInfo(cert.getPublicKey());
			logger.fine("XMLSign - Start signing element");
			sig.sign(privateKey);
			logger.fine("XMLSign - Finished signing element");
			// A failure after the Signature element was inserted leaves that element in the
			// document; the result is false and only the message is logged.
			result = true;
		}catch (Exception e) {
			logger.logEvent(LogEventCode.XS_SIGN_OPER_FAILED, new Object[] {e.getMessage()});
		}
		return result;
	}

	public boolean signElement(Element element) {
		// Passes the configured alias and password with no insertion point, so the Signature is
		// appended as the element's last child.
		return signElement(element, mSignType, mPrivateKeyAlias, mPrivateKeyPW, null);
	}

	public boolean signElement(Element element, Element insertBefore) {
		return signElement(element, mSignType, mPrivateKeyAlias, mPrivateKeyPW, insertBefore);
	}


	public static void main(String [] args) throws Exception{
		// JALTATIA.IAM.XMLSIGN.DIR names another folder holding these files (with a trailing separator).
		String root = System.getProperty("JALTATIA.IAM.XMLSIGN.DIR", "D:\\My Documents\\My Projects\\Panther\\IAM\\Development\\data\\");
		String keyStore = root + "MyJKS.jks";
		String keyStorePW = "password";
		String keyAlias = "Ora-HTTP";
		String keyPW = "password";
		String certFile = root + "SM_PS_subCA.crt";
		String invalidCert = root + "Invalid_Cert.cer";
		String inputFile = root + "ArtifactResponse_Oracle.xml";

		FileInputStream fis = null;
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the local-name() XPath queries below; the parser
			// refuses DOCTYPE declarations.
			docFactory.setNamespaceAware(true);
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			fis = new FileInputStream(inputFile);
			Document doc = docBuilder.parse(fis);

			XMLSign signer = new XMLSign(keyStore, keyStorePW, keyAlias, keyPW);

			Node node = XPathAPI.selectSingleNode(doc, "//*[local-name()='Assertion']");
			// The Assertion's own Issuer, searched under node.
			Node issuer = XPathAPI.selectSingleNode(node, ".//*[local-name()='Issuer']");
			// The signature goes right after the Issuer element
			Node insertBefore = issuer.getNextSibling();
			while (insertBefore != null && insertBefore.getNodeType() != Node.ELEMENT_NODE) insertBefore = insertBefore.getNextSibling();
			// insertBefore is the first element after Issuer, or null when none follows, in which
			// case the Signature is appended to the Assertion.
			signer.signElement((Element)node, (Element)insertBefore);

			// The whole signed document is written to standard output, canonicalized with
			// comments.
			XMLUtils.outputDOMc14nWithComments(doc,System.out);
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}

	public boolean verifySignature(Document doc, String xPath){
	    boolean result = false;

	    return result;
	}

    /**
     * @return String
     */
    public String getKeyStoreName()  {
        return mKeyStoreName;
    }

    /**
     * @param inKeyStoreName
     */
    public void setKeyStoreName( String inKeyStoreName){
        this.mKeyStoreName = inKeyStoreName;
    }

    /**
     * @return String
     */
    public String getKeyStorePW()  {
        return mKeyStorePW;
    }

    /**
     * @param inKeyStorePW
     */
    public void setKeyStorePW( String inKeyStorePW){
        this.mKeyStorePW = inKeyStorePW;
    }

    /**
     * @return String
     */
    public String getPrivateKeyAlias()  {
        return mPrivateKeyAlias;
    }

    /**
     * @param inPrivateKeyAlias
     */
    public void setPrivateKeyAlias( String inPrivateKeyAlias){
        this.mPrivateKeyAlias = inPrivateKeyAlias;
    }

    /**
     * @return String
     */
    public String getPrivateKeyPW()  {
        return mPrivateKeyPW;
    }

    /**
     * @param inPrivateKeyPW
     */
    public void setPrivateKeyPW( String inPrivateKeyPW){
        this.mPrivateKeyPW = inPrivateKeyPW;
    }

	/**
	 * @return Returns the mBaseURI.
	 */
	public String getBaseURI() {
		return mBaseURI;
	}

	/**
	 * @param inBaseURI
	 */
	public void setBaseURI(String inBaseURI) {
		mBaseURI = inBaseURI;
	}

    /**
     * @return Returns the mValidateSchema.
     */
    public boolean isValidateSchema() {
        return mValidateSchema;
    }

    /**
     * @param inValidateSchema
     */
    public void setValidateSchema(boolean inValidateSchema) {
        this.mValidateSchema = inValidateSchema;
    }
}
