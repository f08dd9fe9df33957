/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when info and value cannot be returned for some of the requested ids.
 */
public class IdInfoValueStatusException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public IdInfoValueStatusException(String message) {
        super(message);
    }
}
