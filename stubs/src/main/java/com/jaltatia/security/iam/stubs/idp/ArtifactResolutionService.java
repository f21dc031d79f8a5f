/*
 * Stand-in for a SAML 2.0 identity provider's artifact resolution service (a server that can't be
 * had here), on the JDK's HttpServer, or HttpsServer when it is given TLS. The IdP issues a Response
 * for an artifact: issue() signs the Response with the IdP key (enveloped signature, exclusive
 * c14n, RSA-SHA256, certificate in KeyInfo) and keeps it under a new type 0x0004 artifact. A SOAP
 * ArtifactResolve sent to the service is answered with an ArtifactResponse holding that Response,
 * once; for an artifact it did not issue (or already resolved) the ArtifactResponse is empty.
 *
 * Run: java ArtifactResolutionService <port> <keyStore.jks> <storePassword> <keyAlias> <tls:true|false> <Response.xml>...
 * prints the artifact for each Response file and serves until stopped.
 */
package com.jaltatia.security.iam.stubs.idp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Any caller that reaches the port and names an issued artifact gets its Response. The stub checks
 * neither the signature nor the Issuer of the ArtifactResolve, and its TLS setup asks for no
 * client certificate. Under the SAML 2.0 artifact binding, the identity provider instead
 * authenticates the requester before it hands the message out.
 */
public class ArtifactResolutionService
{
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SAMLP = "urn:oasis:names:tc:SAML:2.0:protocol";
    static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

    private final HttpServer server;
    private final String entityId;
    private final PrivateKey key;
    private final X509Certificate cert;
    private final Map<String, String> issued = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Starts the service on 127.0.0.1:port (0 for any free port) with the IdP key of the key store,
     * over TLS with that key when tls is true.
     */
    public ArtifactResolutionService(String entityId, int port, String keyStorePath, String storePassword,
            String keyAlias, boolean tls) throws Exception
    {
        this.entityId = entityId;
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStorePath))
        {
            ks.load(in, storePassword.toCharArray());
        }
        key = (PrivateKey) ks.getKey(keyAlias, storePassword.toCharArray());
        cert = (X509Certificate) ks.getCertificate(keyAlias);
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (tls)
        {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storePassword.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        else
        {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::resolve);
        server.start();
    }

    /** The URL of the service, e.g. https://127.0.0.1:18443/ */
    public String getURL()
    {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * Signs the Response (its ID is the reference) as the IdP and returns the artifact it is issued under.
     */
    public String issue(String responseXml) throws Exception
    {
        Document doc = parse(responseXml.getBytes(StandardCharsets.UTF_8));
        Element response = doc.getDocumentElement();
        response.setIdAttributeNS(null, "ID", true);
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        Reference ref = fac.newReference("#" + response.getAttribute("ID"), fac.newDigestMethod(DigestMethod.SHA256, null),
                Arrays.asList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        SignedInfo si = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                Collections.singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
        // The signature follows the Issuer, as the schema orders it.
        Node issuer = response.getElementsByTagNameNS(SAML, "Issuer").item(0);
        DOMSignContext ctx = issuer != null && issuer.getParentNode() == response
                ? new DOMSignContext(key, response, issuer.getNextSibling()) : new DOMSignContext(key, response);
        fac.newXMLSignature(si, ki).sign(ctx);

        byte[] artifact = new byte[44];
        artifact[1] = 4; // type code 0x0004, endpoint index 0
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(entityId.getBytes(StandardCharsets.UTF_8)), 0, artifact, 4, 20);
        byte[] handle = new byte[20];
        random.nextBytes(handle);
        System.arraycopy(handle, 0, artifact, 24, 20);
        String art = Base64.getEncoder().encodeToString(artifact);
        issued.put(art, serialize(response));
        return art;
    }

    private void resolve(HttpExchange exchange)
    {
        try
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody())
            {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;)
                    body.write(buf, 0, n);
            }
            Element resolve = (Element) parse(body.toByteArray()).getElementsByTagNameNS(SAMLP, "ArtifactResolve").item(0);
            if (resolve == null)
            {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            Node artifact = resolve.getElementsByTagNameNS(SAMLP, "Artifact").item(0);
            String response = artifact == null ? null : issued.remove(artifact.getTextContent().trim());

            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element env = doc.createElementNS(SOAP, "soap:Envelope");
            doc.appendChild(env);
            Element soapBody = (Element) env.appendChild(doc.createElementNS(SOAP, "soap:Body"));
            Element artResp = (Element) soapBody.appendChild(doc.createElementNS(SAMLP, "samlp:ArtifactResponse"));
            artResp.setAttribute("ID", "_" + new java.math.BigInteger(160, random).toString(16));
            artResp.setAttribute("InResponseTo", resolve.getAttribute("ID"));
            artResp.setAttribute("Version", "2.0");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            artResp.setAttribute("IssueInstant", utc.format(new Date()));
            artResp.appendChild(doc.createElementNS(SAML, "saml:Issuer")).setTextContent(entityId);
            Element status = (Element) artResp.appendChild(doc.createElementNS(SAMLP, "samlp:Status"));
            ((Element) status.appendChild(doc.createElementNS(SAMLP, "samlp:StatusCode")))
                    .setAttribute("Value", "urn:oasis:names:tc:SAML:2.0:status:Success");
            if (response != null)
            {
                artResp.appendChild(doc.importNode(parse(response.getBytes(StandardCharsets.UTF_8)).getDocumentElement(), true));
            }
            byte[] out = serialize(env).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(out);
            }
        }
        catch (Exception e)
        {
            try
            {
                exchange.sendResponseHeaders(500, -1);
            }
            catch (Exception ignored)
            {
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private static Document parse(byte[] xml) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String serialize(Node node)
    {
        DOMImplementationLS ls = (DOMImplementationLS) node.getOwnerDocument().getImplementation();
        LSSerializer serializer = ls.createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(node);
    }

    public static void main(String[] args) throws Exception
    {
        ArtifactResolutionService service = new ArtifactResolutionService("https://idp.example/", Integer.parseInt(args[0]),
                args[1], args[2], args[3], Boolean.parseBoolean(args[4]));
        System.out.println("artifact resolution service at " + service.getURL());
        for (int i = 5; i < args.length; i++)
        {
            System.out.println(args[i] + " SAMLart=" + service.issue(new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8)));
        }
    }
}
