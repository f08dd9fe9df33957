/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when parameters cannot be returned for some of the requested ids.
 */
public class IdParameterStatusException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public IdParameterStatusException(String message) {
        super(message);
    }
}
