package com.jaltatia.security.iam.xmlsec;

/**
 * Class to handle exception thrown when key or trust material could not be initialised.
 */
public class InitFailedException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public InitFailedException(final String message) {
        super(message);
    }

    /**
     * Constructor for Throwable object.
     *
     * @param cause Throwable object that is passed a part of this
     */
    public InitFailedException(final Throwable cause) {
        super(cause);
    }
}
