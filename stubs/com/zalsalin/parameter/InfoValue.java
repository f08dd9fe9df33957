/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A parameter's info with its value.
 */
public class InfoValue {

    private final Info info;
    private final Value value;

    public InfoValue(Info info, Value value) {
        this.info = info;
        this.value = value;
    }

    public Info getInfo() {
        return info;
    }

    public Value getValue() {
        return value;
    }
}
