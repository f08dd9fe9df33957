/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A group of parameters.
 */
public interface ParameterGroup extends ParameterSetTreeNode {
}
