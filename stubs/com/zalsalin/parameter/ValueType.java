/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * The kinds of {@link Value}.
 */
public enum ValueType {
    NULL, INTEGER, UNSIGNEDINT, FLOAT, DOUBLE, STRING
}
