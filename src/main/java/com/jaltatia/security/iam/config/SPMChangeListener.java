package com.jaltatia.security.iam.config;

import com.jaltatia.panther.config.spm.client.SPMAttributeValueChangeListener;

import java.util.Properties;

/**
 * Class to handle any configuration required to change. This class relies on
 * the Jaltatia SPM code framework. 
 * <p>
 * Changed attributes are handed over to the <code>SPMConfiguration</code> class.
 * </p>
 *
 */
public class SPMChangeListener implements SPMAttributeValueChangeListener {

	protected SPMChangeListener() {
		// no-op
	}
	
	@Override
	public void attributeChanged(Properties props) {		
		// Passes each change set to the static SPMConfiguration state, so every SPMConfiguration
		// instance sees it.
		SPMConfiguration.takeSPMUpdates(props);		
	}

}
