/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import java.util.Objects;

/**
 * The {@link Value} implementation: a type and its content (Integer, Long for UNSIGNEDINT,
 * Float, Double, String, or null for NULL).
 */
final class SimpleValue implements Value {

    private final ValueType type;
    private final Object content;

    SimpleValue(ValueType type, Object content) {
        this.type = type;
        this.content = content;
    }

    @Override
    public ValueType getType() {
        return type;
    }

    @Override
    public int intValue() {
        if (content instanceof String) {
            return Integer.parseInt(((String) content).trim());
        }
        return content == null ? 0 : ((Number) content).intValue();
    }

    @Override
    public String stringValue() {
        return String.valueOf(content);
    }

    @Override
    public double doubleValue() {
        if (content instanceof String) {
            return Double.parseDouble((String) content);
        }
        return content == null ? 0 : ((Number) content).doubleValue();
    }

    @Override
    public float floatValue() {
        if (content instanceof String) {
            return Float.parseFloat((String) content);
        }
        return content == null ? 0 : ((Number) content).floatValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimpleValue)) {
            return false;
        }
        SimpleValue other = (SimpleValue) obj;
        return type == other.type && Objects.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + Objects.hashCode(content);
    }

    /**
     * Returns the display text, the same as {@link #stringValue()}.
     */
    @Override
    public String toString() {
        return stringValue();
    }
}
