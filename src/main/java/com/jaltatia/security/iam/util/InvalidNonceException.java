package com.jaltatia.security.iam.util;

/**
 * Exception thrown when a nonce is invalid.
 */
public class InvalidNonceException extends Exception {

    /**
     * Default Constructor.
     */
    public InvalidNonceException() {
    }

    /**
     * Constructor.
     *
     * @param message exception string
     */
    public InvalidNonceException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param cause exception object
     */
    public InvalidNonceException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor.
     *
     * @param message exception string
     * @param cause   exception object
     */
    public InvalidNonceException(String message, Throwable cause) {
        super(message, cause);
    }

}
