/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * The dotted name of a parameter, e.g. "CinemaProcessor.Audio.Mode". "*" stands for all parameters.
 */
public final class Id {

    private static final String WILDCARD = "*";

    private final String id;

    public Id(String id) {
        this.id = id;
    }

    /**
     * Returns whether this id is the wildcard "*" for all parameters.
     */
    public boolean isWildcard() {
        return WILDCARD.equals(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Id && ((Id) obj).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Returns the dotted id string.
     */
    @Override
    public String toString() {
        return id;
    }
}
