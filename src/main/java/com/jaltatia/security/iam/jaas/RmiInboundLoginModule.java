/*
 * JAAS login module for inbound RMI calls. It marks the login with the RMI usage type and hands
 * every lifecycle phase to BaseLoginModule, logging each method entry first. initialize sets
 * currentUse before calling super.initialize and passes that usage to containerContext afterwards.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * Inbound RMI login module.
 */
public class RmiInboundLoginModule extends BaseLoginModule 
{
	private static final String MODULE_NAME="RmiInboundLoginModule";
	
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) 
	{			
		// Assigned before super.initialize runs, so currentUse already holds RMI during the base
		// setup.
		currentUse = IAMConstants.USE_TYPE.RMI;
		
		logger.logEvent(
				LogEventCode.MS_METHOD_CALLED, 
				new Object[] { MODULE_NAME,"initialize"});
		
		super.initialize(subject, callbackHandler, sharedState, options);
		// containerContext is read only after the superclass has run; when it is null the usage is
		// not passed on.
		if(containerContext != null)
			containerContext.setUsage(currentUse);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#login()
	 */
	@Override
	public boolean login() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"login" });
		// Authentication happens entirely in the superclass; this override only adds the entry
		// log.
		return super.login();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#commit()
	 */
	@Override
	public boolean commit() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"commit" });
		// Commit, like abort and logout below, keeps the superclass result and only logs entry.
		return super.commit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#abort()
	 */
	@Override
	public boolean abort() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"abort" });
		return super.abort();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.security.iam.jaas.AbstractLoginModule#logout()
	 */
	@Override
	public boolean logout() throws LoginException {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"logout" });
		return super.logout();
	}	
}
