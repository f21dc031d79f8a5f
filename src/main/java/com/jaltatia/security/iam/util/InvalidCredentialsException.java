package com.jaltatia.security.iam.util;

/**
 * Class to handle exception thrown when the authentication server rejected the credentials.
 */
public class InvalidCredentialsException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public InvalidCredentialsException(final String message) {
        super(message);
    }
}
