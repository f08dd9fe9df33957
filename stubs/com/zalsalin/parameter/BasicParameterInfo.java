/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

/**
 * A fixed {@link ParameterInfo}.
 */
public class BasicParameterInfo implements ParameterInfo {

    private final ValueType type;
    private final RangeChecker checker;
    private final boolean readable;
    private final boolean writeable;
    private final boolean enabled;

    /**
     * @param checker the range checker, may be null
     */
    public BasicParameterInfo(ValueType type, RangeChecker checker, boolean readable,
                              boolean writeable, boolean enabled) {
        this.type = type;
        this.checker = checker;
        this.readable = readable;
        this.writeable = writeable;
        this.enabled = enabled;
    }

    @Override
    public ParameterInfo asParameterInfo() {
        return this;
    }

    @Override
    public boolean isWriteable() {
        return writeable;
    }

    @Override
    public ValueType getValueType() {
        return type;
    }

    @Override
    public RangeChecker getRangeChecker() {
        return checker;
    }

    @Override
    public boolean isReadable() {
        return readable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
