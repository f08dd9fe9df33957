/* Replacement for the maker's utility library (com.zalsalin.util): written for CinemaSetup from its callers. */
package com.zalsalin.util;

/**
 * A length of time, made by {@link DurationFactory}.
 */
public final class Duration {

    private final long millis;

    Duration(long millis) {
        this.millis = millis;
    }

    /**
     * Returns the length of this duration in milliseconds.
     */
    public long toMillis() {
        return millis;
    }

    @Override
    public String toString() {
        return millis + " ms";
    }
}
