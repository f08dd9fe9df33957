/* Replacement for the maker's utility library (com.zalsalin.util): written for CinemaSetup from its callers. */
package com.zalsalin.util;

/**
 * Units of time, each knowing its length in milliseconds.
 */
public enum TimeUnit {
    SECOND(1000L);

    private final long millis;

    TimeUnit(long millis) {
        this.millis = millis;
    }

    /**
     * Converts an amount of this unit to milliseconds.
     */
    public long toMillis(long amount) {
        return amount * millis;
    }
}
