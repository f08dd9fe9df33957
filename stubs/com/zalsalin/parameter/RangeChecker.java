/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * Decides which values a parameter accepts.
 */
public interface RangeChecker {

    /**
     * Returns the type of the values this checker accepts.
     */
    ValueType getValueType();

    /**
     * Returns whether the value is acceptable.
     */
    boolean isInRange(Value value);
}
