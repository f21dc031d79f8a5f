package com.jaltatia.security.iam.util;

/**
 * Class to handle exception thrown when configured or supplied parameters are missing or invalid.
 */
public class InvalidParametersException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public InvalidParametersException(final String message) {
        super(message);
    }
}
