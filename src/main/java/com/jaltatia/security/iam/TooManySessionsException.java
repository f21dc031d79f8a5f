/*
 * Checked exception named for too many sessions, so callers must catch or declare it; each
 * constructor forwards its message and cause unchanged to Exception.
 */
package com.jaltatia.security.iam;

public class TooManySessionsException extends Exception {

    public TooManySessionsException() {
        super();
    }

    public TooManySessionsException(String message) {
        super(message);
    }

    public TooManySessionsException(Throwable cause) {
        super(cause);
    }

    public TooManySessionsException(String message, Throwable cause) {
        super(message, cause);
    }

}
