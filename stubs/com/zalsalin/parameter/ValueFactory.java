/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * Creates {@link Value} instances.
 */
public final class ValueFactory {

    private ValueFactory() {
    }

    /**
     * Returns an INTEGER value.
     */
    public static Value getValue(int value) {
        return new SimpleValue(ValueType.INTEGER, value);
    }

    /**
     * Returns a STRING value.
     */
    public static Value getValue(String value) {
        return new SimpleValue(ValueType.STRING, value);
    }

    /**
     * Parses the text (trimmed for numbers) into a value of the given type.
     *
     * @throws IllegalArgumentException if the text is no value of that type
     */
    public static Value getValue(String text, ValueType type) {
        switch (type) {
        case NULL:
            return new SimpleValue(ValueType.NULL, null);
        case INTEGER:
            return getValue(Integer.parseInt(text.trim()));
        case UNSIGNEDINT:
            long number = Long.parseLong(text.trim());
            if (number < 0 || number > 0xFFFFFFFFL) {
                throw new IllegalArgumentException("Not an unsigned 32 bit value: " + text);
            }
            return new SimpleValue(ValueType.UNSIGNEDINT, number);
        case FLOAT:
            return new SimpleValue(ValueType.FLOAT, Float.parseFloat(text.trim()));
        case DOUBLE:
            return new SimpleValue(ValueType.DOUBLE, Double.parseDouble(text.trim()));
        default:
            return getValue(text);
        }
    }
}
