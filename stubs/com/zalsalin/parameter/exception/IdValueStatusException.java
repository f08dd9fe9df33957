/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when values cannot be returned for some of the requested ids.
 */
public class IdValueStatusException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public IdValueStatusException(String message) {
        super(message);
    }
}
