/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * The owner of local parameters that need no one told of their changes.
 */
public final class NullParameterOwner {

    private static final NullParameterOwner INSTANCE = new NullParameterOwner();

    private NullParameterOwner() {
    }

    public static NullParameterOwner getInstance() {
        return INSTANCE;
    }
}
