/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.IllegalAddParameterSetTreeNodeException;

/**
 * Creates {@link LocalParameter}s and adds them to a parameter set.
 */
public final class LocalParameterFactory {

    private static final LocalParameterFactory INSTANCE = new LocalParameterFactory();

    private LocalParameterFactory() {
    }

    public static LocalParameterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a parameter and adds it to the set. Its value type is the range checker's,
     * or the default value's when there is no checker.
     *
     * @throws IllegalAddParameterSetTreeNodeException if the set refuses the parameter
     */
    public LocalParameter createParameter(Id id, Value defaultValue, RangeChecker rangeChecker,
                                          boolean readable, boolean writable, boolean enabled,
                                          NullParameterOwner owner, ParameterSet set)
            throws IllegalAddParameterSetTreeNodeException {
        ValueType type = rangeChecker != null ? rangeChecker.getValueType() : defaultValue.getType();
        ParameterInfo info = new BasicParameterInfo(type, rangeChecker, readable, writable, enabled);
        LocalParameter parameter = new LocalParameter(id, info, defaultValue, owner);
        set.addNode(parameter);
        return parameter;
    }
}
