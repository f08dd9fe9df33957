/* Replacement for the maker's TECS client library (com.zalsalin.tecs.exception): written for CinemaSetup from its callers. */
package com.zalsalin.tecs.exception;

/**
 * Thrown when a connector or resource bundle can't be used to open a connection.
 */
public class InternalConnectorException extends Exception {

    private static final long serialVersionUID = 1L;

    public InternalConnectorException(String message) {
        super(message);
    }

    public InternalConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
