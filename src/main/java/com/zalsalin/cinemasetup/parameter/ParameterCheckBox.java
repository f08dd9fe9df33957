package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specialized check box implementation with binding to a cinemaSetup
 * parameter.  State changes are handled using an {@link #itemStateChanged}
 * override, so no additional item listeners are required.
 *
 * <p> If the parameter associated with this check box is modified by some other
 * client, the modification will be reflected by the selection state of the
 * check box. </p>
 */
public class ParameterCheckBox extends JCheckBox
    implements PropertyChangeListener, ItemListener, ParameterControl
{
    /**
     * commons logger
     */
    private static final Log log = LogFactory.getLog( ParameterCheckBox.class );

    private Id paramId;
    private Parameter param;
    private boolean externallyEnabled = true;
    /**
     * Written when checked. Any parameter value not equal to this shows as unchecked, including
     * unexpected values.
     */
    private Value selectedValue;
    private Value deselectedValue;

    /**
     * Creates a check box for an existing parameter (checked for value = 1, unchecked == 0).
     *
     * @param paramSet parameter set
     * @param paramIdString parameter id
     */
    public ParameterCheckBox(ParameterSet paramSet, String paramIdString)
    {
        // Default mapping: value 1 checks the box and 0 unchecks it.
        this(paramSet, paramIdString, ValueFactory.getValue(1), ValueFactory.getValue(0), null);
    }

    public ParameterCheckBox(ParameterSet paramSet, String paramIdString, String label)
    {
        this(paramSet, paramIdString, ValueFactory.getValue(1), ValueFactory.getValue(0), label);
    }

    /**
     * Creates a check box for an existing parameter.
     *
     * @param paramSet parameter set
     * @param paramIdString parameter id
     * @param selectedValue value set when check box is checked
     * @param deselectedValue value set when check box is unchecked
     */
    public ParameterCheckBox(
            ParameterSet paramSet,
            String paramIdString,
            Value selectedValue,
            Value deselectedValue)
    {
        this(paramSet, paramIdString, selectedValue, deselectedValue, null);
    }

    public ParameterCheckBox(
            ParameterSet paramSet,
            String paramIdString,
            Value selectedValue,
            Value deselectedValue,
            String label)
    {
        this(paramIdString, selectedValue, deselectedValue, label);
        setParameterSet(paramSet);
    }


    /**
     * Creates and setups the parameter ID, selected/deselected Value, and label.
     * Call setParameterSet() explicitly to initialize parameter value
     */
    public ParameterCheckBox(String paramIdString, String label)
    {
        this(paramIdString, ValueFactory.getValue(1), ValueFactory.getValue(0), label);
    }

    public ParameterCheckBox(String paramIdString)
    {
        this(paramIdString, ValueFactory.getValue(1), ValueFactory.getValue(0), null);
    }


    /**
     * Creates and setups the parameter ID, selected/deselected Value, and label.
     * Call setParameterSet() explicitly to initialize parameter value
     */
    public ParameterCheckBox(String paramIdString, Value selectedValue, Value deselectedValue, String label)
    {
        super(label);
        this.paramId = new Id(paramIdString);
        this.selectedValue = selectedValue;
        this.deselectedValue = deselectedValue;
        // The box handles its own item events. setParameterValue removes this listener while it
        // applies a value from the parameter.
        this.addItemListener(this);

        // Starts unbound, so the box is unchecked and disabled until a parameter set is supplied.
        this.setParameterSet(null);
    }

    /**
     * Explicitly enables or disables check box.
     */
    @Override
    public void setEnabled(boolean enabled) {
        externallyEnabled = enabled;
        enabled &= (param != null);
        super.setEnabled(enabled);
    }

    /**
     * Sets the parameter set from which the parameter is retrieved.
     * @param paramSet parameter set
     */
    @Override
    public void setParameterSet(ParameterSet paramSet)
    {
        boolean bound = false;

        if (param != null) {
            // Detaches from the old parameter so its changes no longer reach this box.
            param.removePropertyChangeListener(this);
            param = null;
        }

        Value initValue = null;

        if (paramSet != null) {
            try {
                if (!paramSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling checkbox");
                } else {
                    param = paramSet.getSingleParameter(paramId);
                    // Register property change listener and read the current value in one call
                    IdInfoValue idInfoValue = param.addPropertyChangeListenerAndGet(this);
                    initValue = idInfoValue.getInfoValue().getValue();
                    // Counts as bound only after both the lookup and the listener registration
                    // succeeded.
                    bound = true;
                }
            } catch (ParameterException pe) {
                log.error("Unable to get parameter", pe);
            }
        }

        if (!bound) {
            param = null;
        }

        // Retain a reference so the value can be retrieved from the Runnable
        // below.
        final Value finalInitValue = initValue;

        // Copied into finals for the runnable. The visible state is updated on the EDT because
        // setParameterSet may be called from another thread.
        final boolean finalBound = bound;
        // update state on EDT thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!finalBound) {
                    // Unchecking here fires itemStateChanged, but param is null when unbound, so
                    // nothing is sent.
                    setSelected(false);
                }
                else {
                    if (finalInitValue != null) {
                        setParameterValue(finalInitValue);
                    }
                }
                // Applied after the selection so the enable state reflects the binding outcome.
                ParameterCheckBox.this.setEnabled(externallyEnabled);
            }});
    }

    private void setParameterValue(Value value)
    {
        // Without removing the listener, a value received from the parameter would be queued back
        // to it as a modify request.
        removeItemListener(this); // the parameter's own value is not sent back to it
        // Only selectedValue checks the box. deselectedValue and any other value uncheck it.
        setSelected(value.equals(selectedValue));
        addItemListener(this);
    }

    /**
     * Updates UI when parameter changes.
     * @param evt property change event
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // update state on EDT thread
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                Value value = (Value) evt.getNewValue();
                setParameterValue(value);
            }});
    }

    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        // Unbound: user clicks change only the display.
        if (param == null) {
            return;
        }

        Value val;
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            val = selectedValue;
        }
        else if (ie.getStateChange() == ItemEvent.DESELECTED) {
            val = deselectedValue;
        }
        else {
            // can happen
            return;
        }

        // Sent asynchronously through the modify queue. The box already shows the new state before
        // the parameter changes.
        ParameterModifyQueue.getInstance().setValueAsync(param, val);
    }
}
