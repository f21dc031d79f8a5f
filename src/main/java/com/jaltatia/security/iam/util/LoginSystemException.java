package com.jaltatia.security.iam.util;

/**
 * Class to handle exception thrown during Login phase.
 */
public class LoginSystemException extends Exception {

    /**
     * Default Constructor.
     */
    public LoginSystemException() {
    }

    /**
     * Constructor with message and throwable object.
     *
     * @param message message passed to send for the exception
     * @param cause   Throwable object that is passed a part of this
     */
    public LoginSystemException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public LoginSystemException(final String message) {
        super(message);
    }

    /**
     * Constructor for Throwable object.
     *
     * @param cause Throwable object that is passed a part of this
     */
    public LoginSystemException(final Throwable cause) {
        super(cause);
    }
}
