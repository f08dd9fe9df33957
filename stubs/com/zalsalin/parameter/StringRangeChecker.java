/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.util.UnsignedInt32;

/**
 * Accepts strings up to a maximum length.
 */
public class StringRangeChecker implements RangeChecker {

    private final UnsignedInt32 maxLength;

    public StringRangeChecker(UnsignedInt32 maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Returns the maximum text length.
     */
    public UnsignedInt32 getLength() {
        return maxLength;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.STRING;
    }

    @Override
    public boolean isInRange(Value value) {
        return value != null && value.getType() == ValueType.STRING
                && value.stringValue().length() <= maxLength.longValue();
    }
}
