/* Replacement for the maker's parameter library (com.zalsalin.parameter.exception): written for CinemaSetup from its callers. */
package com.zalsalin.parameter.exception;

import com.zalsalin.parameter.IdStatus;

import java.util.Arrays;

/**
 * Thrown when an operation failed for some ids; holds one status per failed id.
 */
public class IdStatusException extends ParameterException {

    private static final long serialVersionUID = 1L;

    private final IdStatus[] statusArray;

    public IdStatusException(IdStatus[] statusArray) {
        super(Arrays.toString(statusArray));
        this.statusArray = statusArray;
    }

    /**
     * Returns the statuses of the ids that failed.
     */
    public IdStatus[] getStatusArray() {
        return statusArray;
    }
}
