package com.jaltatia.security.iam.radius.core;

/**
 * Class to handle exception thrown when a RADIUS attribute is unknown or malformed.
 */
public class InvalidAttributeException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public InvalidAttributeException(final String message) {
        super(message);
    }
}
