/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A parameter id with its value.
 */
public class IdValue {

    private final Id id;
    private final Value value;

    public IdValue(Id id, Value value) {
        this.id = id;
        this.value = value;
    }

    public Id getId() {
        return id;
    }

    public Value getValue() {
        return value;
    }
}
