/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * Accepts numbers from min to max, both included.
 */
public class NumberRangeChecker implements RangeChecker {

    private final Value min;
    private final Value max;

    public NumberRangeChecker(Value min, Value max) {
        this.min = min;
        this.max = max;
    }

    public Value getMin() {
        return min;
    }

    public Value getMax() {
        return max;
    }

    /**
     * Returns the type of min.
     */
    @Override
    public ValueType getValueType() {
        return min.getType();
    }

    @Override
    public boolean isInRange(Value value) {
        if (value == null || value.getType() == ValueType.STRING || value.getType() == ValueType.NULL) {
            return false;
        }
        double number = value.doubleValue();
        return min.doubleValue() <= number && number <= max.doubleValue();
    }

    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }
}
