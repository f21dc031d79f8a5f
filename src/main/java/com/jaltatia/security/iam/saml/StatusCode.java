package com.jaltatia.security.iam.saml;

import org.w3c.dom.Element;

/**
 * 
 * Defines the StatusCode object in the SAML protocol assertion.
 *
 */
public class StatusCode extends StatusCodeType {
	private static String	elementName = "StatusCode";

	/**
	 * Constructor that creates a StatusCode object from the given element.
	 * 
	 * @param input Element for the status
	 */
	public StatusCode(Element input) {
		// Parses the Value attribute and at most one nested StatusCode child.
		super(input);
	}

	/**
     * Constructor that creates a StatusCode element with the specified status code string
     *
     * @param statusCodeString The status code string
     */
    public StatusCode(String statusCodeString) {
        // Stores the given string as the code value without any parsing.
        super(statusCodeString);
    }
}
