/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * Why an operation on a parameter failed.
 */
public enum StatusCode {
    NOT_WRITEABLE, VALUE_OUT_OF_RANGE, PARAMETER_NOT_FOUND,
    PROTOCOL_DISCONNECTED, PROTOCOL_NOT_RESPONDING, PROTOCOL_ERROR
}
