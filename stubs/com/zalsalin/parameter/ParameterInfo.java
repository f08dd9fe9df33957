/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * Describes a parameter: its value type, range and access.
 */
public interface ParameterInfo extends Info {

    boolean isWriteable();

    ValueType getValueType();

    /**
     * Returns the range checker, or null if the parameter has none.
     */
    RangeChecker getRangeChecker();

    boolean isReadable();

    boolean isEnabled();
}
