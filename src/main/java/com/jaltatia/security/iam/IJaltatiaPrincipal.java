package com.jaltatia.security.iam;

import java.io.Serializable;
import java.util.Date;

import javax.security.auth.Subject;

/**
 * getUsername can differ from the raw name, because it strips directory fields from long-form
 * names.
 */
public interface IJaltatiaPrincipal extends Serializable {

    String getAuthPrincipal();
    
    Date getAuthTime();
    
    String getAuthMech();
    
    String getAuthServerInfo();
    
    Subject getSubject();
    
    /**
     * Returns null when the time of the earlier login is not available.
     */
    Date getPreviousAuthTime();

    /**
     * The currently authenticated users Name, after stripping off fields like
     * OU=, DN=, CN= for SSO users. Example: If the principal has a 
     * name of john then getUsername will also return john. However if the 
     * username is passed in as CN=john,OU=abc then getUsername should
     * return john.
     */
    String getUsername();
}
