package com.jaltatia.security.iam.util;

/**
 * Exception thrown when a DigestChallenge cannot be created.
 */
public class DigestChallengeCreationException extends Exception {

    /**
     * Default Constructor.
     */
    public DigestChallengeCreationException() {
        // Default Constructor.
    }

    /**
     * Constructor with message.
     *
     * @param message error message
     */
    public DigestChallengeCreationException(String message) {
        super(message);
    }

    /**
     * Constructor with Throwable object.
     *
     * @param cause the error throwable
     */
    public DigestChallengeCreationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor with message and throwable.
     *
     * @param message error message
     * @param cause the error throwable
     */
    public DigestChallengeCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
