package com.jaltatia.security.iam.config;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;

/**
 * This class decides which IAMConfiguration implementation class to 
 * instantiate and provides a static method to deliver an instance
 * of the class that is selected.
 * 
 * The class that is instantiated implements the IIAMConfiguration
 * interface and is the class that does the work of reading the configuration.
 * 
 * This class will read the system property "JALTATIA.IAM.CONFIG.CLASS" and try
 * to load the class indicated by it.  If the value is null, the default
 * configuration class will be used.  If the selected class cannot be loaded,
 * the file based configuration class is tried instead; if that fails too,
 * an error is logged and an exception is thrown.
 *
 */
public class IAMConfigFactory {
	/** The system property name to use to for this class to look for
	 * the configuration class to instantiate. */
	private static final String CONFIG_CLASS_SYSTEM_PROPERTY = "JALTATIA.IAM.CONFIG.CLASS";
	
	/** The default class name to instantiate. */
	private static String defaultConfigClass = IAMConstants.CONFIG_IMPL_CLASS;
	
	/** The class name read from the system property in the static code below. */
	private static String configClass = null;
	
	private static Logger logger = LogEventCode.getLogger();
	
	/** Keeps track of whether a class can be loaded or not. */
	private static boolean classLoaded = false;
	/** String value to log if we cannot instantiate the class to load configuration from. */
	private static String classLoadProblem = null;
	
	/**
	 * The static code will read the system property (if any) and set that
	 * as the configuration class. 
	 */
	static{
		// Read once at class load, so changing the system property afterwards has no effect here.
		configClass = System.getProperty( CONFIG_CLASS_SYSTEM_PROPERTY);
		logger.finer( "configClass from system property (" + CONFIG_CLASS_SYSTEM_PROPERTY + ") is " + configClass);
		if ( configClass == null){
			configClass = defaultConfigClass;
		}
		// Only ClassNotFoundException and NoClassDefFoundError are caught. Any other error from
		// loading or initializing the class fails this class's own initialization.
		Throwable exception = null;
		try {
			// Verify that the class can be loaded
			Class.forName( configClass);
			classLoaded = true;
		} catch ( ClassNotFoundException e){
			exception =  e;
		} catch ( NoClassDefFoundError error){
			exception = error;
		}
	
		if ( exception != null){
			classLoadProblem = exception.getMessage();
			logger.logEvent( LogEventCode.CFG_IMPL_LOAD_FAILED, new Object[]{ configClass, exception.getMessage(), CONFIG_CLASS_SYSTEM_PROPERTY});
			// The fallback is tried only when the failing class was not already the file-based
			// one. The comparison ignores case.
			if ( ! configClass.equalsIgnoreCase( IAMConstants.CONFIG_IMPL_FILE)){
				logger.logEvent( LogEventCode.CFG_TRYING_ALTERNATIVE, new Object[]{ configClass, classLoadProblem, IAMConstants.CONFIG_IMPL_FILE});
				configClass = IAMConstants.CONFIG_IMPL_FILE;
				try {
					Class.forName( configClass);
					classLoaded = true;
				} catch ( Throwable e) {
					classLoadProblem = e.getMessage();
					logger.logEvent( LogEventCode.CFG_IMPL_LOAD_FAILED, new Object[]{ configClass, e.getMessage(), CONFIG_CLASS_SYSTEM_PROPERTY});
				}
			}
		}
	}
	/**
	 * Return an instance of the class that implements IIAMConfiguration.
	 *
	 * @return IIAMConfiguration the instance of the class that implements IIAMConfiguration.
	 * @throws ConfigNotAvailableException
	 */
	public static IIAMConfiguration getInstance() throws ConfigNotAvailableException{
		// classLoaded is false only when the chosen class and the fallback both failed at load
		// time. classLoadProblem then holds the last failure message, which may be null.
		if (( classLoaded) &&
			( configClass != null)){
			IIAMConfiguration config = null;
			try {
				// Creates a new instance on every call and needs a public no-argument constructor.
				// Any exception that constructor throws is caught below.
				config = ( IIAMConfiguration) Class.forName( configClass).newInstance();
			} catch ( Throwable e) {
				String msg = new EventMsg( LogEventCode.CFG_IMPL_LOAD_FAILED, 
						   new Object[]{ configClass, e.getMessage(), CONFIG_CLASS_SYSTEM_PROPERTY}).getDecodedMsg();
				logger.fatal( msg);
				if ( ! configClass.equalsIgnoreCase( IAMConstants.CONFIG_IMPL_FILE)){
					logger.logEvent( LogEventCode.CFG_TRYING_ALTERNATIVE, new Object[]{ e.getMessage(), classLoadProblem, IAMConstants.CONFIG_IMPL_FILE});
					// The switch to the file-based class is permanent for all later calls.
					configClass = IAMConstants.CONFIG_IMPL_FILE;
					try {
						Class.forName( configClass);
						classLoaded = true;
					} catch ( Throwable e2) {
						classLoadProblem = e2.getMessage();
						logger.logEvent( LogEventCode.CFG_IMPL_LOAD_FAILED, new Object[]{ configClass, e2.getMessage(), CONFIG_CLASS_SYSTEM_PROPERTY});
						throw new ConfigNotAvailableException( classLoadProblem);
					}
					try {
						config = ( IIAMConfiguration) Class.forName( configClass).newInstance();
					} catch ( Throwable e2) {
						 msg = new EventMsg( LogEventCode.CFG_IMPL_LOAD_FAILED, 
					   			   new Object[]{ configClass, e2.getMessage(), CONFIG_CLASS_SYSTEM_PROPERTY}).getDecodedMsg();
						logger.fatal( msg);
						throw new ConfigNotAvailableException( msg);
					}
				} else {
					throw new ConfigNotAvailableException( msg);
				}
			}
			return config;
		} else {
			throw new ConfigNotAvailableException( classLoadProblem);
		}

	}
}
