package com.jaltatia.security.iam.util;

/**
 * Class to handle exception thrown when an operation could not be carried out.
 */
public class FailedOperationException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public FailedOperationException(final String message) {
        super(message);
    }
}
