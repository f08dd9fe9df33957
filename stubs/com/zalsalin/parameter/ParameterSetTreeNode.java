/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A node of a parameter set: a parameter or a group.
 */
public interface ParameterSetTreeNode {

    Id getId();
}
