/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * An immutable parameter value. Values are equal when type and content are equal;
 * toString() gives the display text. Get them from {@link ValueFactory}.
 */
public interface Value {

    ValueType getType();

    int intValue();

    String stringValue();

    double doubleValue();

    float floatValue();
}
