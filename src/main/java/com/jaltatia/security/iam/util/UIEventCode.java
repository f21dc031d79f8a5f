/*
 * Defines the GUI's logging event codes as static constants, each pairing an IAMUI message ID with
 * the ui namespace and a log4j level. The static block first initializes the common logging
 * manager with this JVM's runtime name, VM name and default time zone, and only then builds the
 * constants. Because this runs on the class's first use, logging is set up before any code exists.
 */
package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.CommonLogManager;
import com.jaltatia.common.logging.helper.EventCode;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/** Utility class to house all the BM Logging event codes associated with the GUI.
 *
 */
public class UIEventCode extends EventCode 
{
	/**
	 * Every code built by either constructor is registered under this namespace.
	 */
	static final String sNameSpace = "com.jaltatia.security.iam.ui";
	public static final EventCode INVALID_CREDENTIALS;
	public static final EventCode SYTEM_ERROR;
	public static final EventCode ENTER_USERNAME_PASSWORD;
	public static final EventCode SAML_PRESS_RESUME_BUTTON;
	public static final EventCode SESSION_TIMEDOUT;
	public static final EventCode SYSTEM_ERROR;
	public static final EventCode USER_ERROR;
	public static final EventCode EXCEEDED_SESSION_COUNT;
	public static final EventCode LOGGED_OUT;
	public static final EventCode EXCEEDED_PASSWORD_RETRY;	
	public static final EventCode RADIUS_ERROR;
	public static final EventCode NO_ACCESS_FOR_TECHNICIAN;
	public static final EventCode CERT_INVALID;
	public static final EventCode CERT_AUTH_FAILED_;
	
	static 
	{
			// initialize the logger
			RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
		    CommonLogManager.initializeJDO("securityIAMGen", null, mxBean.getName(), mxBean.getVmName(), 
		                                   TimeZone.getDefault(), "com.jaltatia.mgmt");
		    INVALID_CREDENTIALS = new UIEventCode("IAMUI0001E", Level.ERROR);
		    // This is a separate code from SYSTEM_ERROR below: IAMUI0002E here, IAMUI0006E there.
		    SYTEM_ERROR = new UIEventCode("IAMUI0002E", Level.ERROR);
		    ENTER_USERNAME_PASSWORD = new UIEventCode("IAMUI0003E", Level.ERROR);
		    SAML_PRESS_RESUME_BUTTON = new UIEventCode("IAMUI0004I", Level.INFO);
		    SESSION_TIMEDOUT = new UIEventCode("IAMUI0005I", Level.INFO);
		    SYSTEM_ERROR = new UIEventCode("IAMUI0006E", Level.ERROR);
		    USER_ERROR = new UIEventCode("IAMUI0007I", Level.INFO);
		    EXCEEDED_SESSION_COUNT = new UIEventCode("IAMUI0008E", Level.ERROR);
		    LOGGED_OUT = new UIEventCode("IAMUI0009I", Level.INFO);
		    EXCEEDED_PASSWORD_RETRY = new UIEventCode("IAMUI0010E", Level.ERROR);	
		    RADIUS_ERROR = new UIEventCode("IAMUI0011E", Level.ERROR);
		    NO_ACCESS_FOR_TECHNICIAN = new UIEventCode("IAMUI0012E", Level.ERROR);
		    CERT_INVALID = new UIEventCode("IAMUI0013E", Level.ERROR);
		    CERT_AUTH_FAILED_ = new UIEventCode("IAMUI0014E", Level.ERROR);
	}

	public UIEventCode(String msgID, Priority priority) 
	{
		// The namespace is fixed here, so callers supply only the message ID and the level.
		super(msgID, sNameSpace, priority);
	}

	public UIEventCode(String msgID) 
	{
		// No level is given here, so the level is whatever EventCode's two-argument constructor
		// sets.
		super(msgID, sNameSpace);
	}
}
