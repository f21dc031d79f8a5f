package com.jaltatia.security.iam.ws;

/**
 * Constants of the SOAP elements built in this package.
 */
public class SOAPConstants
{
	/**
	 * The SOAP versions an envelope, header or body can be rendered in.
	 */
	public enum SOAP_VERSION
	{
		VERSION_1_1,
		VERSION_1_2
	}
}
