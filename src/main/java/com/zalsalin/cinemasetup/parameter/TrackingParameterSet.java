package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfo;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.IdValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterGroup;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.ParameterSetTreeNode;
import com.zalsalin.parameter.exception.IdInfoStatusException;
import com.zalsalin.parameter.exception.IdInfoValueStatusException;
import com.zalsalin.parameter.exception.IdParameterGroupStatusException;
import com.zalsalin.parameter.exception.IdParameterStatusException;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.IdValueStatusException;
import com.zalsalin.parameter.exception.IllegalAddParameterSetTreeNodeException;
import com.zalsalin.parameter.exception.ParameterException;
import com.zalsalin.parameter.exception.ParameterNotFoundException;

import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

/**
 * A ParameterSet implementation that wraps another ParameterSet instance
 * and tracks which parameters have been requested via the Parameter object.
 */
public class TrackingParameterSet implements ParameterSet {
    /**
     * Only getParameter and getSingleParameter record ids. Every other method, including
     * getSingleValue and getValues, passes straight through without tracking.
     */
    private ParameterSet trackedSet;
    /**
     * Ids are stored as passed. A request counts in getUnrequestedIds only if its Id equals one
     * returned by getInfo.
     */
    private Set<Id> requestedIds = new HashSet<Id>();
    
    public TrackingParameterSet(ParameterSet trackedSet) {
        this.trackedSet = trackedSet;
    }
    
    public IdInfo[] getInfo(Id[] ids) throws IdInfoStatusException {
        return trackedSet.getInfo(ids);
    }

    public Parameter[] getParameter(Id[] ids) throws IdParameterStatusException {
        // Ids are recorded before the delegate call, so they are marked even when that call
        // throws.
        for (Id id : ids) {
            requestedIds.add(id);
        }
        return trackedSet.getParameter(ids);
    }

    public ParameterGroup[] getParameterGroups(Id[] ids) throws IdParameterGroupStatusException {
        return trackedSet.getParameterGroups(ids);
    }

    public Parameter getSingleParameter(Id id) throws IdParameterStatusException,
                                                      IllegalArgumentException,
                                                      ParameterNotFoundException {
        // Recorded only after the lookup succeeds, so a ParameterNotFoundException leaves the id
        // unrecorded.
        Parameter param = trackedSet.getSingleParameter(id);
        requestedIds.add(id);
        return param;
    }

    public ParameterGroup getSingleParameterGroup(Id id) throws ParameterNotFoundException,
                                                                IdParameterGroupStatusException {
        return trackedSet.getSingleParameterGroup(id);
    }

    public IdValue getSingleValue(Id id) throws IdValueStatusException,
                                                ParameterNotFoundException {
        return trackedSet.getSingleValue(id);
    }

    public void setValues(IdValue[] idValuePair) throws IdStatusException {
        trackedSet.setValues(idValuePair);
    }

    public IdValue[] getValues(Id[] ids) throws IdValueStatusException {
        return trackedSet.getValues(ids);
    }

    public boolean contains(Id id) throws IdStatusException {
        return trackedSet.contains(id);
    }

    public void addListener(Id[] ids, PropertyChangeListener listener) throws IdStatusException {
        trackedSet.addListener(ids, listener);
    }

    public IdInfoValue[] addListenerAndGet(Id[] ids, PropertyChangeListener listener) throws IdInfoValueStatusException {
        return trackedSet.addListenerAndGet(ids, listener);
    }

    public IdInfoValue[] addListenerAndFireEvent(Id[] ids, PropertyChangeListener listener) throws IdInfoValueStatusException {
        return trackedSet.addListenerAndFireEvent(ids, listener);
    }

    @Override
    public void addNode(ParameterSetTreeNode parameterSetTreeNode) throws IllegalAddParameterSetTreeNodeException {
        trackedSet.addNode(parameterSetTreeNode);
    }

    @Override
    public IdInfoValue[] addValues(IdValue[] idValuePairs) throws IdInfoValueStatusException {
        return trackedSet.addValues(idValuePairs);
    }

    @Override
    public void deleteParameters(Id[] ids) throws IdStatusException {
        trackedSet.deleteParameters(ids);
    }

    @Override
    public void removeListener(Id[] ids, PropertyChangeListener listener) {
        trackedSet.removeListener(ids, listener);
    }

    /**
     * Returns the list of Ids that have been requested via a call to
     * {@link #getSingleParameter(Id)} or {@link #getParameter(Id[])}.
     */
    public Set<Id> getRequestedIds() {
        // Returns the internal set itself, so later requests show up in it and changes made by the
        // caller affect tracking.
        return requestedIds;
    }

    /**
     * Returns a set of Ids from the ParameterSet that were not requested
     * via a call to {@link #getSingleParameter(Id)} or {@link #getParameter(Id[])}.
     */
    public Set<Id> getUnrequestedIds() throws ParameterException {
        // Deprecated parameters are left out even when they were never requested.
        Set<Id> unrequested = new HashSet<Id>();
        IdInfo[] allInfo = trackedSet.getInfo(new Id[] {new Id("*")});

        for (IdInfo info : allInfo) {
            Id id = info.getId();
            if (!requestedIds.contains(id) && !isDeprecated(id)) {
                unrequested.add(id);
            }
        }
        return unrequested;
    }
    
    /**
     * Returns whether the specified Id is a deprecated parameter.
     * @param paramId The parameter id to check
     * @return true if <code>paramId</code> is deprecated
     */
    private boolean isDeprecated(Id paramId) throws IdStatusException {
        String idString = paramId.toString();
        // The split is on a literal dot, so "Dev.deprecated.X" gives ["Dev", "deprecated", "X"].
        String[] elements = idString.split("\\.");

        // We always return false for parameter ids that are too short.
        if (elements.length < 2)
            return false;

        // Everything below "Device.deprecated" is itself deprecated.
        if (elements[1].equals("deprecated")) {
            // The match is case-sensitive, so only the lower-case segment counts.
            return true;
        }

        // Construct the corresponding "Device.deprecated" parameter id fron the given id.
        // "Device.Group.A" => "Device.deprecated.Group.A"
        // "Device.Group.SubGroup.A" => "Device.deprecated.Group.SubGroup.A"
        StringBuffer deprecatedParamId = new StringBuffer(elements[0]);
        deprecatedParamId.append(".deprecated");
        // Starts at 1 so every segment after the device part is copied below "deprecated".
        for (int i = 1; i < elements.length; i++) {
            deprecatedParamId.append('.');
            deprecatedParamId.append(elements[i]);
        }

        // Return true if parameter exists in the "Device.deprecated" category.
        return trackedSet.contains(new Id(deprecatedParamId.toString()));
    }
}
