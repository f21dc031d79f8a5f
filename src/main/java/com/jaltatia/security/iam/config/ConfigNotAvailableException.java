package com.jaltatia.security.iam.config;

/** 
 * This exception will be thrown if the IAM configuration properties cannot 
 * be read from whatever configuration source has been configured.  
 *
 */
public class ConfigNotAvailableException extends Exception {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create the instance.
	 */
	public ConfigNotAvailableException() {
		// With neither message nor cause, getMessage() returns null.
		super();
	}
	
	/**
	 * Create the instance with the specified message.
	 * 
	 * @param pMessage an exception message from another exception.
	 */
	public ConfigNotAvailableException( String pMessage) {
		super( pMessage);
	}
	
	/**
	 * Create the instance with nested causing exception.
	 *
	 * @param pCause a nested exception.
	 */
	public ConfigNotAvailableException( Throwable pCause) {
		// With only a cause, the message becomes the cause's toString(), as Exception does by
		// default.
		super( pCause);
	}
	
	/**
	 * Create the instance with the specified message and nested causing exception.
	 * 
	 * @param pMessage the exception message.
	 * @param pCause a nested exception. 
	 */
	public ConfigNotAvailableException( String pMessage, Throwable pCause) {
		super( pMessage, pCause);
	}
}
