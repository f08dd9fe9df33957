/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * A set of status codes, e.g. the ones a client wants to ignore.
 */
public class StatusCodeSet {

    /** The set without codes. */
    public static final StatusCodeSet EMPTY = new StatusCodeSet();

    private final EnumSet<StatusCode> codes = EnumSet.noneOf(StatusCode.class);

    public StatusCodeSet(StatusCode... codes) {
        this.codes.addAll(Arrays.asList(codes));
    }

    public boolean contains(StatusCode code) {
        return codes.contains(code);
    }
}
