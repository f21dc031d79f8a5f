package com.jaltatia.security.iam.radius.core;

/**
 * Class to handle exception thrown when the RADIUS server could not be reached or answered badly.
 */
public class CommunicationsException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public CommunicationsException(final String message) {
        super(message);
    }

    /**
     * Constructor with message and throwable object.
     *
     * @param message message passed to send for the exception
     * @param cause   Throwable object that is passed a part of this
     */
    public CommunicationsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
