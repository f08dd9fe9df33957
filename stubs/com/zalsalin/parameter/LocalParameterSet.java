/* Replacement for the maker's parameter library (com.zalsalin.parameter): written for CinemaSetup from its callers. */
package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.IdInfoStatusException;
import com.zalsalin.parameter.exception.IdInfoValueStatusException;
import com.zalsalin.parameter.exception.IdParameterGroupStatusException;
import com.zalsalin.parameter.exception.IdParameterStatusException;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.IdValueStatusException;
import com.zalsalin.parameter.exception.IllegalAddParameterSetTreeNodeException;
import com.zalsalin.parameter.exception.ParameterNotFoundException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parameter set kept in memory, in the order the parameters were added. It has no groups.
 * The map is only touched under the set's lock; the parameters are called outside it, so
 * listeners are not run while the set is locked.
 */
public class LocalParameterSet implements ParameterSet {

    private final Map<Id, Parameter> parameters = new LinkedHashMap<Id, Parameter>();

    public LocalParameterSet() {
    }

    @Override
    public IdInfo[] getInfo(Id[] ids) throws IdInfoStatusException {
        List<Id> missing = new ArrayList<Id>();
        List<Parameter> found = find(ids, missing);
        if (!missing.isEmpty()) {
            throw new IdInfoStatusException(notFound(missing));
        }
        IdInfo[] result = new IdInfo[found.size()];
        for (int i = 0; i < result.length; i++) {
            Parameter parameter = found.get(i);
            try {
                result[i] = new IdInfo(parameter.getId(), parameter.getInfo());
            } catch (IdStatusException e) {
                throw new IdInfoStatusException(e.getMessage());
            }
        }
        return result;
    }

    @Override
    public Parameter[] getParameter(Id[] ids) throws IdParameterStatusException {
        List<Id> missing = new ArrayList<Id>();
        List<Parameter> found = find(ids, missing);
        if (!missing.isEmpty()) {
            throw new IdParameterStatusException(notFound(missing));
        }
        return found.toArray(new Parameter[0]);
    }

    /**
     * Returns no groups for "*"; any other id is not found.
     */
    @Override
    public ParameterGroup[] getParameterGroups(Id[] ids) throws IdParameterGroupStatusException {
        List<Id> missing = new ArrayList<Id>();
        for (Id id : ids) {
            if (!id.isWildcard()) {
                missing.add(id);
            }
        }
        if (!missing.isEmpty()) {
            throw new IdParameterGroupStatusException(notFound(missing));
        }
        return new ParameterGroup[0];
    }

    /**
     * @throws IllegalArgumentException for "*"
     * @throws ParameterNotFoundException for an unknown id
     */
    @Override
    public Parameter getSingleParameter(Id id)
            throws IdParameterStatusException, IllegalArgumentException, ParameterNotFoundException {
        return single(id);
    }

    /**
     * Always throws ParameterNotFoundException: the set has no groups.
     */
    @Override
    public ParameterGroup getSingleParameterGroup(Id id)
            throws ParameterNotFoundException, IdParameterGroupStatusException {
        throw new ParameterNotFoundException(notFound(Arrays.asList(id)));
    }

    @Override
    public IdValue getSingleValue(Id id) throws IdValueStatusException, ParameterNotFoundException {
        try {
            return single(id).getIdValue();
        } catch (IdStatusException e) {
            throw new IdValueStatusException(e.getMessage());
        }
    }

    /**
     * Sets each value through its parameter; throws one exception naming all that failed.
     */
    @Override
    public void setValues(IdValue[] idValuePairs) throws IdStatusException {
        List<IdStatus> failed = new ArrayList<IdStatus>();
        for (IdValue pair : idValuePairs) {
            Parameter parameter = get(pair.getId());
            if (parameter == null) {
                failed.add(new IdStatus(pair.getId(), StatusCode.PARAMETER_NOT_FOUND));
                continue;
            }
            try {
                parameter.setValue(pair.getValue());
            } catch (IdStatusException e) {
                failed.addAll(Arrays.asList(e.getStatusArray()));
            }
        }
        if (!failed.isEmpty()) {
            throw new IdStatusException(failed.toArray(new IdStatus[0]));
        }
    }

    @Override
    public IdValue[] getValues(Id[] ids) throws IdValueStatusException {
        List<Id> missing = new ArrayList<Id>();
        List<Parameter> found = find(ids, missing);
        if (!missing.isEmpty()) {
            throw new IdValueStatusException(notFound(missing));
        }
        IdValue[] result = new IdValue[found.size()];
        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = found.get(i).getIdValue();
            } catch (IdStatusException e) {
                throw new IdValueStatusException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns whether the parameter exists; for "*", whether the set has any.
     */
    @Override
    public synchronized boolean contains(Id id) throws IdStatusException {
        return id.isWildcard() ? !parameters.isEmpty() : parameters.containsKey(id);
    }

    @Override
    public void addListener(Id[] ids, PropertyChangeListener l) throws IdStatusException {
        List<Id> missing = new ArrayList<Id>();
        List<Parameter> found = find(ids, missing);
        if (!missing.isEmpty()) {
            throw new IdStatusException(notFoundStatuses(missing));
        }
        for (Parameter parameter : found) {
            parameter.addPropertyChangeListener(l);
        }
    }

    @Override
    public IdInfoValue[] addListenerAndGet(Id[] ids, PropertyChangeListener l)
            throws IdInfoValueStatusException {
        List<Id> missing = new ArrayList<Id>();
        List<Parameter> found = find(ids, missing);
        if (!missing.isEmpty()) {
            throw new IdInfoValueStatusException(notFound(missing));
        }
        IdInfoValue[] result = new IdInfoValue[found.size()];
        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = found.get(i).addPropertyChangeListenerAndGet(l);
            } catch (IdStatusException e) {
                throw new IdInfoValueStatusException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Adds the listener as addListenerAndGet does, then sends it an event with each
     * parameter's current value.
     */
    @Override
    public IdInfoValue[] addListenerAndFireEvent(Id[] ids, PropertyChangeListener l)
            throws IdInfoValueStatusException {
        IdInfoValue[] result = addListenerAndGet(ids, l);
        for (IdInfoValue idInfoValue : result) {
            Id id = idInfoValue.getId();
            l.propertyChange(new PropertyChangeEvent(get(id), id.toString(), null,
                                                     idInfoValue.getInfoValue().getValue()));
        }
        return result;
    }

    /**
     * Adds a parameter.
     *
     * @throws IllegalAddParameterSetTreeNodeException if the node is no parameter or its id is taken
     */
    @Override
    public synchronized void addNode(ParameterSetTreeNode node) throws IllegalAddParameterSetTreeNodeException {
        if (!(node instanceof Parameter)) {
            throw new IllegalAddParameterSetTreeNodeException("Not a parameter: " + node);
        }
        if (parameters.containsKey(node.getId())) {
            throw new IllegalAddParameterSetTreeNodeException("Duplicate parameter id: " + node.getId());
        }
        parameters.put(node.getId(), (Parameter) node);
    }

    /**
     * Creates a writeable parameter without range checker for each new id; sets the value
     * of the ids that exist.
     */
    @Override
    public IdInfoValue[] addValues(IdValue[] idValuePairs) throws IdInfoValueStatusException {
        IdInfoValue[] result = new IdInfoValue[idValuePairs.length];
        for (int i = 0; i < result.length; i++) {
            IdValue pair = idValuePairs[i];
            try {
                Parameter parameter = addNew(pair);
                if (parameter == null) {
                    parameter = get(pair.getId());
                    parameter.setValue(pair.getValue());
                }
                result[i] = new IdInfoValue(parameter.getId(),
                                            new InfoValue(parameter.getInfo(), parameter.getValue()));
            } catch (IdStatusException e) {
                throw new IdInfoValueStatusException(e.getMessage());
            }
        }
        return result;
    }

    @Override
    public synchronized void deleteParameters(Id[] ids) throws IdStatusException {
        List<Id> missing = new ArrayList<Id>();
        for (Id id : ids) {
            if (id.isWildcard()) {
                parameters.clear();
            } else if (parameters.remove(id) == null) {
                missing.add(id);
            }
        }
        if (!missing.isEmpty()) {
            throw new IdStatusException(notFoundStatuses(missing));
        }
    }

    @Override
    public void removeListener(Id[] ids, PropertyChangeListener l) {
        for (Parameter parameter : find(ids, new ArrayList<Id>())) {
            parameter.removePropertyChangeListener(l);
        }
    }

    private synchronized Parameter get(Id id) {
        return parameters.get(id);
    }

    /**
     * Returns the parameters of the ids ("*" = all) and adds the unknown ids to missing.
     */
    private synchronized List<Parameter> find(Id[] ids, List<Id> missing) {
        List<Parameter> found = new ArrayList<Parameter>();
        for (Id id : ids) {
            if (id.isWildcard()) {
                found.addAll(parameters.values());
            } else if (parameters.containsKey(id)) {
                found.add(parameters.get(id));
            } else {
                missing.add(id);
            }
        }
        return found;
    }

    private synchronized Parameter single(Id id) throws ParameterNotFoundException {
        if (id.isWildcard()) {
            throw new IllegalArgumentException("A single parameter cannot be \"*\"");
        }
        Parameter parameter = parameters.get(id);
        if (parameter == null) {
            throw new ParameterNotFoundException(notFound(Arrays.asList(id)));
        }
        return parameter;
    }

    /**
     * Adds a new local parameter for the pair, or returns null if the id exists.
     */
    private synchronized Parameter addNew(IdValue pair) {
        if (parameters.containsKey(pair.getId())) {
            return null;
        }
        ParameterInfo info = new BasicParameterInfo(pair.getValue().getType(), null, true, true, true);
        Parameter parameter = new LocalParameter(pair.getId(), info, pair.getValue(),
                                                 NullParameterOwner.getInstance());
        parameters.put(pair.getId(), parameter);
        return parameter;
    }

    private static IdStatus[] notFoundStatuses(List<Id> missing) {
        IdStatus[] statuses = new IdStatus[missing.size()];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = new IdStatus(missing.get(i), StatusCode.PARAMETER_NOT_FOUND);
        }
        return statuses;
    }

    private static String notFound(List<Id> missing) {
        return Arrays.toString(notFoundStatuses(missing));
    }
}
