/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.IdStatusException;

/**
 * A parameter kept in memory. It refuses values when it is not writeable, and values of
 * another type or out of range.
 */
public class LocalParameter extends AbstractParameter {

    private final NullParameterOwner owner;

    LocalParameter(Id id, ParameterInfo info, Value value, NullParameterOwner owner) {
        super(id, info, value);
        this.owner = owner;
    }

    /**
     * @throws IdStatusException with NOT_WRITEABLE or VALUE_OUT_OF_RANGE if the value is refused
     */
    @Override
    public void setValue(Value value) throws IdStatusException {
        ParameterInfo info = getInfo().asParameterInfo();
        if (!info.isWriteable()) {
            throw refused(StatusCode.NOT_WRITEABLE);
        }
        RangeChecker checker = info.getRangeChecker();
        if (value == null || value.getType() != info.getValueType()
                || (checker != null && !checker.isInRange(value))) {
            throw refused(StatusCode.VALUE_OUT_OF_RANGE);
        }
        updateValue(value);
    }

    private IdStatusException refused(StatusCode code) {
        return new IdStatusException(new IdStatus[] {new IdStatus(getId(), code)});
    }
}
