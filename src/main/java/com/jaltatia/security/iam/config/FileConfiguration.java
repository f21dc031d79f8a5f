package com.jaltatia.security.iam.config;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

/**
 * This class implements the IIAMConfiguration interface to provide access to
 * IAM configuration from a properties file.
 * 
 * Cache the properties so that we do not have to re-read the configuration
 * every time.  Use a background update thread to read the configuration
 * periodically in case it has changed.
 *
 */
public class FileConfiguration implements IIAMConfiguration{
	/** Flag to specify if the properties have been read at least once. */
	private static volatile boolean initialized = false;
	/** Thread that will read the configuration file periodically to see if there are any new properties. */
	private static Thread updateThread = null;
	/** Runnable implementation to update the configuration periodically.*/
	private static UpdateFileConfig updater = new UpdateFileConfig();
	/** Properties instance to read from and store properties read from the configuration file.*/
	private static volatile Properties props = null;
	/** Keeps the internal name of the property file we will read the configuration from. */
	private static String configFileName = "jaltatiaIAM.properties";
	/** Full path name to where we pulled the properties file from. */
	private static String configFileLocation = null;
	
	/** Lock object for synchronizing updates and reads of the properties.*/
	private static final String lockObject = "FILE-CONFIGURATION-LOCK";
	/** Logger for this class. */
	private static Logger logger = LogEventCode.getLogger();
	
	static{
		//  Thread to periodically update the configuration from the source.
		// Started once, when the class is first loaded and before any instance exists. It inherits
		// daemon status from the loading thread.
		updateThread = new Thread( updater);
		updateThread.start();
	}
	
	/**
	 * Create a FileConfiguration instance.
	 * 
	 * This will parse the configuration properties file the first time an instance
	 * of this class is created. 
	 * 
	 * @throws ConfigNotAvailableException if the IAM properties file cannot be read.
	 */
	public FileConfiguration() throws ConfigNotAvailableException{
		// Only the first construction reads the file. This check is outside the lock, so two
		// threads may both call readConfiguration; the check inside the lock makes the later one
		// return without loading.
		if ( ! initialized){
			readConfiguration( false);
		}
	}
	
	/**
	 * Takes effect only on the next readConfiguration call. The name is resolved through the
	 * context class loader, not as a file system path.
	 */
	public static void setConfigFileName( String fileName){
		configFileName = fileName;
	}

	/**
	 * Gets all the properties for the configuration.  See <code>IIAMConfiguration</code>
	 * for more information.
	 * 
	 * @return a Properties instance. 
	 */
	@Override
	public Properties getProperties() {
		// Returns the shared instance, not a copy. A re-read or update replaces it rather than
		// changing it.
		return props;
	}

	/**
	 * Gets one property from the configuration.  See <code>IIAMConfiguration</code>
	 * for more information.
	 * 
	 * @return the property value, or its hard-coded default if it is not set
	 */
	@Override
	public String getProperty( final String paramName) {
		String value = null;
		if ( props != null){
			value = props.getProperty( paramName);
			// Blank or whitespace-only values count as unset and fall back to ConfigDefaults. A
			// name with no default returns the value as read, which may be blank or null.
			if (( value == null) || ( value.trim().length() == 0)){
				String tempVal = ConfigDefaults.getDefaultValue( paramName);
				if ( tempVal != null){
					logger.logEvent( LogEventCode.CFG_USING_DEFAULT, new Object[]{ paramName, tempVal});
					value = tempVal;
				}
			}
		} else {
			// props can be null with initialized true only after updateConfiguration(null). In
			// that case this returns null rather than a default.
			if ( ! initialized) {
				// the configuration has not been read yet,
				// so use the hard-coded default values.
				value = ConfigDefaults.getDefaultValue( paramName);
			}
		}
		return value;
	}

	/**
	 * Signal the configuration loading thread to terminate.
	 */
	@Override
	public void terminateUpdates() {
		updater.setStop( true);
	    updateThread.interrupt();
	}
	
	/**
	 * Read the property file to get the properties that are needed.
	 * 
	 * @param force If true, then the configuration will be re-read.  If false, the properties will be read
	 *   only once.
	 */
	public void readConfiguration( final boolean force) throws ConfigNotAvailableException {
		//  Read everything with the class loader.
		/** URL used to find the properties file using the class loader. */
		URL propFileLocation = Thread.currentThread().getContextClassLoader().getResource( configFileName);
		if ( propFileLocation == null){
			EventMsg eventMsg = new EventMsg( LogEventCode.CFG_PROP_FILE_NOT_FOUND, new Object[]{ configFileName, propFileLocation, null});
			String msg = eventMsg.getDecodedMsg();
			logger.fatal( eventMsg);
			throw new ConfigNotAvailableException( msg);
		}
		configFileLocation = propFileLocation.getFile();
		// getFile() keeps the path percent-encoded. Only %20 is turned back into a space here; the
		// file's own path, all escapes decoded, replaces it below.
		configFileLocation = configFileLocation.replaceAll( "%20", " ");
		
		/** Input stream object that allows access to the property file. */
		InputStream propFile = null;
		try {
			// FileInputStream needs a plain file. A resource found inside a jar is not one, and the
			// read ends here.
			configFileLocation = new File( propFileLocation.toURI()).getPath();
			propFile = new FileInputStream( configFileLocation);
		} catch ( FileNotFoundException | URISyntaxException | IllegalArgumentException e1) {
			EventMsg eventMsg = new EventMsg( LogEventCode.CFG_PROP_FILE_NOT_FOUND, 
					new Object[]{ configFileName, configFileLocation, e1.getMessage()});
			String msg = eventMsg.getDecodedMsg();
			logger.fatal( eventMsg);
			throw new ConfigNotAvailableException( msg);
		}
		
		if ( propFile == null) {
			EventMsg eventMsg = new EventMsg( LogEventCode.CFG_PROP_FILE_NOT_FOUND, 
					new Object[]{ configFileName, configFileLocation, null});
			String msg = eventMsg.getDecodedMsg();
			logger.fatal( eventMsg);
			throw new ConfigNotAvailableException( msg);
		}
		
		// The stream is opened before the lock and closed in finally, even when the early return
		// skips loading.
		synchronized ( lockObject){
			try {
				if ( initialized && ( ! force)) {
					return;
				}
				Properties loaded = new Properties();
				loaded.load( propFile);
				// Published only after a successful load, so readers never see a partial one. On
				// IOException props and initialized keep their earlier values and the exception is
				// rethrown.
				props = loaded;
				initialized = true;
			} catch ( IOException e) {
				EventMsg eventMsg = new EventMsg( LogEventCode.CFG_PROP_LOAD_FAILED, 
						new Object[]{ configFileName, e.getLocalizedMessage()});
				String msg = eventMsg.getDecodedMsg();
				logger.fatal( eventMsg);
				throw new ConfigNotAvailableException( msg);
			} finally {
				try {
					propFile.close();
				} catch ( IOException e){
					logger.error( "FileConfiguration - IO exception closing properties file " + e.getMessage());
				}
			}
		}
		// Reached only after an actual load, because the early return inside the lock skips it.
		logger.logEvent( LogEventCode.CFG_UPDATED, new Object[]{ });
	}
	
	@Override
	public void updateConfiguration( final Properties pProps) throws ConfigNotAvailableException {
		synchronized ( lockObject){
			// Replaces the properties without touching initialized or the file. A later forced
			// read overwrites them again.
			props = pProps;
		}

	}
	
	@Override
	public String getConfigDetails(){
		return "Read configuration from file '" + configFileLocation + "'";
	}

}
