/* Replacement for the maker's utility library (com.zalsalin.util): written for CinemaSetup from its callers. */
package com.zalsalin.util;

/**
 * Creates {@link Duration} instances.
 */
public final class DurationFactory {

    private DurationFactory() {
    }

    /**
     * Returns a duration of the given amount of the given unit.
     */
    public static Duration create(long amount, TimeUnit unit) {
        return new Duration(unit.toMillis(amount));
    }
}
