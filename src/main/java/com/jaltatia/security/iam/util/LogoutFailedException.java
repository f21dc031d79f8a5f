package com.jaltatia.security.iam.util;

/**
 * Class to handle exception while Logging Out.
 */
public class LogoutFailedException extends Exception {

    /**
     * Default Constructor.
     */
    public LogoutFailedException() {
        // Default Constructor
    }

    /**
     * Constructor for message.
     *
     * @param message message for the exception
     */
    public LogoutFailedException(String message) {
        super(message);
    }

    /**
     * Constructor with a Throwable object.
     *
     * @param cause Throwable object for exception
     */
    public LogoutFailedException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor with a message and a Throwable object.
     *
     * @param message message for the exception
     * @param cause Throwable object for exception
     */
    public LogoutFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
