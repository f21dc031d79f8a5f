package com.jaltatia.security.iam.ibm;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.util.ISubjectUtil;
import com.jaltatia.security.iam.util.LogEventCode;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;

public class WASSubjectUtil implements ISubjectUtil{

	private static Logger logger = LogEventCode.getLogger();

	/**
	 * Returns the first JaltatiaPrincipal in the caller subject, or wraps the WebSphere caller
	 * principal when the subject has none. Returns null when there is no caller subject or the
	 * lookup throws.
	 */
	public Principal getContextPrincipal() {
		Subject subject = null;
		JaltatiaPrincipal principal = null;

		
		try {
			subject = WSSubject.getCallerSubject();
		} catch (WSSecurityException e) {
			// will return principal as null
			logger.logEvent(LogEventCode.MS_SUBJ_CTXT_FAILED, new Object[] { e.getMessage() });
			subject = null;
		}
         
		if (subject == null){
			principal = null;
		} else {
			// search for jaltatia principal in the subject
			Set<JaltatiaPrincipal> principalSet = subject.getPrincipals(JaltatiaPrincipal.class);
			// With several JaltatiaPrincipals, whichever the set's iterator yields first is returned;
			// the order is not fixed here.
			if(!principalSet.isEmpty()){
				return principalSet.iterator().next();
			} else {
			    // no jaltatia principal in the subject, wrap the caller principal
			    principal = new JaltatiaPrincipal(WSSubject.getCallerPrincipal());
			}
		}
		
		return principal;
	}

	/**
	 * Returns null when the lookup throws; otherwise returns whatever WebSphere gives, which may
	 * itself be null.
	 */
	public Subject getContextSubject() {
		Subject subject = null;
		
		try {
			subject = WSSubject.getCallerSubject();
		} catch (WSSecurityException e) {
			// will return subject as null
			logger.logEvent(LogEventCode.MS_SUBJ_CTXT_FAILED, new Object[] { e.getMessage() });
			subject = null;
		}
		
		return subject;
		
	}

	/**
	 * Reads the WS-Security subject from the JAX-RPC message context. Returns null for a null
	 * context, a missing subject, or a subject without an JaltatiaPrincipal; unlike
	 * getContextPrincipal it never wraps the caller principal.
	 */
	public Principal getWSContextSubject(ServletEndpointContext jaxrpcContext) {
	    JaltatiaPrincipal principal = null;
		if (null==jaxrpcContext){
			logger.logEvent(LogEventCode.MS_NULL_JAXRPC_CNTX, new Object[]{});
			return principal;
		}
    	MessageContext mc = jaxrpcContext.getMessageContext();
    	Subject subject = (Subject) mc.getProperty("com.ibm.wsspi.wssecurity.token.WSSSubject");
    	if (null!=subject){
    		// we return only the first jaltatia principal from the subject.
    		Object[] principals = subject.getPrincipals(JaltatiaPrincipal.class).toArray();
    		JaltatiaPrincipal jaltatiaPrincipal = null;
            if(principals !=null && principals.length > 0) { 
                    jaltatiaPrincipal = (JaltatiaPrincipal) principals[0];
        			// Log only if we have found something
                    logger.logEvent(LogEventCode.DI_NAME_VALUE, new Object[] { "Principal Name", 
                    	                                       jaltatiaPrincipal.getName() });
                    return jaltatiaPrincipal;
     		} else {
    			logger.logEvent(LogEventCode.MS_NO_PRIN_IN_SUBJ, new Object[]{});
    		}
    	} else {
    		logger.logEvent(LogEventCode.MS_NULL_SUBJ, new Object[]{});
    	}		
    	return principal;
	}
}
