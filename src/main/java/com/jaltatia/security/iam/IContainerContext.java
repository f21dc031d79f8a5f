/*
 * Declares container-specific operations, created reflectively by ContainerContextFactory: binding
 * a principal to a Subject, keyed get and set, and boolean-reporting commit, abort and logout
 * steps.
 */
package com.jaltatia.security.iam;

import com.jaltatia.security.iam.util.IAMConstants;

import java.security.Principal;

import javax.security.auth.Subject;

public interface IContainerContext {
    
    public void setPrincipal(Subject subj, Principal principal);
    
    public Object get(String key);

    public void set(String key, Object value);
    
    public boolean commit();
    
    public boolean abort();    
    
    public boolean logout();
    
    public void setUsage(IAMConstants.USE_TYPE useType);
}
