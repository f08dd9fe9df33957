/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A parameter id with its info.
 */
public class IdInfo {

    private final Id id;
    private final Info info;

    public IdInfo(Id id, Info info) {
        this.id = id;
        this.info = info;
    }

    public Id getId() {
        return id;
    }

    public Info getInfo() {
        return info;
    }
}
