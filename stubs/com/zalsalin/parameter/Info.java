/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * Describes a node of a parameter set.
 */
public interface Info {

    /**
     * Returns this info as the info of a parameter.
     */
    ParameterInfo asParameterInfo();
}
