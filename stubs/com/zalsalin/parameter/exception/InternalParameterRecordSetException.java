/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when a record set fails to store a record.
 */
public class InternalParameterRecordSetException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public InternalParameterRecordSetException(String message) {
        super(message);
    }

    public InternalParameterRecordSetException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
