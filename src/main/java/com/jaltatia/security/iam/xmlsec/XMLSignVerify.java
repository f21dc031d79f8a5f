package com.jaltatia.security.iam.xmlsec;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.saml.SchemaResolver;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Class XMLSignVerify.
 * 
 */
@SuppressWarnings("static-access")
public class XMLSignVerify {
    
    static {
        Init.init();
    }
    
    

    private String mTrustStoreName;
    private String mTrustStorePW;
    private String mBaseURI="";
    private static Logger logger = LogEventCode.getLogger();
    private boolean mValidateSchema ;
    private TrustStore trustStoreImpl=null;
    private String mVerificationAlias=null;
    private String mSigningAlias=null;
    private X509Certificate certUsedForVerification=null;

    private static final String CLASS_NAME="XMLSignVerify";

    /**
     * Constructor XMLSignVerify
     */
    public XMLSignVerify(String trustStore,String trustStorePW) throws InitFailedException {
        mValidateSchema=true;
        trustStoreImpl=TrustStoreFactory.getInstance(TrustStoreFactory.TYPE_X509, trustStore, trustStorePW);
    }
    
    public XMLSignVerify(InputStream trustStore,String trustStorePW) throws InitFailedException {
        mValidateSchema=true;
        trustStoreImpl=TrustStoreFactory.getInstance(TrustStoreFactory.TYPE_X509, trustStore, trustStorePW);
    }

    /**
     * Verifies the first XML signature found below the given element.
     * @param rootElement the DOM Element representing the assertion root - we will search for the first signature.
     * @return true if the signature is valid and false if not.
     */
    public boolean verifyFirstSignature(Element rootElement) {
        boolean result=false;
        //obtain the namespace context to be used for XPATH searching of the correct signature.
        String ns="ds";
        String xmlns="http://www.w3.org/2000/09/xmldsig#";
        Element nscontext= XMLUtils.createDSctx(rootElement.getOwnerDocument(), ns, xmlns);
        try {
            // Search below the element for the <dsig:Signature> element and validate it according to the xmldsig schema.
            Element sigElement = (Element) XPathAPI.selectSingleNode(rootElement, ".//ds:Signature[1]", nscontext);
            
            if(sigElement==null) {
                logger.logEvent(LogEventCode.XS_NO_SIGNATURE);
                return false;
            }
            if(mValidateSchema) {
                //init a factory for an XML Schema compliant .
                SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                //assign a resolver that can direct the validation process read the dependencies offline without always HTTP Access
                factory.setResourceResolver(new SchemaResolver());
                InputStream xmlDSigSchema =Thread.currentThread().getContextClassLoader().getResourceAsStream("xmldsig-core-schema.xsd");
                Source schemaFile = new StreamSource(xmlDSigSchema);

                Schema schema;
                try {
                    schema = factory.newSchema(schemaFile);
                } finally {
                    if (xmlDSigSchema != null) xmlDSigSchema.close();
                }
                Validator validator = schema.newValidator();
                //validate the element
                try {
                    validator.validate(new DOMSource(sigElement));
                } catch (SAXException e) {
                    logger.logEvent(LogEventCode.XS_SIGN_INVALID_SCHEMA,e.getMessage());
                    return false;}
            }

            // The signature's reference "#ID" resolves through the DOM, so the element's ID must be known as one.
            if (rootElement.hasAttribute("ID"))
                rootElement.setIdAttribute("ID", true);
            //If the whole idea is to work offline, the baseuri might bite us...
            XMLSignature signature = new XMLSignature(sigElement, mBaseURI);
            OfflineResolver offlineResolver = new OfflineResolver();
            signature.addResourceResolver(offlineResolver);
            //Initial try according to the KeyInfo inside the signature/

            X509Certificate cert=null;
            KeyInfo ki = signature.getKeyInfo();

            if (ki == null) {
                logger.logEvent(LogEventCode.XS_SIGN_NO_KEYINFO);
            } else {
                if (!ki.containsX509Data())
                    logger.logEvent(LogEventCode.XS_SIGN_NO_X509DATA);
                else 
                    /* try to get the cert from X509Data Element */
                    cert=ki.getX509Certificate();
            }
            certUsedForVerification=cert;

            if (cert != null) {
                logger.fine("I try to verify the signature using the X509 Certificate: "+cert);
                /* check the cert is trusted */
                if(!trustStoreImpl.isTrustedCert(cert, "RSA")) {
                    logger.logEvent(LogEventCode.XS_SIGN_INVALID_CERT,cert.getSubjectDN(),cert.getIssuerDN(),cert.getSerialNumber());
                    return false;
                }
                result = signature.checkSignatureValue(cert);
            } else {  
                logger.fine("Did not find a Certificate");

                //Second shot , if no cert, try the public key from the KeyInfo, then the verification alias.
                PublicKey pk = null;
                if(ki!=null)
                    pk=signature.getKeyInfo().getPublicKey();
                if(pk!=null) {
                    logger.fine("I try to verify the signature using the public key: "+pk);
                    //Look up the trusted certificate matching the public key.
                    cert=(X509Certificate)trustStoreImpl.getCertForPublicKey(pk);
                    if(cert!=null) {
                        result = signature.checkSignatureValue(cert);
                    } else {
                        logger.fine("Public key mentioned in the signature of assertion was not found in the trust store.");
                        return false;
                    }
                } else {
                    logger.fine("Did not find a public key, trying to get the certificate identitifed by the alias.");
                    /* no public key was found, so try again with the alias */
                    if(mVerificationAlias==null) {
                        logger.fine("No default verification alias set..quitting");
                        return false;
                    }
                    cert =(X509Certificate)trustStoreImpl.getCertForAlias(mVerificationAlias);
                    certUsedForVerification=cert;
                    if(cert!=null) {
                        result = signature.checkSignatureValue(cert);
                    } else {
                        logger.fine("No certificate entry found for "+mVerificationAlias +" in the trusted certificates store.");
                        return false;
                    }
                }
                
            }
            if (result && !coversElement(signature, rootElement)) {
                logger.fine("The signature does not reference the given element.");
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            logger.error("Caught exception "+ex.getMessage());
            // a signature whose checks did not all finish is not valid
            result = false;
        }
        return result;
    }

    private static boolean coversElement(XMLSignature signature, Element element) throws XMLSecurityException {
        SignedInfo si = signature.getSignedInfo();
        for (int i = 0; i < si.getLength(); i++) {
            Node covered = si.item(i).getContentsBeforeTransformation().getSubNode();
            for (Node n = element; n != null; n = n.getParentNode()) {
                if (n == covered) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Not implemented; always returns false.
     * @param doc the Docuement in which we search for the Signature element
     * @param xPath the  xPath expression for finding the Signature element
     * @return always false.
    */
    public boolean verifySignature(Document doc,String xPath) {
        boolean result=false;
        return result;
    }

    /**
     * Method getTrustStoreName.
     * @return the fully qualified File Path / resource classpath reference to the used keystore 
     */
    public String getTrustStoreName() {
        return mTrustStoreName;
    }

    /**
     * Method getTrustStorePW.
     * @return the password for the key store.
     */
    public String getTrustStorePW() {
        return mTrustStorePW;
    }

    /**
     * Method getBaseURI.
     * @return the base URI used for relative references in the XML document reference .
     */
    public String getBaseURI() {
        return mBaseURI;
    }

    /**
     * Method setBaseURI.
     * @param baseURI The baseURI to set.
     */
    public void setBaseURI(String baseURI) {
        mBaseURI = baseURI;
    }

    /**
     * Method isValidateSchema.
     * @return boolean flag for determining whether or not to perform XML Schema validation before verifying.
     */
    public boolean isValidateSchema() {
        return mValidateSchema;
    }

    /**
     * Method setValidateSchema.
     * @param mValidateSchema flag for determining whether or not to perform XML Schema validation before verifying.
     */
    public void setValidateSchema(boolean mValidateSchema) {
        this.mValidateSchema = mValidateSchema;
    }

    /**
     * Method getSigningAlias.
     * @return String the default alias to use for getting the signing private key.
     */
    public String getSigningAlias() {
        return mSigningAlias;
    }

    /**
     * Method setSigningAlias.
     * @param signingAlias the default alias to use for getting the signing private key.
     */
    public void setSigningAlias(String signingAlias) {
        this.mSigningAlias = signingAlias;
    }

    /**
     * Method getVerificationAlias.
     * @return String the default alias to use for getting the public key / certificate in case the signature does not carry the certificate.
     */
    public String getVerificationAlias() {
        return mVerificationAlias;
    }

    /**
     * Method getCertUsedForVerification.
     * @return X509Certificate the certificate used for signature validation.
     */
    public X509Certificate getCertUsedForVerification() {
        return certUsedForVerification;
    }

    /**
     * Method setVerificationAlias.
     * @param verificationAlias the default alias to use for getting the public key / certificate in case the signature does not carry the certificate.
     */
    public void setVerificationAlias(String verificationAlias) {
        this.mVerificationAlias = verificationAlias;
    }

    public TrustStore getTrustStoreImpl() {
        return trustStoreImpl;
    }
    
}
