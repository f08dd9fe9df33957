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

import java.beans.PropertyChangeListener;

/**
 * A set of parameters addressed by id. The id "*" in an id array stands for all parameters.
 */
public interface ParameterSet {

    IdInfo[] getInfo(Id[] ids) throws IdInfoStatusException;

    Parameter[] getParameter(Id[] ids) throws IdParameterStatusException;

    ParameterGroup[] getParameterGroups(Id[] ids) throws IdParameterGroupStatusException;

    Parameter getSingleParameter(Id id)
            throws IdParameterStatusException, IllegalArgumentException, ParameterNotFoundException;

    ParameterGroup getSingleParameterGroup(Id id)
            throws ParameterNotFoundException, IdParameterGroupStatusException;

    IdValue getSingleValue(Id id) throws IdValueStatusException, ParameterNotFoundException;

    void setValues(IdValue[] idValuePairs) throws IdStatusException;

    IdValue[] getValues(Id[] ids) throws IdValueStatusException;

    boolean contains(Id id) throws IdStatusException;

    void addListener(Id[] ids, PropertyChangeListener l) throws IdStatusException;

    IdInfoValue[] addListenerAndGet(Id[] ids, PropertyChangeListener l) throws IdInfoValueStatusException;

    IdInfoValue[] addListenerAndFireEvent(Id[] ids, PropertyChangeListener l) throws IdInfoValueStatusException;

    void addNode(ParameterSetTreeNode node) throws IllegalAddParameterSetTreeNodeException;

    IdInfoValue[] addValues(IdValue[] idValuePairs) throws IdInfoValueStatusException;

    void deleteParameters(Id[] ids) throws IdStatusException;

    void removeListener(Id[] ids, PropertyChangeListener l);
}
