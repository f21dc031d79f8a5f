package com.jaltatia.security.iam.util;

/**
 * Exception thrown when the database initialization fails.
 */
public class DBInitializeFailedException extends Exception {

    /**
     * Default Constructor.
     */
    public DBInitializeFailedException() {
        // Default constructor
    }

    /**
     * Model exception with message.
     *
     * @param message the exception message
     */
    public DBInitializeFailedException(String message) {
        super(message);
    }

    /**
     * Model exception with throwable object.
     *
     * @param cause the exception throwable
     */
    public DBInitializeFailedException(Throwable cause) {
        super(cause);
    }

    /**
     * Model exception with message and a throwable object.
     *
     * @param message the exception message
     * @param cause the exception throwable
     */
    public DBInitializeFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
