package com.jaltatia.security.iam.util;

/**
 * Class to handle exception thrown when authentication of a web request failed.
 */
public class AuthFailedException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public AuthFailedException(final String message) {
        super(message);
    }
}
