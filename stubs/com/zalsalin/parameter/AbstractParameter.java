/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.IdStatusException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A parameter holding its id, info and current value; subclasses decide how values are set.
 */
public abstract class AbstractParameter implements Parameter {

    private final Id id;
    private final ParameterInfo info;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private Value value;

    protected AbstractParameter(Id id, ParameterInfo info, Value value) {
        this.id = id;
        this.info = info;
        this.value = value;
    }

    @Override
    public Id getId() {
        return id;
    }

    @Override
    public synchronized Value getValue() throws IdStatusException {
        return value;
    }

    @Override
    public Info getInfo() throws IdStatusException {
        return info;
    }

    @Override
    public IdValue getIdValue() throws IdStatusException {
        return new IdValue(id, getValue());
    }

    @Override
    public boolean isWriteable() throws IdStatusException {
        return info.isWriteable();
    }

    @Override
    public boolean isEnabled() throws IdStatusException {
        return info.isEnabled();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) throws IdStatusException {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public IdInfoValue addPropertyChangeListenerAndGet(PropertyChangeListener listener)
            throws IdStatusException {
        addPropertyChangeListener(listener);
        return new IdInfoValue(id, new InfoValue(getInfo(), getValue()));
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Stores the new value and, if it differs from the old one, tells the listeners
     * (property name = the id string).
     */
    protected void updateValue(Value newValue) {
        Value oldValue;
        synchronized (this) {
            oldValue = value;
            value = newValue;
        }
        changeSupport.firePropertyChange(id.toString(), oldValue, newValue);
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
