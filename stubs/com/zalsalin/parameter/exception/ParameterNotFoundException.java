/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when a single requested parameter does not exist.
 */
public class ParameterNotFoundException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public ParameterNotFoundException(String message) {
        super(message);
    }
}
