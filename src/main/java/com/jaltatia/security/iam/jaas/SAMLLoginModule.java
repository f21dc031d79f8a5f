package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.config.ITrustConfiguration;
import com.jaltatia.security.iam.config.TrustConfigFactory;
import com.jaltatia.security.iam.saml.ArtifactResolve;
import com.jaltatia.security.iam.saml.ArtifactResolveImpl;
import com.jaltatia.security.iam.saml.Assertion;
import com.jaltatia.security.iam.saml.Audience;
import com.jaltatia.security.iam.saml.AudienceRestriction;
import com.jaltatia.security.iam.saml.AuthNRequest;
import com.jaltatia.security.iam.saml.AuthNRequestBuilder;
import com.jaltatia.security.iam.saml.Conditions;
import com.jaltatia.security.iam.saml.Issuer;
import com.jaltatia.security.iam.saml.SAMLRedirectException;
import com.jaltatia.security.iam.saml.SAMLResponse;
import com.jaltatia.security.iam.saml.SchemaResolver;
import com.jaltatia.security.iam.saml.Status;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.Base64;
import com.jaltatia.security.iam.util.DOMUtil;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.LoginSystemException;
import com.jaltatia.security.iam.ws.SOAPEnvelope;
import com.jaltatia.security.iam.xmlsec.InitFailedException;
import com.jaltatia.security.iam.xmlsec.TrustStore;
import com.jaltatia.security.iam.xmlsec.TrustStoreFactory;
import com.jaltatia.security.iam.xmlsec.X509KeyManagerImpl;
import com.jaltatia.security.iam.xmlsec.XMLSign;
import com.jaltatia.security.iam.xmlsec.XMLSignVerify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class implements the JAAS Login Module for SAML-based authentication.
 */
public class SAMLLoginModule extends AbstractLoginModule 
{
	private static final String MODULE_NAME = "SAMLLoginModule";
	
	/**
	 * Constructs an instance of this class
	 */
	public SAMLLoginModule()
	{
	}
	
	/**
	 * Holds the SAML response string for debugging purposes.
	 */
	private String mResponseString = null;

	/**
	 * Holds the Logger.
	 */
	private static Logger logger = LogEventCode.getLogger();
	
	/**
	 * Sets the variables necessary to carry out the authentication 
	 * process - callback handler...etc. and instance specific options 
	 * for this particular login module.
	 * 
	 * Sample configuration for this module is given below:
	 * <LoginModule flag="requisite" moduleClass="com.jaltatia.security.iam.jaas.SAMLLoginModule">
	 *  
	 *  <Option key="SAML_IDP_LOGIN_URL">
	 *  (login URL of the IdP)
	 *  </Option>
	 *   
	 *  <Option key="SAML_PROVIDER_ID">PS</Option>
	 *  
	 *  <Option key="SAML_SP_NAME">AVIP</Option>
	 *  
	 *  <Option key="SAML_NEED_SIGNATURE">true</Option>
	 *  
	 *  <Option key="SAML_COMPRESS_AUTHN_REQ">false</Option>
	 *  
	 *  <Option key="SAML_URL_ENCODE_AUTHN_REQ">true</Option>
	 *  
	 *  <Option key="SAML_NEED_SSL">true</Option>
	 *  
	 *  <Option key="SAML_BINDING">ARTIFACT</Option>
	 *  
	 *  <Option key="SAML_ARTIFACT_RESOLUTION_URL">
	 *  (artifact resolution URL of the IdP)
	 *  </Option>
	 *  
	 *  <Option key="SAML_VERIFY_SIGNATURE">true</Option>
	 *  
	 *  <Option key="SAML_IDP_ALIAS">PSALIAS</Option>
	 *  
	 *</LoginModule>
	 *  
	 */
	public void initialize(Subject subject, 
			CallbackHandler callbackHandler, 
			Map<String, ?> sharedState, 
			Map<String, ?> options)
	{
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[]
		{ MODULE_NAME, "initialize" });
		authMechanism = "SAML";
		super.initialize(subject, callbackHandler, sharedState, options);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * This method will call client to obtain a SAML response or artifact by using
	 * SAMLResponseCallback and SAMLArtifactCallback objects. If neither is available,
	 * it will initiate an AuthN request.
	 */
	public boolean login() throws LoginException 
	{
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[]
		{ MODULE_NAME, "login" });

		if (mSharedState == null)
		{
			throw new LoginException("Shared state is NULL.");
		}
		mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);

		if (mCallbackHandler == null)
		{
			throw new LoginException(new EventMsg(
					LogEventCode.CB_HANDLER_MISSING).getDecodedMsg());
		}

		 Callback[] callbacks = new Callback[2];
		 SAMLResponseCallback assertionCB = new SAMLResponseCallback();
		 SAMLArtifactCallback artifactCB = new SAMLArtifactCallback();
		 callbacks[0] = assertionCB;
		 callbacks[1] = artifactCB;
		  
		String samlResponse = null;
		String samlArtifact = null;
		try
		{
			mCallbackHandler.handle(callbacks);
			samlResponse = assertionCB.getAssertionResponse();
			samlArtifact = artifactCB.getArtifact();
		}
		catch (java.io.IOException ioe)
		{
			throw new LoginException("Login process failed.." + ioe.toString());
		}
		catch (UnsupportedCallbackException ce)
		{
			throw new LoginException("Login process failed.." + ce.getCallback().toString());
		}

		if ((samlResponse == null) && (samlArtifact == null))
		{
			// build the SAML AuthN request
			String authNString = null;
			try
			{
				authNString = createAuthNReq();
			}
			catch (LoginSystemException e)
			{
				throw new LoginException(e.getMessage());
			}
			logger.logEvent(LogEventCode.SA_AUTHN_REQUEST, new Object[]
			{ authNString });
			SAMLRedirectException redirectExcp = new SAMLRedirectException(
					(String) mOptions.get("SAML_IDP_LOGIN_URL"),
					(String) mOptions.get("SAML_PROVIDER_ID"), authNString,
					(String) mOptions.get("SAML_AUTHN_REQ_GET_OR_POST"));
			String compressAuthNString = (String) mOptions
					.get("SAML_COMPRESS_AUTHN_REQ");
			boolean compressAuthN = false;
			if ((compressAuthNString != null)
					&& (compressAuthNString.trim().length() > 0))
				compressAuthN = new Boolean(compressAuthNString);
			redirectExcp.setCompressAuthNReq(compressAuthN);

			String urlEncodeAuthNString = (String) mOptions
					.get("SAML_URL_ENCODE_AUTHN_REQ");
			boolean urlEncodeAuthN = false;
			if ((urlEncodeAuthNString != null)
					&& (urlEncodeAuthNString.trim().length() > 0))
				urlEncodeAuthN = new Boolean(urlEncodeAuthNString);
			redirectExcp.setUrlEncodeAuthNReq(urlEncodeAuthN);

			throw redirectExcp;
		}
		// once the user is successfully authenticated by the SAML IdP and
		// the name of the authenticated user is known, perform subject mapping.
		else if (samlResponse != null)
		{
			logger.fine("Received SAMLResponse from the IdP: " + samlResponse);
			try
			{
				if (!processSAMLResponse(samlResponse) || !performSubjectMapping())
					return false;
				return true;
			}
			catch (LoginSystemException e)
			{
				throw new LoginException(e.getMessage());
			}
		}
		else if (samlArtifact != null)
		{
			logger.fine("Received artifact from the IdP: " + samlArtifact);
			if (processSAMLArtifact(samlArtifact) && performSubjectMapping())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Creates a SAML AuthN request and returns it in string format.
	 * 
	 * @return String SAML Authn Request.
	 * @throws LoginSystemException if any exception occurs while creating the
	 * 			AuthN request.
	 */
	String createAuthNReq() throws LoginSystemException
	{

		AuthNRequest authNReq = AuthNRequestBuilder.buildAuthNRequest();
		// set values for assertion consumer service index and force authN.
		authNReq.setAssertionConsumerServiceIndex(1);
		authNReq.setForceAuthn(false);
		// set the protocol binding....
		String binding = (String) mOptions.get("SAML_BINDING");
		if (binding != null && binding.length() > 0)
		{
			if (binding.equalsIgnoreCase("POST"))
				authNReq
						.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
			if (binding.equalsIgnoreCase("ARTIFACT"))
				authNReq
						.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact");
		}

		// set the service provider name
		authNReq.getIssuer().setValue((String) mOptions.get("SAML_SP_NAME"));
		authNReq.getNameIDPolicy().setAllowCreate(true);

		// create a DOM document for the authn request
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		docFactory.setNamespaceAware(true);
		Document doc = null;
		Element authNReqElement = null;
		try
		{
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			authNReqElement = authNReq.getElement(doc);
			doc.appendChild(authNReqElement);
		}
		catch (ParserConfigurationException e)
		{
			throw new LoginSystemException("Login process failed.." + e.getMessage());
		}

		String authNString = null;
		// check if we need to sign the AuthN request
		String signReqString = (String) mOptions.get("SAML_NEED_SIGNATURE");
		boolean signReq = false;
		if ((signReqString != null) && (signReqString.trim().length() > 0))
			signReq = new Boolean(signReqString);
		if (signReq)
		{
			// Get the values for signature and sign the AuthN request.
			// First create the XMLSign object and initialize it with the
			// values.
			// Using this sign it.
			String signingAlias = null;
			String keyStore = null;
			String keyPassword = null;
			String keyStorePassword = null;
			InputStream ksStream = null;
			try
			{
				ITrustConfiguration trustConfig = TrustConfigFactory.getInstance("iam_saml_signing");
				signingAlias = trustConfig.getKeyAlias();
				keyStore = trustConfig.getKeyStorePath();
				keyPassword = trustConfig.getKeyPassword();
				keyStorePassword = trustConfig.getKeyStorePassword();
				try
				{
					ksStream = new FileInputStream(keyStore);
				}
				catch (FileNotFoundException e)
				{
					logger.error("The given key store - " + keyStore + " is not found. Check the trust store configuration for " + "iam_saml_signing");
					throw new LoginSystemException("Login process failed.." + e.getMessage());
				}
			} catch (ConfigNotAvailableException e1) {
				logger.logEvent(LogEventCode.TM_CONFIG_NOT_AVAILABLE, new Object[] {"Signing of SAML Authentication Request", "iam_saml_signing", e1.getMessage()});
				throw new LoginSystemException("Login process failed.." + e1.getLocalizedMessage());
			}
			try
			{
				XMLSign signer = new XMLSign(ksStream, keyStorePassword,
						signingAlias, keyPassword);
				// The Signature follows the Issuer (the first child), as the protocol schema orders it.
				if (signer.signElement(authNReqElement, (Element) authNReqElement.getFirstChild().getNextSibling()))
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					XMLUtils.outputDOMc14nWithComments(doc, baos);
					authNString = new String(baos.toByteArray());
				}
				else
				{
					logger.logEvent(LogEventCode.XS_SIGN_FAILED, new Object[]{"AuthNRequest"});
					String msg = new EventMsg(LogEventCode.XS_SIGN_FAILED, new Object[]{"AuthNRequest"}).getDecodedMsg();
					throw new LoginSystemException(msg);
				}
			}
			catch (InitFailedException e)
			{
				logger.logEvent(LogEventCode.XS_SIGN_FAILED, 
						new Object[]{"AuthNRequest", e.getMessage()});
				String msg = new EventMsg(LogEventCode.XS_SIGN_FAILED, 
						new Object[]{"AuthNRequest", e.getMessage()}).getDecodedMsg();
				throw new LoginSystemException(msg);
			}
			finally
			{
				try
				{
					ksStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		else
		{
			StringWriter authNBuffer = new StringWriter();
			try {
				DOMUtil.printDOM(doc, authNBuffer);
			} catch (IOException e) {
				throw new LoginSystemException("Login process failed.." + e.getMessage());
			}
			authNString = authNBuffer.toString();
		}
		return authNString;
	}
	
	/**
	 * Verifies the response of the SAML Artifact Resolution and processes the
	 * embedded SAML Response.
	 * 
	 * @param responseBytes
	 *            - The response of the Artifact resolution
	 * 
	 * @return boolean Returns true, if SAML artifact resolved successfully.
	 * @throws LoginSystemException
	 *             if any exception occurs while processing the
	 *             SAMLResponse.
	 */
	boolean verifyArtResResp(byte[] responseBytes) throws LoginSystemException
	{
		try
		{
			// parse the artifact resolution response into a DOM document
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			docFactory.setNamespaceAware(true);
			// reject DOCTYPE declarations to prevent XML external entity attacks
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = null;
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(new ByteArrayInputStream(responseBytes));
			Element rootElement = doc.getDocumentElement();

			// get the status code from the response
			Node protocolStatus = XPathAPI
					.selectSingleNode(
							rootElement,
							"/*[local-name()='Envelope' and namespace-uri()='http://schemas.xmlsoap.org/soap/envelope/']"
									+ "/*[local-name()='Body' and namespace-uri()='http://schemas.xmlsoap.org/soap/envelope/']"
									+ "/*[local-name()='ArtifactResponse' and namespace-uri()='urn:oasis:names:tc:SAML:2.0:protocol']"
									+ "/*[local-name()='Status' and namespace-uri()='urn:oasis:names:tc:SAML:2.0:protocol']"
									+ "/*[local-name()='StatusCode' and namespace-uri()='urn:oasis:names:tc:SAML:2.0:protocol']"
									+ "/@Value");
			if (protocolStatus == null)
			{
				throw new LoginSystemException(
						"Login process failed..did not receive StatusCode in the response from the IdP");
			}
			String status = protocolStatus.getTextContent();
			if (status == null)
			{
				throw new LoginSystemException(
						"Login process failed..did not receive StatusCode in the response from the IdP");
			}
			if (!status
					.equalsIgnoreCase("urn:oasis:names:tc:SAML:2.0:status:Success"))
			{
				throw new LoginSystemException(
						"ArtifactResolution failed...got a response code of "
								+ status);
			}

			// now get the response element from the artifact resolve
			// response.
			Node response = XPathAPI
					.selectSingleNode(
							rootElement,
							"/*[local-name()='Envelope' and namespace-uri()='http://schemas.xmlsoap.org/soap/envelope/']"
									+ "/*[local-name()='Body' and namespace-uri()='http://schemas.xmlsoap.org/soap/envelope/']"
									+ "/*[local-name()='ArtifactResponse' and namespace-uri()='urn:oasis:names:tc:SAML:2.0:protocol']"
									+ "/*[local-name()='Response' and namespace-uri()='urn:oasis:names:tc:SAML:2.0:protocol']");
			if (response == null)
			{
				throw new LoginSystemException(
						"Login process failed..did not receive Response element for ArtifactResolutionQuery.");
			}
			return processSAMLResponseElement((Element) response);
		}
		catch (Exception e)
		{
			if (e instanceof LoginSystemException)
			{
				throw (LoginSystemException) e;
			}
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
			{ e.getMessage(), mResponseString });
			String msg = new EventMsg(
					LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
					{ e.getMessage(), mResponseString }).getDecodedMsg();
			throw new LoginSystemException(msg);
		}
	}
	
	/**
	 * Send the data to the SAML IdP at the URL with the given credentials. This
	 * method uses HttpsUrlConnection if the request needs to be made over SSL.
	 * Each option (username/password) for HTTP basic authentication, key store
	 * path, client alias for the keystore to acquire credentials from, client
	 * key password and trust store can be sepcified, by sending non-null values
	 * for them. If the request needs to be made without using SSL, then do not
	 * specify any SSL specific parameters.
	 * 
	 * @param content
	 *            - content to send.
	 * @param url
	 *            - url to send to.
	 * @param needSSL
	 *            - whether SSL is needed.
	 * @param username
	 *            - username for basic HTTP authentication.
	 * @param password
	 *            - password for basic HTTP authentication.
	 * @param keyStorePath
	 *            - keystore for client.
	 * @param keyStorePW
	 *            - keystore password for obtaining client credentials.
	 * @param clientAlias
	 *            - client alias to obtain credentials from the keystore.
	 * @param clientKeyPW
	 *            - client key password to obtain credentials from the keystore.
	 * @param trustStorePath
	 *            - trust store for client to use.
	 * @param trustStorePW
	 *            - trust store password.
	 * @return byte[] - Byte response from the server
	 * @throws LoginSystemException
	 *             if any exception occurs.
	 */
	public static byte[] sendToIdP(byte[] content, String url, boolean needSSL,
			String username, String password, String keyStorePath,
			String keyStorePW, String clientAlias, String clientKeyPW,
			String trustStorePath, String trustStorePW)
			throws LoginSystemException
	{
		try
		{
			URL idPURL = new URL(url);
			HttpURLConnection conn = null;
			if (needSSL)
			{
				SSLContext sslContext = SSLContext.getInstance("TLS");

				KeyManager keyManagers[] = null;
				if ((keyStorePath != null) && (keyStorePath.length() > 0))
				{
					X509KeyManagerImpl keyManager = new X509KeyManagerImpl(
							keyStorePath, keyStorePW, clientAlias, clientKeyPW);
					keyManagers = new KeyManager[] { keyManager };
				}

				X509TrustManager trustStoreImpl = null;
				trustStoreImpl = (X509TrustManager) TrustStoreFactory
						.getInstance(TrustStoreFactory.TYPE_X509, trustStorePath, trustStorePW);
				TrustManager trustManagers[] = new TrustManager[1];
				trustManagers[0] = trustStoreImpl;

				sslContext.init(keyManagers, trustManagers,
						new SecureRandom());
				conn = (HttpsURLConnection) idPURL.openConnection();
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContext
						.getSocketFactory());
			}
			else
			{
				conn = (HttpURLConnection) idPURL.openConnection();
			}
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Length", "" + content.length);
			if (username != null && password != null)
			{
				String userPass = username + ":" + password;
				String encodedUserPass = Base64.encodeBytes(userPass.getBytes());
				conn
						.setRequestProperty("Authorization", "Basic "
								+ encodedUserPass);
			}
			conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(content);
			out.flush();
			out.close();
			InputStream resp = null;
			try
			{
				resp = conn.getInputStream();
			}
			catch (Exception ex)
			{
				logger
						.fine("SAMLLoginModule - send to IdP - error getting input stream");
				// an error status (such as a SOAP fault) fails the request like any other error
				throw ex;
			}
			if (resp == null)
				return null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[Math.max(resp.available(), 4096)];
			int readLength = 0, totalRead = 0;
			readLength = resp.read(buffer);
			while (readLength > 0)
			{
				totalRead += readLength;
				baos.write(buffer, 0, readLength);
				readLength = resp.read(buffer);
			}
			return baos.toByteArray();
		}
		catch (Exception e)
		{
			throw new LoginSystemException(e);
		}
	}
	/**
	 * Creates a SAML ArtifactResolve query and returns it in string format.
	 * 
	 * @param artifact
	 *            - The SAML artifact.
	 * @param issuerString
	 *            - The name issuing the SAML artifact resolve query.
	 * @return String SAML Artifact Resolve Query.
	 * @throws LoginSystemException
	 *             if any exception occurs while creating the
	 *             ArtifactResolve.
	 */
	public static String createArtResReq(String artifact, String issuerString)
			throws LoginSystemException
	{
		ArtifactResolve artRes = new ArtifactResolveImpl(artifact);
		Issuer issuer = new Issuer();
		issuer.setValue(issuerString);
		artRes.setIssuer(issuer);

		// create a DOM document for the artifact resolve request
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		docFactory.setNamespaceAware(true);
		Document doc = null;
		Element artResElement = null;
		try
		{
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			artResElement = artRes.getElement(doc);
			SOAPEnvelope env = new SOAPEnvelope();
			env.getBody().setContentElement(artResElement);
			Element envElement = env.getElement(doc);
			doc.appendChild(envElement);

			StringWriter reqBuffer = new StringWriter();
			DOMUtil.printDOM(doc, reqBuffer);
			return reqBuffer.toString();
		}
		catch (Exception e)
		{
			throw new LoginSystemException(e);
		}
	}

	/**
	 * Process the SAML Artifact Resolution and authenticate the user.
	 * 
	 * @param samlArtifact
	 *            The SAML artifact received from the IdP.
	 * 
	 * @return boolean Returns true, if the user is successfully authenticated.
	 * @throws LoginException
	 *             if any exception occurs while processing the
	 *             SAMLArtifact.
	 */
	boolean processSAMLArtifact(String samlArtifact) throws LoginException
	{
		try
		{
			// create the artifact resolution query

			String spName = (String) mOptions.get("SAML_SP_NAME");
			String artResReq = createArtResReq(samlArtifact, spName);

			String artResURL = (String) mOptions
					.get("SAML_ARTIFACT_RESOLUTION_URL");
			String needSSLString = (String) mOptions.get("SAML_NEED_SSL");
			boolean needSSL = false;
			if ((needSSLString != null) && (needSSLString.length() > 0))
				needSSL = new Boolean(needSSLString);

			// get basic http authn credentails...
			String username = (String) mOptions.get("SAML_HTTP_AUTH_USERNAME");
			String password = (String) mOptions.get("SAML_HTTP_AUTH_PASSWORD");

			// get the client key store and trust store settings used for SSL
			String httpsAlias = null;
			String keyStorePath = null;
			String keyPassword = null;
			String keyStorePassword = null;
			String trustStorePath = null;
			String trustStorePassword = null;
			try {
				ITrustConfiguration trustConfig = TrustConfigFactory.getInstance("iam_saml_https");
				httpsAlias = trustConfig.getKeyAlias();
				keyStorePath = trustConfig.getKeyStorePath();
				keyPassword = trustConfig.getKeyPassword();
				keyStorePassword = trustConfig.getKeyStorePassword();
				trustStorePath = trustConfig.getTrustStorePath();
				trustStorePassword = trustConfig.getTrustStorePassword();
			} catch (ConfigNotAvailableException e1) {
				logger.logEvent(LogEventCode.TM_CONFIG_NOT_AVAILABLE, new Object[] {"HTTP/SSL for Artifact resolution", "iam_saml_https", e1.getMessage()});
				throw new LoginSystemException("Login process failed.." + e1.getLocalizedMessage());
			}

			byte[] artResResp = sendToIdP(artResReq.getBytes(), artResURL,
					needSSL, username, password, keyStorePath,
					keyStorePassword, httpsAlias, keyPassword, trustStorePath,
					trustStorePassword);
			logger.finer("Response for ArtifactResolution is\n "
					+ new String(artResResp));
			mResponseString = new String(artResResp);
			if (!verifyArtResResp(artResResp))
				return false;
			else
				return true;

		}
		catch (LoginSystemException ex)
		{
			throw new LoginException("Login process failed.." + ex.getMessage());

		}
	}
	
	/**
	 * Process the SAML Response and obtain the authenticated user name.
	 * 
	 * @param responseElement
	 *            The DOM element of the SAML response.
	 * 
	 * @return boolean Returns true, if the user is successfully authenticated.
	 * @throws LoginSystemException
	 *             if any exception occurs while processing the
	 *             SAMLResponse.
	 */
	boolean processSAMLResponseElement(Element responseElement) 
		throws LoginSystemException, FailedLoginException
	{
		try{
			// validate against schema

			// SAML protocol schema
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			factory.setResourceResolver(new SchemaResolver());
			InputStream samlProtoSchema = Thread.currentThread().
				getContextClassLoader().getResourceAsStream(
						"sstc-saml-schema-protocol-2.0.xsd");
			Source schemaFile = new StreamSource(samlProtoSchema);
			Schema schema = factory.newSchema(schemaFile);
			Validator validator = schema.newValidator();
			try
			{
				validator.validate(new DOMSource(responseElement));
			}
			catch (SAXException e)
			{
				logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
				{ e.getMessage() });
				String msg = new EventMsg(
					LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
					{ e.getMessage() }).getDecodedMsg();
				throw new LoginSystemException(msg);
			}

			// verify signature
			String verifySignatureStr = (String) mOptions.get("SAML_VERIFY_SIGNATURE");
			boolean verifySignature = true;
			if ((verifySignatureStr != null) && (verifySignatureStr.trim().length() > 0))
				verifySignature = new Boolean(verifySignatureStr);
			if (verifySignature) {
				String trustStorePath = null;
				String trustStorePassword = null;
				try {
					ITrustConfiguration trustConfig = TrustConfigFactory.getInstance("iam_saml_signing");
					trustStorePath = trustConfig.getTrustStorePath();
					trustStorePassword = trustConfig.getTrustStorePassword();
				} catch (ConfigNotAvailableException e1) {
					logger.logEvent(LogEventCode.TM_CONFIG_NOT_AVAILABLE, new Object[] {"Verification of signature in SAML Assertion", "iam_saml_signing", e1.getMessage()});
					throw new LoginSystemException("Login process failed.." + e1.getLocalizedMessage());
				}
				XMLSignVerify verifyUtil = new XMLSignVerify(trustStorePath, trustStorePassword);
				String idpAlias = ((String)mOptions.get("SAML_IDP_ALIAS"));
				verifyUtil.setVerificationAlias(idpAlias);
				if (!verifyUtil.verifyFirstSignature(responseElement)) {
					logger.logEvent(LogEventCode.XS_RESP_SIGN_VER_FAILED, new Object[0]);
					String msg = new EventMsg(LogEventCode.XS_RESP_SIGN_VER_FAILED).
						getDecodedMsg();
					throw new LoginSystemException(msg);
				}

				// If an alias is configured for the IdP, then check and confirm that 
				// the certificate used for signature is the same as the one referenced 
				// by the alias.
				if (idpAlias != null) {
					boolean success = false;
					Certificate certUsedForVerification = verifyUtil.
						getCertUsedForVerification();
					TrustStore trustStoreImpl = verifyUtil.getTrustStoreImpl();
					if ((certUsedForVerification != null) && (trustStoreImpl != null)) {
						Certificate certForAlias = 
							trustStoreImpl.getCertForAlias(idpAlias);
						if ((certForAlias != null) &&
							certForAlias.equals(certUsedForVerification)) {
							success = true;
						}
					}
					if (success == false) {
						String msg = "Certificate used for signature does not match " + 
							"the certificate alias (" + idpAlias + 
							") configured for the IdP.";
						logger.error(msg);
						throw new LoginSystemException(msg);
					}
				}
			}

			SAMLResponse authnResponse = null;
			try
			{
				authnResponse = new SAMLResponse(responseElement);
			}
			catch (Exception e)
			{
				logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
				{ e.getMessage() });
				String msg = new EventMsg(
					LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
					{ e.getMessage() }).getDecodedMsg();
				throw new LoginSystemException(msg);
			}
			Status authnStatus = authnResponse.getStatus();
			if ((authnStatus == null) || (authnStatus.getStatusCode() == null) ||
				(!(authnStatus.getStatusCode()).isSuccess())) {
				String primaryCode = "";
				String secondaryCode = "";
				if ((authnStatus != null) && 
					(authnStatus.getStatusCode() != null)) {
					primaryCode = authnStatus.getStatusCode().getValue();
					if (authnStatus.getStatusCode().getSubStatusCode() != null) {
						secondaryCode = authnStatus.getStatusCode().getSubStatusCode().getValue();
					}
				}
				AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
						AuditLogUtil.AUTH_FAIL_IDP, mUsername, "",
						"Login", "FAILED", SAMLLoginModule.class
								.getSimpleName(), ""));
				String msg = new EventMsg(
					LogEventCode.SA_RCVD_AUTH_FAILURE, new Object[]
					{ primaryCode, secondaryCode }).getDecodedMsg();
				throw new FailedLoginException(msg);
			}

			if (authnResponse.getAssertionSet() == null)
			{
				logger.logEvent(LogEventCode.SA_NO_ASSERTION, new Object[]
				{ mResponseString });
				String msg = new EventMsg(
					LogEventCode.SA_NO_ASSERTION, new Object[]
					{ mResponseString }).getDecodedMsg();
				throw new LoginSystemException(msg);
			}
			boolean foundAssertion = false;
			Iterator<Assertion> assertionIter = authnResponse.getAssertionSet().iterator();
			boolean foundAudienceMatch = false;
			boolean requiredAudienceMatch = false;
			Assertion assertion = null;
			Conditions conditions = null;
			while ((assertionIter != null) && assertionIter.hasNext())
			{
				foundAssertion = true;
				assertion = assertionIter.next();
				conditions = assertion.getConditions();
				foundAudienceMatch = false;
				requiredAudienceMatch = false;
				if (conditions != null)
				{
					String configuredSPName = (String)mOptions.get(
						"SAML_SP_NAME");
					if ((configuredSPName != null) && 
						(configuredSPName.trim().length() > 0)) {
						if (configuredSPName.endsWith("/")) {
							configuredSPName = 
								configuredSPName.substring(0,
								configuredSPName.length() - 1);
						}
						Set<AudienceRestriction> audienceRestrictionSet = conditions.getAudienceRestrictionSet();
						if (audienceRestrictionSet != null) {
							Iterator<AudienceRestriction> audienceRestrictionIter = audienceRestrictionSet.iterator();
							if (audienceRestrictionIter != null) {
								AudienceRestriction audienceRestriction = null;
								while (audienceRestrictionIter.hasNext() &&
									(foundAudienceMatch == false)) {
									audienceRestriction = 
										audienceRestrictionIter.next();
									if (audienceRestriction != null) {
										Set<Audience> audienceSet = audienceRestriction.getAudienceSet();
										if (audienceSet != null) {
											Iterator<Audience> audienceIter = audienceSet.iterator();
											if (audienceIter != null) {
												Audience audience = null;
												while (audienceIter.hasNext() &&
														(foundAudienceMatch == false)) {
													audience = audienceIter.next();
													String audienceName = audience.getValue();
													logger.fine("Audience in the received assertion is " +
														audience);
													if (audienceName != null) {
														if (audienceName.endsWith("/")) {
															audienceName = 
																audienceName.substring(0, 
																audienceName.length() - 1);
														}
														requiredAudienceMatch = true;
														if (audienceName.equals(configuredSPName)) {
															foundAudienceMatch = true;
														} else {
															foundAudienceMatch = false;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				if (requiredAudienceMatch == false) {
					break;
				}
				if (requiredAudienceMatch == true) {
					if (foundAudienceMatch == true) {
						break;
					}
					// if we have not found the audience match, continue processing assertions.
				}
			}
			// no assertion at all, or none whose audience matches this service provider
			if (foundAssertion == false || (requiredAudienceMatch && !foundAudienceMatch))
			{
				logger.logEvent(LogEventCode.SA_NO_ASSERTION, new Object[]
				{ mResponseString });
				String msg = new EventMsg(
					LogEventCode.SA_NO_ASSERTION, new Object[]
					{ mResponseString }).getDecodedMsg();
				throw new LoginSystemException(msg);
			}
			if (conditions != null)
			{
				compareTimes(conditions);
			}
			if ((assertion.getSubject() == null) ||
				(assertion.getSubject().getNameID() == null) ||
				(assertion.getSubject().getNameID().getValue() == null)) {
				logger.logEvent(LogEventCode.SA_NO_SUBJECT, new Object[]
				{ mResponseString });
				String msg = new EventMsg(
					LogEventCode.SA_NO_SUBJECT, new Object[]
					{ mResponseString }).getDecodedMsg();
				throw new LoginSystemException(msg);
			}
			mUsername = assertion.getSubject().getNameID().getValue();
			logger.logEvent(LogEventCode.SA_SUBJECT_FROM_ASSERTION, new Object[]
			{ mUsername });
			AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
					AuditLogUtil.AUTH_SUCCEEDED, mUsername, "", "Login",
					"SUCCESS", SAMLLoginModule.class.getSimpleName(), ""));
			authSucceeded = true;
			return true;
		}
		catch (java.io.IOException e)
		{
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
			{ e.getMessage(), mResponseString });
			String msg = new EventMsg(
				LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
				{ e.getMessage(), mResponseString }).getDecodedMsg();
			throw new LoginSystemException(msg);
		}
		catch (org.xml.sax.SAXException e)
		{
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
			{ e.getMessage(), mResponseString });
			String msg = new EventMsg(
				LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
				{ e.getMessage(), mResponseString }).getDecodedMsg();
			throw new LoginSystemException(msg);
		}
		catch (InitFailedException e) {
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE,
				new Object[] {e.getMessage(), mResponseString});
			String msg = new EventMsg(
				LogEventCode.SA_INVALID_SAML_RESPONSE,
				new Object[] {e.getMessage(), mResponseString}).
				getDecodedMsg();
			throw new LoginSystemException(msg);
		}
	}
	/**
	 * Process the SAML Response and obtain the authenticated user name.
	 * 
	 * @param samlResponse
	 *            The base64 encoded string representation of the SAML response.
	 * 
	 * @return boolean Returns true, if the user is successfully authenticated.
	 * @throws LoginSystemException
	 *             if any exception occurs while processing the
	 *             SAMLResponse.
	 */
	boolean processSAMLResponse(String samlResponse) throws LoginSystemException, FailedLoginException
	{
		logger.logEvent(LogEventCode.SA_SAML_RESPONSE, new Object[]
		{ samlResponse });

		// decode the base64 - need to do these steps
		// decode, extract the assertion, validate, extract the subject
		byte[] decodedAssertion = null;
		decodedAssertion = Base64.decode(samlResponse);
		if (decodedAssertion == null)
		{
			logger.logEvent(LogEventCode.SA_BASE64_DECODE_FAILED,
					new Object[]
					{ samlResponse });
			throw new LoginSystemException(new EventMsg(
				LogEventCode.SA_BASE64_DECODE_FAILED, new Object[]
					{ samlResponse }).getDecodedMsg());
		}
		mResponseString = new String(decodedAssertion);
		logger.logEvent(LogEventCode.SA_SAML_RESPONSE_DECODED,
				new Object[]
				{ mResponseString });

		// Now extract the assertion from this.
		// parse the decoded SAML response into a DOM document
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		Document assertionDoc = null;
		try
		{
			// reject DOCTYPE declarations to prevent XML external entity attacks
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			assertionDoc = docBuilder.parse(new ByteArrayInputStream(decodedAssertion));
			return processSAMLResponseElement(assertionDoc.getDocumentElement());

		}
		catch (IOException e)
		{
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE,
					new Object[]
					{ e.getMessage(), mResponseString });
			String msg = new EventMsg(
					LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
					{ e.getMessage(), mResponseString }).getDecodedMsg();
			throw new LoginSystemException(msg);
		}
		catch (ParserConfigurationException e)
		{
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE,
					new Object[]
					{ e.getMessage(), mResponseString });
			String msg = new EventMsg(
					LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
					{ e.getMessage(), mResponseString }).getDecodedMsg();
			throw new LoginSystemException(msg);
		}
		catch (SAXException e)
		{
			logger.logEvent(LogEventCode.SA_INVALID_SAML_RESPONSE,
					new Object[]
					{ e.getMessage(), mResponseString });
			String msg = new EventMsg(
					LogEventCode.SA_INVALID_SAML_RESPONSE, new Object[]
					{ e.getMessage(), mResponseString }).getDecodedMsg();
			throw new LoginSystemException(msg);
		}
	}
	
	/**
	 * Compare the Not Before and Not OnOrAfter time fields in the assertion
	 * with the current system time.
	 * 
	 * @param conditions
	 *            The conditions block in the AuthN assertion.
	 * 
	 * @return boolean true if the condition is not violated. This method will
	 *         throw a LoginSystemException when the condition is violated
	 * @throws LoginSystemException
	 *             if any exception occurs while processing the
	 *             SAMLResponse.
	 */
	boolean compareTimes(Conditions conditions) throws LoginSystemException 
	{
		XMLGregorianCalendar notBefore = conditions.getNotBefore();
		XMLGregorianCalendar notOnOrAfter = conditions.getNotOnOrAfter();

		if (notBefore == null && notOnOrAfter == null)
			return true;

		Date currentDate = Calendar.getInstance().getTime();
		long currMillis = currentDate.getTime();
		DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
				DateFormat.LONG);

		if (notBefore != null)
		{
			// get date and time...
			Calendar nbCal = Calendar.getInstance();
			nbCal.set(notBefore.getEonAndYear().intValue(), notBefore
					.getMonth()
					- 1, notBefore.getDay(), notBefore.getHour(), notBefore
					.getMinute(), notBefore.getSecond());
			nbCal.setTimeZone(notBefore.getTimeZone(0));

			if (currMillis < nbCal.getTimeInMillis())
			{
				logger.logEvent(LogEventCode.SA_INVALID_NOT_BEFORE,
						new Object[]
						{ dateFormatter.format(currentDate),
								dateFormatter.format(nbCal.getTime()) });
				String msg = new EventMsg(
						LogEventCode.SA_INVALID_NOT_BEFORE, new Object[]
						{ dateFormatter.format(currentDate),
								dateFormatter.format(nbCal.getTime()) })
						.getDecodedMsg();
				throw new LoginSystemException(msg);
			}
		}

		if (notOnOrAfter != null)
		{
			// get date and time...
			Calendar naCal = Calendar.getInstance();
			naCal.set(notOnOrAfter.getEonAndYear().intValue(), notOnOrAfter
					.getMonth()
					- 1, notOnOrAfter.getDay(), notOnOrAfter.getHour(),
					notOnOrAfter.getMinute(), notOnOrAfter.getSecond());
			naCal.setTimeZone(notOnOrAfter.getTimeZone(0));

			if (currMillis >= naCal.getTimeInMillis())
			{
				logger.logEvent(LogEventCode.SA_INVALID_NOT_ON_OR_AFTER,
						new Object[]
						{ dateFormatter.format(currentDate),
								dateFormatter.format(naCal.getTime()) });
				String msg = new EventMsg(
						LogEventCode.SA_INVALID_NOT_ON_OR_AFTER, new Object[]
						{ dateFormatter.format(currentDate),
								dateFormatter.format(naCal.getTime()) })
						.getDecodedMsg();
				throw new LoginSystemException(msg);
			}
		}

		return true;
	}

	public boolean abort() throws LoginException
	{
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[]
		{ MODULE_NAME, "abort" });
		return super.abort();
	}

	public boolean commit() throws LoginException
	{
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[]
		{ MODULE_NAME, "commit" });
		return super.commit();
	}

	public boolean logout() throws LoginException
	{
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[]
		{ MODULE_NAME, "logout" });
		return super.logout();
	}
}
