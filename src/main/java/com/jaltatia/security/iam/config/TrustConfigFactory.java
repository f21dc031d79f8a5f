/*
 * Picks the name of a trust configuration class once, when the class loads, and builds a new
 * instance of that class on each getInstance call by invoking its one-String constructor with the
 * configuration name. The system property wins over IAMConstants.TRUST_IMPL_CLASS. If loading or
 * constructing fails, the name is switched to IAMConstants.TRUST_IMPL_DEFAULT, and that switch
 * stays in the static state that every later call reads.
 */
package com.jaltatia.security.iam.config;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

import java.lang.reflect.Constructor;

/**
 * Chooses the ITrustConfiguration implementation once, when the class loads. It uses the system
 * property JALTATIA.IAM.TRUST.CONFIG.CLASS if set, otherwise IAMConstants.TRUST_IMPL_CLASS, and falls
 * back to TRUST_IMPL_DEFAULT if that class cannot be loaded.
 */
public class TrustConfigFactory {
	private static String defaultConfigClass = IAMConstants.TRUST_IMPL_CLASS;
	private static String trustConfigClass = null;
	private static Logger logger = LogEventCode.getLogger();
	/**
	 * Set to true only after Class.forName succeeds on the chosen name; while it is false,
	 * getInstance throws at once with classLoadProblem.
	 */
	private static boolean classLoaded = false;
	/**
	 * Holds the message of the latest load failure and stays null if the first load succeeded.
	 */
	private static String classLoadProblem = null;
	
	static
	{
		trustConfigClass = System.getProperty("JALTATIA.IAM.TRUST.CONFIG.CLASS");
		logger.finer("TrustConfigClass from system property(JALTATIA.IAM.TRUST.CONFIG.CLASS) is "+trustConfigClass);
		// Only an unset property falls back to the built-in class name; an empty string is kept
		// and then fails in Class.forName.
		if (trustConfigClass == null)
		{
			trustConfigClass = defaultConfigClass;
		}
		Throwable exception = null;
		try {
			Class.forName(trustConfigClass);
			classLoaded = true;
		} catch (ClassNotFoundException e) {
			exception = e;
		} catch (NoClassDefFoundError e) {
			exception = e;
		}
		if (exception != null)
		{
			classLoadProblem = exception.getMessage();
			logger.logEvent(LogEventCode.TM_IMPL_LOAD_FAILED,
					new Object[]{trustConfigClass, exception.getMessage()});
			// The case-insensitive compare skips a second try when the class that failed already
			// is the default, so classLoaded stays false.
			if (!trustConfigClass.equalsIgnoreCase(IAMConstants.TRUST_IMPL_DEFAULT)) {
				logger.logEvent(LogEventCode.TM_TRYING_ALTERNATIVE,
							new Object[]{trustConfigClass, classLoadProblem, IAMConstants.TRUST_IMPL_DEFAULT});
				trustConfigClass = IAMConstants.TRUST_IMPL_DEFAULT;
				try {
					Class.forName(trustConfigClass);
					classLoaded = true;
				}
				catch (Throwable e) {
					classLoadProblem = e.getMessage();
					logger.logEvent(LogEventCode.TM_IMPL_LOAD_FAILED,
							new Object[]{trustConfigClass, e.getMessage()});	
				}
			}
		}
	}
  
  public static ITrustConfiguration getInstance(String configName) throws ConfigNotAvailableException {
    if ( classLoaded && (trustConfigClass != null))
    {
    	ITrustConfiguration config = null;
    	try {
    		// Looks up the public constructor that takes one String; a class without one lands in
    		// the catch below like any other failure.
    		Constructor<?> constructor = Class.forName(trustConfigClass).getConstructor(Class.forName("java.lang.String"));
    		config = (ITrustConfiguration)constructor.newInstance(configName);	
    	}
    	catch (Throwable e) {
    		String msg = new EventMsg(LogEventCode.TM_IMPL_LOAD_FAILED, 
    				        new Object[]{trustConfigClass, 
    				        e.getMessage()
    				        }).getDecodedMsg();
    		logger.fatal(msg);
    		
    		// The fallback rewrites the shared trustConfigClass, so after one failed construction
    		// every later call builds the default class directly.
    		if ( !trustConfigClass.equalsIgnoreCase(IAMConstants.TRUST_IMPL_DEFAULT)){
    			logger.logEvent(LogEventCode.CFG_TRYING_ALTERNATIVE,
    						new Object[] {e.getMessage(), classLoadProblem, IAMConstants.TRUST_IMPL_DEFAULT});
    			trustConfigClass = IAMConstants.TRUST_IMPL_DEFAULT;
    			try {
    				Class.forName(trustConfigClass);
    				classLoaded = true;
    			}
    			catch (Throwable ex) {
    				classLoadProblem = ex.getMessage();
    				logger.logEvent(LogEventCode.TM_IMPL_LOAD_FAILED,
    						new Object[]{trustConfigClass, ex.getMessage()});	
    				throw new ConfigNotAvailableException(classLoadProblem);
    			}
    			try {
					Constructor<?> constructor = Class.forName(trustConfigClass).getConstructor(Class.forName("java.lang.String"));					
					config = (ITrustConfiguration)constructor.newInstance(configName);	
    			}
				 catch (Throwable ex) {
			     		msg = new EventMsg(LogEventCode.TM_IMPL_LOAD_FAILED, 
			    				        new Object[]{trustConfigClass, 
			    				        ex.getMessage()
			    				        }).getDecodedMsg();
			    		logger.fatal(msg);
	
	 				throw new ConfigNotAvailableException(msg);
				}
    			
    		} else {
    			// The default class was already in use, so nothing is left to try.
    			throw new ConfigNotAvailableException(msg);
    		}
    	}
    		return config;
    	}
  
	// Reached only when no load at class initialisation succeeded.
	throw new ConfigNotAvailableException(classLoadProblem);
  }
}
