/* Replacement for the maker's utility library (com.zalsalin.util): written for CinemaSetup from its callers. */
package com.zalsalin.util;

/**
 * An unsigned 32 bit integer (0 to 0xFFFFFFFF).
 */
public class UnsignedInt32 extends Number {

    private static final long serialVersionUID = 1L;

    private final long value;

    /**
     * @throws IllegalArgumentException if the value is below 0 or above 0xFFFFFFFF
     */
    public UnsignedInt32(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("Not an unsigned 32 bit value: " + value);
        }
        this.value = value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
