package com.jaltatia.security.iam.radius.core;

/**
 * Class to handle exception thrown when a RADIUS attribute value cannot be encoded or decoded.
 */
public class InvalidDataException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public InvalidDataException(final String message) {
        super(message);
    }

    /**
     * Constructor for Throwable object.
     *
     * @param cause Throwable object that is passed a part of this
     */
    public InvalidDataException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor with message and throwable object.
     *
     * @param message message passed to send for the exception
     * @param cause   Throwable object that is passed a part of this
     */
    public InvalidDataException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
