/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A parameter id with its info and value.
 */
public class IdInfoValue {

    private final Id id;
    private final InfoValue infoValue;

    public IdInfoValue(Id id, InfoValue infoValue) {
        this.id = id;
        this.infoValue = infoValue;
    }

    public Id getId() {
        return id;
    }

    public InfoValue getInfoValue() {
        return infoValue;
    }
}
