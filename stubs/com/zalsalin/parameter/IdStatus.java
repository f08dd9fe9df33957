/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * The status of an operation on one parameter.
 */
public class IdStatus {

    private final Id id;
    private final StatusCode statusCode;

    public IdStatus(Id id, StatusCode statusCode) {
        this.id = id;
        this.statusCode = statusCode;
    }

    public Id getId() {
        return id;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return id + ": " + statusCode;
    }
}
