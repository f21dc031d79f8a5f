/*
 * Drives SAMLLoginModule through JAAS with UPMLoginTest's login and profile helpers, covering the
 * redirect carrying an AuthnRequest, the POST binding and artifact resolution over TLS.
 * trustSettings writes a properties file naming the key and trust stores for two services and
 * points jaltatia.tm.config at it before any test runs. Tests build IdP Responses as strings with
 * response(), sign them with signed(), base64 them into a SAMLResponse parameter in postLogin, and
 * check the principal or the message code in the LoginException. The last two tests use Assertion
 * and SOAPEnvelope directly.
 */
package com.jaltatia.security.iam.jaas;

import static org.junit.jupiter.api.Assertions.*;

import com.jaltatia.security.iam.saml.Assertion;
import com.jaltatia.security.iam.saml.SAMLConstants;
import com.jaltatia.security.iam.saml.SAMLRedirectException;
import com.jaltatia.security.iam.saml.SchemaResolver;
import com.jaltatia.security.iam.stubs.idp.ArtifactResolutionService;
import com.jaltatia.security.iam.util.DOMUtil;
import com.jaltatia.security.iam.ws.SOAPConstants;
import com.jaltatia.security.iam.ws.SOAPEnvelope;
import com.jaltatia.security.iam.xmlsec.XMLSign;
import com.jaltatia.security.iam.xmlsec.XMLSignVerify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SAMLLoginModule through JAAS (JAASConfiguration: SAML, then UPM) with HTTPCallbackHandler: redirect to the IdP, POST and artifact
 * bindings. The IdP key (alias idp, also the TLS key of the artifact resolution stand-in) and the SP
 * signing key (alias sp) are in saml/keys.jks; saml/trust.jks trusts both.
 */
class SAMLLoginModuleTest
{
	/**
	 * Absolute paths, so what is written into tm.properties does not depend on the reader's
	 * working directory.
	 */
	static final String KEYS = Paths.get("src/test/resources/saml/keys.jks").toAbsolutePath().toString();
	static final String TRUST = Paths.get("src/test/resources/saml/trust.jks").toAbsolutePath().toString();
	/**
	 * SAML assertion namespace, used both in the generated XML and for namespace-aware lookups.
	 */
	static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

	@BeforeAll
	static void trustSettings(@TempDir Path dir) throws Exception
	{
		StringBuilder tm = new StringBuilder();
		// Both services get the same entries: the key store with alias sp for signing, and the
		// trust store that trusts both keys.
		for (String service : new String[] { "iam_saml_signing", "iam_saml_https" })
		{
			tm.append(service + ".keyStorePath=" + KEYS + "\n" + service + ".keyStoreType=JKS\n")
				.append(service + ".keyStorePassword=changeit\n" + service + ".keyAlias=sp\n" + service + ".keyPassword=changeit\n")
				.append(service + ".trustStorePath=" + TRUST + "\n" + service + ".trustStoreType=JKS\n" + service + ".trustStorePassword=changeit\n");
		}
		Path file = dir.resolve("tm.properties");
		Files.write(file, tm.toString().getBytes(StandardCharsets.ISO_8859_1));
		// Set before any login, so configuration read later finds the trust settings.
		System.setProperty("jaltatia.tm.config", file.toString());
		// Writes the profile file; each login then replaces the configuration's properties with
		// its own options.
		UPMLoginTest.profile(dir, options());
	}

	/**
	 * Signature checking is on with the IdP under alias idp, and IDENTITY_MAPPING false makes the
	 * NameID the principal; more pairs are put afterwards, so they add or replace keys.
	 */
	static Properties options(String... more)
	{
		Properties options = new Properties();
		options.put("AUTHENTICATION_MECHANISM", "SAML");
		options.put("SAML_IDP_LOGIN_URL", "https://idp.example/sso");
		options.put("SAML_PROVIDER_ID", "PS");
		options.put("SAML_SP_NAME", "https://sp.example/");
		options.put("SAML_VERIFY_SIGNATURE", "true");
		options.put("SAML_IDP_ALIAS", "idp");
		options.put("IDENTITY_MAPPING", "false");
		for (int i = 0; i < more.length; i += 2)
			options.put(more[i], more[i + 1]);
		return options;
	}

	static String login(MockHttpServletRequest request, Properties options) throws Exception
	{
		return UPMLoginTest.principal(UPMLoginTest.login(options, request));
	}

	/** A Response as the IdP builds it, for the SP https://sp.example (the trailing slash is ignored). */
	static String response(String status, String audience, String notOnOrAfter)
	{
		return "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"" + SAML + "\""
				+ " ID=\"_r" + System.nanoTime() + "\" Version=\"2.0\" IssueInstant=\"2024-01-01T00:00:00Z\">"
				+ "<saml:Issuer>https://idp.example/</saml:Issuer><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:"
				+ status + "\"/></samlp:Status><saml:Assertion ID=\"_a" + System.nanoTime() + "\" Version=\"2.0\" IssueInstant=\"2024-01-01T00:00:00Z\">"
				+ "<saml:Issuer>https://idp.example/</saml:Issuer><saml:Subject><saml:NameID>alice</saml:NameID></saml:Subject>"
				+ "<saml:Conditions NotBefore=\"2020-01-01T00:00:00Z\" NotOnOrAfter=\"" + notOnOrAfter + "\"><saml:AudienceRestriction>"
				+ "<saml:Audience>" + audience + "</saml:Audience></saml:AudienceRestriction></saml:Conditions></saml:Assertion></samlp:Response>";
	}

	static Document parse(byte[] xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS and getLocalName to find and
		// name the elements.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** Signs the Response with XMLSign and the key of the alias, the signature after its Issuer. */
	static String signed(String xml, String alias) throws Exception
	{
		Document doc = parse(xml.getBytes(StandardCharsets.UTF_8));
		Element response = doc.getDocumentElement();
		// The signature goes before the node after the Response's Issuer; the cast holds because
		// response() writes no whitespace, so that node is the Status element.
		assertTrue(new XMLSign(KEYS, "changeit", alias, "changeit").signElement(response,
				(Element) response.getElementsByTagNameNS(SAML, "Issuer").item(0).getNextSibling()));
		StringWriter out = new StringWriter();
		// The signed document is serialized back to a string for posting.
		DOMUtil.printDOM(doc, out);
		return out.toString();
	}

	static String postLogin(String xml) throws Exception
	{
		return postLogin(xml, options());
	}

	static String postLogin(String xml, Properties options) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/acs");
		// The Response goes as base64 of its UTF-8 bytes in the SAMLResponse parameter of a POST
		// to /acs.
		request.addParameter("SAMLResponse", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
		return login(request, options);
	}

	@Test
	void redirectCarriesSignedAuthnRequest() throws Exception
	{
		// Asks for a signed, compressed, URL-encoded request sent by a GET form, with the Response
		// to come by the POST binding.
		SAMLRedirectException redirect = assertThrows(SAMLRedirectException.class, () -> login(new MockHttpServletRequest("GET", "/app"),
				options("SAML_NEED_SIGNATURE", "true", "SAML_COMPRESS_AUTHN_REQ", "true", "SAML_URL_ENCODE_AUTHN_REQ", "true",
						"SAML_AUTHN_REQ_GET_OR_POST", "GET", "SAML_BINDING", "POST")));
		// the page as HTTPAuthInterceptor fills it
		String html = SAMLConstants.IDP_REDIRECT_HTML.replace(SAMLConstants.AUTHN_REQ_STRING, redirect.getEncoded())
				.replace(SAMLConstants.RELAY_STATE_STRING, "_relay1").replace(SAMLConstants.IDP_URL_STRING, redirect.getIdPurl())
				.replace(SAMLConstants.PROVIDER_ID_STRING, redirect.getProviderId()).replace(SAMLConstants.FORM_METHOD_STRING, redirect.getFormMethod());
		// The form method and IdP URL come from the exception's values.
		assertTrue(html.contains("<form method=\"GET\" action=\"https://idp.example/sso\">"), html);
		assertTrue(html.contains("name=\"RelayState\" value=\"_relay1\""), html);

		ByteArrayOutputStream inflated = new ByteArrayOutputStream();
		// Reverses the encoding: URL-decode, base64-decode, then raw DEFLATE inflation;
		// Inflater(true) expects no zlib header.
		try (InflaterOutputStream out = new InflaterOutputStream(inflated, new Inflater(true)))
		{
			out.write(Base64.getDecoder().decode(URLDecoder.decode(redirect.getEncoded(), "UTF-8")));
		}
		Element authnRequest = parse(inflated.toByteArray()).getDocumentElement();
		assertEquals("AuthnRequest", authnRequest.getLocalName());
		// ProtocolBinding reflects the SAML_BINDING option.
		assertEquals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST", authnRequest.getAttribute("ProtocolBinding"));
		assertEquals("https://sp.example/", authnRequest.getElementsByTagNameNS(SAML, "Issuer").item(0).getTextContent());
		// The AuthnRequest's signature must verify against the trust store.
		assertTrue(new XMLSignVerify(TRUST, "changeit").verifyFirstSignature(authnRequest));
		SchemaFactory schemas = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// SchemaResolver supplies the schemas the protocol schema imports.
		schemas.setResourceResolver(new SchemaResolver());
		schemas.newSchema(new StreamSource(getClass().getResourceAsStream("/sstc-saml-schema-protocol-2.0.xsd")))
				.newValidator().validate(new DOMSource(authnRequest)); // as the IdP checks it
	}

	@Test
	void postBindingGivesTheNameID() throws Exception
	{
		// A correctly signed, current Response for the right audience yields its NameID.
		assertEquals("alice", postLogin(signed(response("Success", "https://sp.example", "2099-01-01T00:00:00Z"), "idp")));
	}

	@Test
	void postBindingRejects() throws Exception
	{
		String good = signed(response("Success", "https://sp.example", "2099-01-01T00:00:00Z"), "idp");
		// Changing the NameID after signing breaks the signature: IAMXS0010E.
		assertTrue(assertThrows(LoginException.class, () -> postLogin(good.replace(">alice<", ">mallory<")))
				.getMessage().contains("IAMXS0010E"), "tampered");
		// Signed with the sp key, which the trust store accepts, but not the key of the configured
		// IdP alias, so the message names that alias.
		String bySp = signed(response("Success", "https://sp.example", "2099-01-01T00:00:00Z"), "sp");
		assertTrue(assertThrows(LoginException.class, () -> postLogin(bySp)).getMessage().contains("alias (idp)"), "trusted, not the IdP");
		// Audience is another SP: IAMSA0010E.
		String other = signed(response("Success", "https://other.example", "2099-01-01T00:00:00Z"), "idp");
		assertTrue(assertThrows(LoginException.class, () -> postLogin(other)).getMessage().contains("IAMSA0010E"), "audience");
		// NotOnOrAfter in the past: IAMSA0015E.
		String expired = signed(response("Success", "https://sp.example", "2021-01-01T00:00:00Z"), "idp");
		assertTrue(assertThrows(LoginException.class, () -> postLogin(expired)).getMessage().contains("IAMSA0015E"), "expired");
		// A non-success status is a FailedLoginException with IAMSA0009I, like rejected
		// credentials.
		String denied = signed(response("Requester", "https://sp.example", "2099-01-01T00:00:00Z"), "idp");
		assertTrue(assertThrows(FailedLoginException.class, () -> postLogin(denied)).getMessage().contains("IAMSA0009I"), "status");
		// without SAML_VERIFY_SIGNATURE the signature is checked all the same
		Properties noOption = options();
		// With the option removed, an unsigned Response still fails signature checking.
		noOption.remove("SAML_VERIFY_SIGNATURE");
		String unsigned = response("Success", "https://sp.example", "2099-01-01T00:00:00Z");
		assertTrue(assertThrows(LoginException.class, () -> postLogin(unsigned, noOption)).getMessage().contains("IAMXS0010E"), "unsigned");
	}

	@Test
	void artifactBindingOverTLS() throws Exception
	{
		// A local artifact resolution service using the idp key from keys.jks; its address comes
		// from getURL and it is stopped in finally.
		ArtifactResolutionService idp = new ArtifactResolutionService("https://idp.example/", 0, KEYS, "changeit", "idp", true);
		try
		{
			Properties options = options("SAML_NEED_SSL", "true", "SAML_ARTIFACT_RESOLUTION_URL", idp.getURL());
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/acs");
			// issue keeps the Response and returns the artifact that resolves to it.
			request.addParameter("SAMLart", idp.issue(response("Success", "https://sp.example", "2099-01-01T00:00:00Z")));
			assertEquals("alice", login(request, options));
			// each artifact resolves once
			LoginException e = assertThrows(LoginException.class, () -> login(request, options));
			assertTrue(e.getMessage().contains("did not receive Response element"), e.getMessage());
		}
		finally
		{
			idp.stop();
		}
	}

	@Test
	void assertionAndNameIDKeepTheirAttributes() throws Exception
	{
		// Adds qualifier attributes to NameID to check that parsing into Assertion and rebuilding
		// the element keeps them.
		String xml = response("Success", "https://sp.example", "2099-01-01T00:00:00Z").replace("<saml:NameID>",
				"<saml:NameID NameQualifier=\"https://idp.example/\" SPNameQualifier=\"https://sp.example/\" SPProvidedID=\"al\">");
		Element element = (Element) parse(xml.getBytes(StandardCharsets.UTF_8)).getElementsByTagNameNS(SAML, "Assertion").item(0);
		Assertion assertion = new Assertion(element);
		// The Assertion's ID, Version and IssueInstant must come through as written.
		assertEquals(element.getAttribute("ID") + " 2.0 2024-01-01T00:00:00Z",
				assertion.getID() + " " + assertion.getVersion() + " " + assertion.getIssueInstant());
		// The NameID is rebuilt into the same document and its three attributes read back.
		Element nameID = assertion.getSubject().getNameID().getElement(element.getOwnerDocument());
		assertEquals("https://idp.example/ https://sp.example/ al", nameID.getAttribute("NameQualifier") + " "
				+ nameID.getAttribute("SPNameQualifier") + " " + nameID.getAttribute("SPProvidedID"));
	}

	@Test
	void soapEnvelopesUseOneNamespace() throws Exception
	{
		// the ArtifactResolve as sent to the IdP: SOAP 1.1
		Element env = parse(SAMLLoginModule.createArtResReq("AAQAAA==", "https://sp.example/").getBytes(StandardCharsets.UTF_8)).getDocumentElement();
		assertEquals("http://schemas.xmlsoap.org/soap/envelope/", env.getNamespaceURI());
		// The first child, expected to be Body, must share the envelope's namespace.
		assertEquals(env.getNamespaceURI(), env.getFirstChild().getNamespaceURI(), "Body");
		SOAPEnvelope soap12 = new SOAPEnvelope();
		// A SOAP 1.2 envelope with a header entry, so the first child is Header and the last Body.
		soap12.setVersion(SOAPConstants.SOAP_VERSION.VERSION_1_2);
		soap12.getHeader().addElement(env.getOwnerDocument().createElementNS(SAML, "saml:Issuer"));
		env = soap12.getElement(env.getOwnerDocument());
		// Envelope, Header and Body must all use the SOAP 1.2 namespace.
		for (Node part : new Node[] { env, env.getFirstChild(), env.getLastChild() })
			assertEquals("http://www.w3.org/2003/05/soap-envelope", part.getNamespaceURI(), part.getLocalName());
	}
}
