package com.jaltatia.security.iam.util;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * Utility interface which enables the obtaining of the Subject and Principal
 * associated with the current context.
 */
public interface ISubjectUtil {

    /**
     * Get the Current context Subject.
     *
     * @return JAAS Subject currently being serviced
     */
    public Subject getContextSubject();

    /**
     * Returns the container's IdentityService thread context.
     * The thread context can be the proxy object or the container's implementation class.
     *
     * @return container identity of the current thread
     */
    public Principal getContextPrincipal();

    /**
     * Returns the web service endpoint identity calling the implemented interface using the
     * equivalent web service context interface method.
     * The thread context can be the proxy object or the container's implementation class.
     *
     * @param servContext the web service endpoint servlet context
     * @return container identity of the current thread
     */
    public Principal getWSContextSubject(ServletEndpointContext servContext);
}
