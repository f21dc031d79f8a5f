package com.jaltatia.security.iam.config;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.panther.config.spm.client.SPMClient;
import com.jaltatia.panther.config.spm.common.InvalidAttributeException;
import com.jaltatia.panther.config.spm.common.InvalidProfileException;
import com.jaltatia.panther.config.spm.common.model.SPMAttribute;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Properties;

/**
 * Class to handle any configuration required using the Jaltatia SPM framework. 
 * <p>
 * The configuration is loaded once from the SPM profile file found on the class path
 * and kept as key/value pairs. Changes reported by SPM are merged in through
 * {@link SPMChangeListener}.
 * </p>
 *
 */
public class SPMConfiguration implements IIAMConfiguration {

	// Initialize only once
	private static boolean initialized = false;
	// Name of configuration profile file
	private static String configFileName = "iamConfigProfile.xml";
	// The fully qualified name of the configuration file used at initialization
	private static String configFileLocation = null;
	// Configuration object storing the Key/Value pairs of configuration data. 
	private static Properties props = null;
	
	   /**
		 * An Jaltatia SPM specific client that provides access to the SPM server.
		 */
		private static SPMClient spmClient;

	// Using the Jaltatia logging framework
	private static Logger logger = LogEventCode.getLogger(); 
	
	/**
	 * Loading is static and shared by all instances. A failed load throws and leaves initialized
	 * false, and so does a profile with no attributes, so the next construction tries again.
	 */
	public SPMConfiguration() throws ConfigNotAvailableException {
		// Only set if not already performed.
		if (!initialized) {
			initialize();
		}		
	}
	
	@Override
	public Properties getProperties() {
		// Returns the shared object itself, so a change made by a caller is seen by every
		// instance. It is null until a load returns attributes or SPM hands over a change.
		return props;
	}

	@Override
	public String getProperty(String propName) {
		
		String value = null;
		
		// If we have config properties (are initialized)...
		if (null != props) { 
			
			// Whitespace-only values count as missing. A stored "  " yields the built-in default,
			// and each such lookup logs CFG_USING_DEFAULT.
			value = props.getProperty(propName);

			// Check value, if null or blank return default (if configuration 
			// parameter unavailable it will be set to an empty string "").
			if (value == null || value.trim().length() == 0) {
				// Get value from internal defaults and set to value that is set if any and return.
	    		String tempVal = ConfigDefaults.getDefaultValue(propName);
	    		if(null != tempVal) {
	    			// Log that we used a default value
	    			logger.logEvent(LogEventCode.CFG_USING_DEFAULT, new Object[] {propName, tempVal});
	    			return tempVal;
	    		} else {
	    			// With no default, the stored value comes back unchanged, so the caller may
	    			// get null or a blank string.
	    			return value;
	    		}
			} else { // Value is good, return it
				return value;
			}
		} else { // No config properties, check if initialized
			// If not initialized, return (internal default)
			if (!initialized) {
				// Before a successful load, only built-in defaults are returned, and nothing is
				// logged.
				return ConfigDefaults.getDefaultValue(propName);
			} else { // We are supposed to be initialized, but still have no config properties
				// Return null
				return null;
			}
		}
	}


    /**
     * Initialize IAM configuration instance using SPM. 
     * 
     * @throws ConfigNotAvailableException
     */
	private synchronized static void initialize() throws ConfigNotAvailableException {
		
		// Housekeeping check. 
		if (initialized) {
			// Checked again under the class lock, since the constructor tests the flag before
			// entering it.
			return;
		}
		
		// Need to set the SPM logger if we are using SPM logging framework.
		SPMClient.setSPMClientLogger(logger, "com.jaltatia.security.iam.log");
		
		// Register a change listener for processing pick-up of SPM based configuration updates
		SPMChangeListener changeListener = new SPMChangeListener();

		// Resolve the config profile location through the context class loader
		URL propFileLocation = Thread.currentThread().getContextClassLoader().getResource(configFileName);
		if(propFileLocation == null) {
			EventMsg eventMsg = new EventMsg(LogEventCode.CFG_PROP_FILE_NOT_FOUND, new Object[] {configFileName, propFileLocation, null});
			String msg = eventMsg.getDecodedMsg();
			logger.fatal(eventMsg);
			
			throw new ConfigNotAvailableException(msg);
		}

		// Save the location of the file (the file's own path, all escapes decoded, replaces it below)
		configFileLocation = propFileLocation.getFile().replaceAll("%20", " ");

		// Get a stream reader
		InputStream propFile = null;
		try {
			// A plain file only: a profile inside a jar is not one, and the load ends here.
			configFileLocation = new File(propFileLocation.toURI()).getPath();
			propFile = new FileInputStream(configFileLocation);
		} catch (FileNotFoundException | URISyntaxException | IllegalArgumentException e1) {
			EventMsg eventMsg = new EventMsg(LogEventCode.CFG_PROP_FILE_NOT_FOUND, new Object[] {configFileName, configFileLocation, e1.getMessage()});
			String msg = eventMsg.getDecodedMsg();
			logger.fatal(eventMsg);
			throw new ConfigNotAvailableException(msg);
		}

		if (null == propFile) {
			EventMsg eventMsg = new EventMsg(LogEventCode.CFG_PROP_FILE_NOT_FOUND, new Object[] {configFileName, configFileLocation, null});
			String msg = eventMsg.getDecodedMsg();
			logger.fatal(eventMsg);

			throw new ConfigNotAvailableException(msg);
		}
		
		try {
			// Create the SPM client from the profile file
			spmClient = new SPMClient(propFile);
			
			spmClient.addAttibuteValueChangeListener(changeListener);
			
			try
			{
				List<SPMAttribute> iamAttributes = spmClient.getAttributes();

				// Load attribute key/value pairs into props (if any returned)
				if(null != iamAttributes && iamAttributes.size() > 0) {
					// Create new props Object
					props = new Properties();
					// Iterate through the list and populate properties
					for (SPMAttribute attribute : iamAttributes) {
						// Properties rejects a null name or value with NullPointerException, which
						// the generic catch below reports as a load failure.
						props.put(attribute.getName(), attribute.getValue());
					}
					// Flag initialization complete
					initialized = true;
				} 
			}
			catch (InvalidAttributeException e){
				
				EventMsg eventMsg = new EventMsg(LogEventCode.CFG_PROP_LOAD_FAILED, new Object[]{configFileName, "InvalidAttributeException: "+e.getMessage()});
				String msg = eventMsg.getDecodedMsg();
				logger.fatal(eventMsg);
				throw new ConfigNotAvailableException(msg);
			}
			catch (Exception e)
			{
				EventMsg eventMsg = new EventMsg(LogEventCode.CFG_PROP_LOAD_FAILED, new Object[]{configFileName, "Exception: "+e.getMessage()});
				String msg = eventMsg.getDecodedMsg();
				logger.fatal(eventMsg);
				throw new ConfigNotAvailableException(msg);

			}
		}
		catch(InvalidProfileException e){
		
		   EventMsg eventMsg = new EventMsg(LogEventCode.CFG_PROP_LOAD_FAILED, new Object[]{configFileName, "InvalidProfileException: "+e.getMessage()});
		   String msg = eventMsg.getDecodedMsg();
		   logger.fatal(eventMsg);
		   throw new ConfigNotAvailableException(msg);
		}
		finally {
			// Closed whether the client and the attributes were had or not.
			try {
				propFile.close();
			} catch (IOException e) {
				// nothing was written, so nothing is lost
			}
		}
	}


	/**
	 * Changes arrive only through takeSPMUpdates; values passed here are ignored.
	 */
	@Override
	public void updateConfiguration(Properties props) throws ConfigNotAvailableException {
		// No-op
	}
	
	/**
	 * Method used to take updates from the SPM framework via SPM listener  
	 * @param changedProps {@link Properties} containing changed configuration parameters which 
	 * 		  should be updated.
	 */
	protected synchronized static void takeSPMUpdates(Properties changedProps) {
		// Shares the class lock with initialize, so updates and the first load do not interleave.
		// Without a loaded profile (none had attributes, or the load failed after the listener was
		// registered) the changes start a new props.
		if (props == null) props = new Properties();
		logger.fine("SPMConfiguration - takeSPMUpdates() - came inside.");
		logger.fine("SPMConfiguration - takeSPMUpdates() - length of changedProps is "+changedProps.size());
		final String SLASH="/";
		String attributeName = null;
		String key=null;
		//iterate through all keys in the new changed properties file and update the old ones.
		for (Object keyObj : changedProps.keySet().toArray()) {
			// Keys must be Strings; any other key type throws ClassCastException.
			key = (String) keyObj;
			logger.fine("SPMConfiguration - takeSPMUpdates() - inside the for loop...key is "+key);
			// The attribute name is the last path segment of the key
			int lastSlashIndex = key.lastIndexOf(SLASH);
			// Only the last path segment is kept, so "a/b/LDAP_BASE_DN" is stored as LDAP_BASE_DN.
			// A key with no slash, or with one only at index 0 such as "/X", is stored whole.
			if (lastSlashIndex<=0) attributeName=key;
			else attributeName = key.substring(lastSlashIndex+1);
			logger.fine("SPMConfiguration - takeSPMUpdates() - inside the for loop...attribute name is '"+attributeName+"'");
			// Existing entries are overwritten, never removed. Keys absent from changedProps keep
			// their old values.
			props.put(attributeName, changedProps.get(key));
		}
		logger.fine("SPMConfiguration - takeSPMUpdates() - leaving.");
	}

	@Override
	public void terminateUpdates() {
		// No-op
	}

	@Override
	public String getConfigDetails(){
		// configFileLocation stays null until a load gets past locating the file.
		return "Used Jaltatia SPM for reading configuration. Initial configuration file used was '"+configFileLocation+"'";
	}

	
}
