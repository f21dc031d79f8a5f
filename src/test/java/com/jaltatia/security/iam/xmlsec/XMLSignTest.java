/*
 * Checks XMLSign two ways: through main, which reads its inputs from the folder named by a system
 * property, and through signElement on elements of a parsed document. Each signature is then
 * checked with XMLSignVerify against trust.jks. The first test builds that folder in a JUnit
 * temporary directory from the idp key in keys.jks and a nested ArtifactResponse.
 */
package com.jaltatia.security.iam.xmlsec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * XMLSign's main on a folder named by JALTATIA.IAM.XMLSIGN.DIR: it signs the Assertion of
 * ArtifactResponse_Oracle.xml with MyJKS.jks (alias Ora-HTTP) and prints the document.
 */
class XMLSignTest
{
	static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

	@Test
	void mainSignsTheAssertion(@TempDir Path dir) throws Exception
	{
		// MyJKS.jks: the test IdP key under the alias and passwords main uses
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("src/test/resources/saml/keys.jks"))
		{
			// keys.jks opens with changeit, and that password also guards the idp key read from it
			// below.
			keys.load(in, "changeit".toCharArray());
		}
		KeyStore my = KeyStore.getInstance("JKS");
		// Loading from null creates an empty keystore to which the idp entry is copied.
		my.load(null, null);
		// Copies the idp key and certificate under the alias Ora-HTTP, re-protected with password,
		// the key password main uses.
		my.setKeyEntry("Ora-HTTP", keys.getKey("idp", "changeit".toCharArray()), "password".toCharArray(),
				new Certificate[] { keys.getCertificate("idp") });
		try (FileOutputStream out = new FileOutputStream(dir.resolve("MyJKS.jks").toFile()))
		{
			my.store(out, "password".toCharArray());
		}
		// Three nested elements each carry an ID (ArtifactResponse, Response, Assertion), so the
		// test can show that only the innermost Assertion is signed.
		Files.write(dir.resolve("ArtifactResponse_Oracle.xml"), ("<samlp:ArtifactResponse xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
				+ " xmlns:saml=\"" + SAML + "\" ID=\"_ar1\" Version=\"2.0\" IssueInstant=\"2024-01-01T00:00:00Z\"><saml:Issuer>idp</saml:Issuer>"
				+ "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
				+ "<samlp:Response ID=\"_r1\" Version=\"2.0\" IssueInstant=\"2024-01-01T00:00:00Z\"><saml:Issuer>idp</saml:Issuer>"
				+ "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
				+ "<saml:Assertion ID=\"_a1\" Version=\"2.0\" IssueInstant=\"2024-01-01T00:00:00Z\"><saml:Issuer>idp</saml:Issuer>\n"
				+ "<saml:Subject><saml:NameID>alice</saml:NameID></saml:Subject></saml:Assertion></samlp:Response></samlp:ArtifactResponse>")
				.getBytes(StandardCharsets.UTF_8));

		System.setProperty("JALTATIA.IAM.XMLSIGN.DIR", dir.toString() + "/");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main's output is captured and System.out is restored in finally even if main throws.
		System.setOut(new PrintStream(printed));
		try
		{
			XMLSign.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}

		String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		out = out.substring(out.indexOf("<samlp:ArtifactResponse")); // log lines come first
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the getElementsByTagNameNS lookups below would find no
		// elements.
		f.setNamespaceAware(true);
		Element assertion = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagNameNS(SAML, "Assertion").item(0);
		// the signature sits in the Assertion (after its Issuer), not in the ArtifactResponse or Response
		assertSame(assertion, assertion.getOwnerDocument().getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0).getParentNode());
		// The Assertion found in the printed document must carry a signature that verifies against
		// trust.jks.
		assertTrue(new XMLSignVerify("src/test/resources/saml/trust.jks", "changeit").verifyFirstSignature(assertion));
	}

	@Test
	void signsAnElementWithoutIdAndVerifiesTheSignatureBelowIt() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// The XML has no whitespace between elements, so getFirstChild and getLastChild are a and
		// b themselves.
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream("<r><a ID=\"_a1\"/><b/></r>".getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// Signs with keys.jks directly, using its idp alias and changeit for both store and key.
		XMLSign signer = new XMLSign("src/test/resources/saml/keys.jks", "changeit", "idp", "changeit");
		// a already has the ID _a1, which its signature can refer to.
		assertTrue(signer.signElement((Element) root.getFirstChild()));
		Element b = (Element) root.getLastChild();
		assertTrue(signer.signElement(b)); // b has no ID: it gets one
		// b's own signature, not a's, which comes first in the document
		assertTrue(new XMLSignVerify("src/test/resources/saml/trust.jks", "changeit").verifyFirstSignature(b));
	}
}
