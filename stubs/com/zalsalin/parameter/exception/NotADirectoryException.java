/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

/**
 * Thrown when a record set is given a file that is not a directory.
 */
public class NotADirectoryException extends ParameterException {

    private static final long serialVersionUID = 1L;

    public NotADirectoryException(String message) {
        super(message);
    }
}
