/*
 * Holds shared names and codes for creating, checking and deleting technician users.
 */
package com.jaltatia.security.iam.sal;

/**
 * All the constant will be used along over the application.
 */
public class CommonConst {

	public static final String JALTATIA_TECH = "JaltatiaTechnician";
	/**
	 * The JNDI name that ServiceLocator looks up to get the user management model.
	 */
	public static final String userMgmtModelJNDIName = "NewUserMgmtModelRemote";
	public static final String JALTATIA_TECH_SPM_PROPERTIES = "ACCESS_PERMISSION_FOR_SERVICE_TECHNICIAN";
	
	/**
	 * Matched case-insensitively against the names of a user's roles to decide whether that user
	 * is already a technician.
	 */
	public static final String JALTATIA_SERVICE_ADMINISTRATOR = "Jaltatia Services Administrator";
	public static final String JALTATIA_SERVICE_MAINTENANCE_SUPPORT = "Jaltatia Services Maintenance and Support";
	/**
	 * createNewUser gives the administrator role for 1 and the maintenance role for 2; createUser
	 * refuses 3 with a LoginException.
	 */
	public static final int JALTATIA_TECH_ADMINISTRATOR_ROLE 				= 1;
	public static final int JALTATIA_TECH_MAINTENANCE_SUPPORT_ROLE 		= 2;
	public static final int JALTATIA_TECH_NO_ACCESS_ROLE 					= 3;
	
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILED = "FAILED";
	
	public static final String LOGIN = "Login";
	public static final String LOGOUT = "Logout";
	public static final String PASSWORD_RETRY = "Password Retry";
	public static final String NHI_ACCESS_ALLOW = "NHI ACCESS";
	
	public static final String NHI_USER = "NHI User";
	public static final String NO_CSSECURITYIDENTITY_ENTRY = "NO_CSSECURITYIDENTITY_ENTRY";
	/**
	 * The user type name looked up when a technician user is created.
	 */
	public static final String SERVICE_TECHNICIAN = "service_technician";
	public static final String CERT_EMAIL_FIELD = "EMAILADDRESS";
	public static final String CERT_CN_FIELD = "CN";
	public static final String USER_FIRST_NAME = "FirstName";
	public static final String USER_LAST_NAME = "LastName";
	public static final String JALTATIA_SERVICE_TECHNICIAN_TITLE = "JALTATIA_SERVICE_TECHNICIAN";
}
