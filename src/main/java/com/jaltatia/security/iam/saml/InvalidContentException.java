package com.jaltatia.security.iam.saml;

/**
 * Thrown when the content of a SAML element is not valid for it.
 */
public class InvalidContentException extends Exception
{
	public InvalidContentException(String message)
	{
		super(message);
	}
}
