/*
 * Publishes an echo web service with the JAX-WS reference implementation on a loopback HTTP server
 * and puts two RecordingHandler instances in its handler chain. It then posts raw SOAP 1.1
 * requests to check which of handleInbound, handleOutbound and handleFault the base sends each
 * message to. The handlers and their call lists are static and shared across tests, so each test
 * starts from cleared lists. A second test calls handleMessage directly with contexts the chain
 * never builds.
 */
package com.jaltatia.security.iam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.handler.SOAPMessageContextImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Endpoint;
import javax.xml.ws.ProtocolException;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The handler base in the chain of an endpoint the JAX-WS RI publishes on 127.0.0.1. */
class JaltatiaIAMWSHandlerBaseTest
{
    /**
     * The text "fail" makes the operation throw, which the runtime turns into a SOAP fault and an
     * HTTP 500 reply.
     */
    @WebService(targetNamespace = "urn:test", serviceName = "EchoService")
    public static class Echo
    {
        public String echo(String text)
        {
            if ("fail".equals(text))
            {
                throw new IllegalStateException("echo failed");
            }
            return "echo " + text;
        }
    }

    /** A component's handler: records which capture points the base dispatched to. */
    static class RecordingHandler extends JaltatiaIAMWSHandlerBase
    {
        /**
         * Recorded in call order: "inbound", then "security" when the request carries a
         * wsse:Security header, then "outbound" or "fault".
         */
        final List<String> calls = new ArrayList<String>();

        /** Reads the request as a real component does: looks for the Security header. */
        public boolean handleInbound(SOAPMessageContext msgContext)
        {
            calls.add("inbound");
            try
            {
                SOAPMessage message = msgContext.getMessage(); // null in a context made without a message
                SOAPHeader header = message == null ? null : message.getSOAPHeader();
                // getChildElements(SECURITY) matches on namespace and local name, so the header's
                // prefix does not matter.
                if (header != null && header.getChildElements(SECURITY).hasNext())
                {
                    calls.add("security");
                }
            }
            catch (SOAPException e)
            {
                throw new IllegalStateException(e);
            }
            // Records the call before deferring to the base, whose return value the chain sees.
            return super.handleInbound(msgContext);
        }

        public boolean handleOutbound(SOAPMessageContext msgContext)
        {
            calls.add("outbound");
            return super.handleOutbound(msgContext);
        }

        public boolean handleFault(MessageContext messageContext)
        {
            calls.add("fault");
            return super.handleFault(messageContext);
        }
    }

    private static final QName SECURITY = new QName(
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");

    /**
     * The arg0 value is inserted by String.format without escaping, so test text must hold no
     * markup. The Security header has mustUnderstand="1", so the expected 200 reply shows that the
     * chain accepts it.
     */
    private static final String ENVELOPE =
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"urn:test\">"
        + "<soap:Header><wsse:Security soap:mustUnderstand=\"1\" xmlns:wsse="
        + "\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"/></soap:Header>"
        + "<soap:Body><t:echo><arg0>%s</arg0></t:echo></soap:Body></soap:Envelope>";

    private static HttpServer server;
    private static Endpoint endpoint;
    private static String address;
    // Outbound messages pass the chain in its order, so a fault reaches first before last.
    private static final RecordingHandler first = new RecordingHandler();
    private static final RecordingHandler last = new RecordingHandler();

    @BeforeAll
    static void publish() throws Exception
    {
        // Port 0 lets the system pick a free loopback port; the real port is read once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint = Endpoint.create(new Echo());
        // Both handlers sit in one chain, so each message passes both and their call lists must
        // match.
        endpoint.getBinding().setHandlerChain(Arrays.<Handler>asList(first, last));
        endpoint.publish(server.createContext("/echo"));
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterAll
    static void unpublish()
    {
        endpoint.stop();
        // Stops the endpoint before the server, with no delay for open exchanges.
        server.stop(0);
    }

    @BeforeEach
    void reset()
    {
        first.calls.clear();
        last.calls.clear();
    }

    @Test
    void mustUnderstandSecurityHeaderIsAnsweredAndAFaultPassesTheChain() throws Exception
    {
        String[] reply = post("hello");
        assertEquals("200", reply[0], reply[1]);
        assertTrue(reply[1].contains("echo hello"), reply[1]);
        assertEquals(Arrays.asList("inbound", "security", "outbound"), first.calls);
        assertEquals(Arrays.asList("inbound", "security", "outbound"), last.calls);

        // Clears the lists between the two posts, since both posts go through the same handlers.
        reset();
        reply = post("fail");
        assertEquals("500", reply[0]);
        assertTrue(reply[1].contains("echo failed"), reply[1]);
        // A thrown operation puts "fault" where "outbound" was in both handlers; inbound handling
        // had already run in full.
        assertEquals(Arrays.asList("inbound", "security", "fault"), first.calls);
        assertEquals(Arrays.asList("inbound", "security", "fault"), last.calls);
    }

    @Test
    void contextsTheChainDoesNotSet()
    {
        // A context over an empty Packet carries no message and, as the expected calls show, is
        // handled as inbound.
        SOAPMessageContext noDirection = new SOAPMessageContextImpl(
            (WSBinding) endpoint.getBinding(), new Packet(), Collections.<String>emptySet());
        assertTrue(first.handleMessage(noDirection));
        assertEquals(Arrays.asList("inbound"), first.calls);

        // A context that is not a SOAPMessageContext is rejected with a ProtocolException whose
        // message ends with the context's class name.
        ProtocolException e = assertThrows(ProtocolException.class, () -> first.handleMessage(new PlainContext()));
        assertTrue(e.getMessage().endsWith(PlainContext.class.getName()), e.getMessage());
    }

    /**
     * The smallest MessageContext: HashMap supplies the properties and every scope reads as
     * HANDLER.
     */
    private static class PlainContext extends HashMap<String, Object> implements MessageContext
    {
        public void setScope(String name, Scope scope)
        {
        }

        public Scope getScope(String name)
        {
            return Scope.HANDLER;
        }
    }

    /**
     * Returns the HTTP status and the decoded body, so that failed assertions can print the body.
     */
    private static String[] post(String text) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = con.getOutputStream())
        {
            out.write(String.format(ENVELOPE, text).getBytes(StandardCharsets.UTF_8));
        }
        int code = con.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws from getInputStream for codes of 400 and above, so those bodies
        // are read from the error stream.
        try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream())
        {
            byte[] buf = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0;)
            {
                body.write(buf, 0, n);
            }
        }
        return new String[] { String.valueOf(code), body.toString("UTF-8") };
    }
}
