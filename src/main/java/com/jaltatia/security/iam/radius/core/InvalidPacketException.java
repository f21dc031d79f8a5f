package com.jaltatia.security.iam.radius.core;

/**
 * Class to handle exception thrown when a RADIUS reply packet is malformed.
 */
public class InvalidPacketException extends Exception {

    /**
     * Constructor with message.
     *
     * @param message message passed to send for the exception
     */
    public InvalidPacketException(final String message) {
        super(message);
    }
}
