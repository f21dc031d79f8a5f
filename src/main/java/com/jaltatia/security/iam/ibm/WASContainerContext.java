/*
 * Keeps a string-keyed map of objects set by callers and, in setPrincipal, uses two of them to put
 * WebSphere credential properties into the login module's shared state. The entry
 * "loginModuleSharedState" has to be set before setPrincipal or abort is called. setPrincipal
 * reads "mappedUsername" to build the uniqueId, securityName and cacheKey values, and abort
 * removes the properties object that setPrincipal stored. commit and logout only log and return
 * true.
 */
package com.jaltatia.security.iam.ibm;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.IContainerContext;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.security.Principal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;

public class WASContainerContext  implements IContainerContext {

	private HashMap <String, Object> objectMap = new HashMap <String, Object> ();
	static  Logger logger = LogEventCode.getLogger();
	private static final String MODULE_NAME = "BaseLoginModule";
	private IAMConstants.USE_TYPE useType;

	
	public WASContainerContext()
	{
	  useType = null;
			
	}
	
	@Override
	public void setPrincipal(Subject subject, Principal userPrincipal) {
		
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{MODULE_NAME,"setPrincipal"});
		
	
		logger.logEvent(LogEventCode.WS_POPULATE_WSS_SUBJ,new Object[]{});
		

		// Nothing is written when the shared state is absent or already holds a properties object,
		// so an existing entry is never replaced.
		Map loginModuleSharedState = (Map)this.get("loginModuleSharedState");
		
		if(loginModuleSharedState != null && !loginModuleSharedState.containsKey("com.ibm.wsspi.security.cred.propertiesObject") ){
		
			String mappedUsername =(String)this.get("mappedUsername");	
					
			Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
			
			hashtable.put("com.ibm.wsspi.security.cred.uniqueId", mappedUsername);

			hashtable.put("com.ibm.wsspi.security.cred.securityName", mappedUsername);
			// The cache key is the mapped username followed by a fixed digit suffix, while
			// uniqueId and securityName hold the bare username.
			hashtable.put("com.ibm.wsspi.security.cred.cacheKey", mappedUsername+"5647658679");
			
			loginModuleSharedState.put("com.ibm.wsspi.security.cred.propertiesObject", hashtable);
            
		
		}

	}
	
	@Override
	public Object get(String key)
	{
		return objectMap.get(key);
	}
	
	@Override
	public void set(String key, Object value)
	{
		objectMap.put(key, value);
	}
	
	@Override
	public boolean abort() {
		
		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{MODULE_NAME,"abort"});
		
		Map loginModuleSharedState = (Map)this.get("loginModuleSharedState");
		
		loginModuleSharedState.remove("com.ibm.wsspi.security.cred.propertiesObject");
		
		return true;
	}

	@Override
	public boolean commit() {

		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{MODULE_NAME,"commit"});
	
		logger.logEvent(LogEventCode.LM_COMMIT_RETD_TRUE,new Object[]{MODULE_NAME});
		
		return true;
		
		
	}

	@Override
	public boolean logout() {
	
 		logger.logEvent(LogEventCode.MS_METHOD_CALLED,new Object[]{MODULE_NAME,"logout"});
		return true;
		
	}

    @Override
    public void setUsage(IAMConstants.USE_TYPE pUseType)
	{
		this.useType = pUseType;
	}

}
