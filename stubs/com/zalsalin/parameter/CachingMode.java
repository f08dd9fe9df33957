/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * How a client caches the values of remote parameters.
 */
public enum CachingMode {
    CACHE_ALL
}
