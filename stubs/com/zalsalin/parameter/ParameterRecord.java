/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A stored parameter: id, info and value. The version and timestamp are accepted but not kept.
 */
public class ParameterRecord {

    private final Id id;
    private final Info info;
    private final Value value;

    public ParameterRecord(Id id, Info info, Value value, int version, long timestamp) {
        this.id = id;
        this.info = info;
        this.value = value;
    }

    public Id getId() {
        return id;
    }

    /**
     * Returns the info, null for records read back from a record set.
     */
    public Info getInfo() {
        return info;
    }

    public Value getValue() {
        return value;
    }
}
