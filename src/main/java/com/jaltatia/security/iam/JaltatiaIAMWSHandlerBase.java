package com.jaltatia.security.iam;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.LogEventCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.ProtocolException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Base implementation of a Web Services handler. Handlers look at each 
 * incoming and outgoing message and perform some operation. For each message
 * handled, there's a {@link javax.xml.ws.handler.soap.SOAPMessageContext}
 * which holds the handlers properties and values associated with the message. The 
 * WebServices DOCUMENT_IAM security feature is implemented with a handler implementation. 
 * 
 * This class implements the JAX-WS SOAPHandler, where SOAPMessageContext 
 * represents SOAP messages and values associated with it. The SOAPMessageContext 
 * inherits from the {@link javax.xml.ws.handler.MessageContext}. 
 */
public class JaltatiaIAMWSHandlerBase implements SOAPHandler {

    /**
     * Shared by every instance and subclass, and wrapped unmodifiable so callers of getHeaders
     * cannot change it. Listing the WS-Security Security header tells the JAX-WS runtime this
     * handler processes it, so a mustUnderstand Security header is not rejected as not understood.
     */
    protected static Set<QName> headers;
    static {
        HashSet<QName> set = new HashSet<QName>();
        set.add(new QName(
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
            "Security"));
        headers = Collections.unmodifiableSet(set);
    }
    private static Logger logger = LogEventCode.getLogger();
    final private static String CLASS_NAME = "JaltatiaIAMWSHandlerBase";
        
    public JaltatiaIAMWSHandlerBase() {
        return;
    }
  
    /**
     * Returns Header elements for the SOAP message. If your Handler implementation 
     * performs some processing of your header elements, you should override this method. 
     * 
     * @return
     *      unmodifiable set of QNames of headers processed by this handler.
     */    
    public Set<QName> getHeaders() {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object [] {CLASS_NAME, "getHeaders"});
        return headers;
    }

    /**
     * Called at the conclusion of a message round-trip. 
     * 
     * @param messageContext
     *            the message context.
     */
    public void close(MessageContext messageContext) {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object [] {CLASS_NAME, "close"});

    }

    /**
     * Called for fault message processing.
     * 
     * @param messageContext
     *            the message context.
     * @return true or false to indicate the handler should continue processing.
     */
    public boolean handleFault(MessageContext messageContext) {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object [] {CLASS_NAME, "handleFault"});
        // Same default as messages: true lets the remaining handlers in the chain process the fault.
        return true;
    }

    /**
     * Dispatches the message to {@link #handleOutbound(SOAPMessageContext)} or
     * {@link #handleInbound(SOAPMessageContext)} depending on the message direction.
     * A message without a direction property is treated as inbound.
     * 
     * @param msgContext
     *      the messageContext
     * @return true or false to indicate the handler should continue processing.
     */
    public boolean handleMessage(MessageContext msgContext) {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object [] {CLASS_NAME, "handleMessage"});
        // Checked before the casts below, so a context of the wrong kind gives a ProtocolException
        // naming its class rather than a ClassCastException.
        if (!(msgContext instanceof SOAPMessageContext)) {
            throw new ProtocolException("Expecting a javax.xml.ws.handler.soap.SOAPMessageContext, but got " + msgContext.getClass().getName());
        }

        Boolean outbound = (Boolean) msgContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        // A missing direction property counts as inbound, so inbound processing still runs instead
        // of being skipped.
        if (outbound == null) {
            outbound = false;
        }
        return outbound ? handleOutbound((SOAPMessageContext) msgContext) : handleInbound((SOAPMessageContext) msgContext);
    }

    /**
     * Derived implementations can override this method to implement an outbound message capture point.
     *  
     * @param msgContext
     *            the messageContext
     * @return true or false to indicate the handler should continue processing.
     */
    public boolean handleOutbound(SOAPMessageContext msgContext) {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object [] {CLASS_NAME, "handleOutbound"});
        // The default passes the message on; a subclass returning false stops further handler
        // processing.
        return true;
    }

    /**
     * Derived implementations can override this method to implement an inbound message capture point.
     *  
     * @param msgContext
     *            the messageContext
     * @return true or false to indicate the handler should continue processing.
     */
    public boolean handleInbound(SOAPMessageContext msgContext) {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object [] {CLASS_NAME, "handleInbound"});
        // Same default as outbound: true keeps the chain going.
        return true;
    }
}
