/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.IdStatusException;

import java.beans.PropertyChangeListener;

/**
 * A parameter: an id, its info and its current value. Listeners get a PropertyChangeEvent
 * whose source is the parameter and whose new value is the new {@link Value}.
 */
public interface Parameter extends ParameterSetTreeNode {

    @Override
    Id getId();

    Value getValue() throws IdStatusException;

    /**
     * Sets the value.
     *
     * @throws IdStatusException if the value is refused
     */
    void setValue(Value value) throws IdStatusException;

    Info getInfo() throws IdStatusException;

    IdValue getIdValue() throws IdStatusException;

    boolean isWriteable() throws IdStatusException;

    boolean isEnabled() throws IdStatusException;

    void addPropertyChangeListener(PropertyChangeListener listener) throws IdStatusException;

    /**
     * Adds the listener and returns the current info and value.
     */
    IdInfoValue addPropertyChangeListenerAndGet(PropertyChangeListener listener) throws IdStatusException;

    void removePropertyChangeListener(PropertyChangeListener listener);
}
