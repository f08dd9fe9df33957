/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when a node cannot be added to a parameter set.
 */
public class IllegalAddParameterSetTreeNodeException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public IllegalAddParameterSetTreeNodeException(String message) {
        super(message);
    }
}
