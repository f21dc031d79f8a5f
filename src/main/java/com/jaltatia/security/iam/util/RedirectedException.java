package com.jaltatia.security.iam.util;

/**
 * Class to handle exception while Redirect not occurred.
 */
public class RedirectedException extends Exception {

    /**
     * Default Constructor.
     */
    public RedirectedException() {
        // Default Constructor
    }

    /**
     * Constructor for message.
     *
     * @param message message for the exception
     */
    public RedirectedException(String message) {
        super(message);
    }

    /**
     * Constructor with a Throwable object.
     *
     * @param cause Throwable object for exception
     */
    public RedirectedException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor with a message and a Throwable object.
     *
     * @param message message for the exception
     * @param cause Throwable object for exception
     */
    public RedirectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
