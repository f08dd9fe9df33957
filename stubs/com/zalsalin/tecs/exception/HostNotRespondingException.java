/* Replacement for the maker's TECS client library (com.zalsalin.tecs.exception): written for CinemaSetup from its callers. */
package com.zalsalin.tecs.exception;

/**
 * Thrown when the device refuses the connection or does not answer in time.
 */
public class HostNotRespondingException extends Exception {

    private static final long serialVersionUID = 1L;

    public HostNotRespondingException(String message) {
        super(message);
    }

    public HostNotRespondingException(String message, Throwable cause) {
        super(message, cause);
    }
}
