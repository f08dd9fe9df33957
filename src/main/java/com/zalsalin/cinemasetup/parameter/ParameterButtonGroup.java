package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a ButtonGroup for use with button arrays whose states are determined
 * by cinemaSetup parameters.
 */
public class ParameterButtonGroup implements ParameterControl
{
    /**
     * commons logger
     */
    private static final Log log = LogFactory.getLog( ParameterButtonGroup.class );

    /**
     * Hidden button that is selected when the parameter holds a value with no matching button, so
     * no visible button stays selected.
     */
    private AbstractButton otherValueButton = new JRadioButton();
    private ButtonGroup buttonGroup = new ButtonGroup();
    private Map< Value, AbstractButton > valueToButtonMap = new HashMap< Value, AbstractButton >();
    /**
     * Per-value flags from setButtonEnabled. A value with no entry counts as enabled.
     */
    private Map< Value, Boolean > valueToEnableMap = new HashMap< Value, Boolean >();
    private boolean externallyEnabled = true;

    private Id paramId;
    private Parameter groupParam;

    // Invoked by parameter change event
    private PropertyChangeListener updateListener = new PropertyChangeListener()
    {
        // Called with each parameter change. selectValue moves the selection work onto the EDT.
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // get new value
            Value newVal = (Value) evt.getNewValue();
            // select appropriate button
            selectValue(newVal);
        }
    };

    // Invoked by queued modify request completion
    private ParameterModifyQueue.ModifyRequestListener requestListener = new ParameterModifyQueue.ModifyRequestListener()
    {
        @Override
        public void requestComplete(Id paramId, ParameterException error)
        {
            // if parameter set, and no error
            if (groupParam != null && error == null) {
                // After a successful set, the current value is read back so the selection matches
                // what the parameter holds. On error the selection is left as it is.
                try {
                    // get current value and select its button
                    Value paramValue = groupParam.getValue();
                    selectValue(paramValue);
                } catch (ParameterException pe) {
                    log.error("Error getting current param value", pe);
                }
            }
            // else = either no parameter or error setting the value - ignore
        }
    };

    /**
     *  Initializes the parameter set and parameter.  Additional buttons must be added individually by calling
     *  the add method.
     *
     *  @param paramSet parameter set
     *  @param groupParamIdString parameter id
     */
    public ParameterButtonGroup(ParameterSet paramSet, String groupParamIdString)
    {
        this(groupParamIdString);
        // The listener is not registered yet. Callers add their buttons first and then call
        // registerParameterListener, so the initial value finds its button instead of falling back
        // to the hidden one.
        setParameterSet(paramSet, false);
    }

    /**
     * Initializes the parameter id.  Additional buttons must be
     * added individually by calling the add method.  The parameter is
     * bound later when the parameter set is set.
     *
     *  @param groupParamIdString parameter id
     */
    public ParameterButtonGroup(String groupParamIdString)
    {
        paramId = new Id(groupParamIdString);

        // "other" button is never added, but must be part of group so that
        // clearing of a selection works properly
        buttonGroup.add(otherValueButton);
    }

    @Override
    public void setParameterSet(ParameterSet paramSet)
    {
        setParameterSet(paramSet, true);
    }

    /**
     * Sets the parameter set for this button group.
     *
     * @param paramSet - parameter set
     * @param registerListener - if true, immediately register parameter change listener for selected button.
     */
    public void setParameterSet(ParameterSet paramSet, boolean registerListener)
    {
        boolean bound = false;

        if (groupParam != null) {
            // Detaches from the old parameter first so a rebound group is no longer updated by it.
            groupParam.removePropertyChangeListener(updateListener);
        }

        if (paramSet != null) {
            try {
                // A missing parameter leaves the group unbound, which disables all its buttons.
                if (!paramSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling button group");
                }
                else {
                    groupParam = paramSet.getSingleParameter(paramId);
                    bound = true;
                }
            } catch (ParameterException pe) {
                log.error("Unable to get parameter", pe);
            }
        }

        if (!bound) {
            // Any failure also drops the previous parameter, so clicks stop sending values.
            groupParam = null;
        }
        else if (registerListener) {
            registerParameterListener();
        }
        setEnabled(externallyEnabled);
    }

    /**
     * Adds a button to the group.
     *
     * @param button button to add
     * @param paramValue value set to the parameter when button is pressed
     */
    public void add(AbstractButton button, final Value paramValue)
    {
        buttonGroup.add(button);
        // A value added twice maps to the later button. The earlier button stays in the group but
        // is never selected for that value.
        valueToButtonMap.put(paramValue, button);
        // set initial enable/disable
        setEnabled(externallyEnabled);

        // Creates listener used by this button
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (groupParam != null) {
                    // requestListener reselects the button for the resulting value once the queued
                    // set completes.
                    ParameterModifyQueue.getInstance().setValueAsync(groupParam, paramValue, requestListener);
                }
            }
        });
    }

    /**
     * Adds a button to the group. Parameter value can be string or Enum.
     * This method should only be used if string or Enum mapping to Value is unique
     * for the Id associated with the parameter set.
     *
     * @param button button to add
     * @param paramValue string or Enum value set to the parameter when button is pressed
     */
    public void add(AbstractButton button, String paramValue)
    {
        add(button, ValueFactory.getValue(paramValue));
    }

    /**
     * Selects the button associated with the specified value.
     *
     * @param value value associated with button
     */
    public void selectValue(final Value value)
    {
        AbstractButton button = valueToButtonMap.get(value);
        if (button == null) {
            log.error("Unrecognized value \"" + value + "\" for parameter " + paramId);
            // Selecting the hidden button clears the visible selection instead of leaving a stale
            // one.
            button = otherValueButton;
        }

        final AbstractButton finalButton = button;
        // update button group on EDT thread
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                // ButtonGroup changes must happen on the EDT. selectValue is reached from
                // parameter and modify-queue callbacks.
                buttonGroup.setSelected(finalButton.getModel(), true);
            }
        });
    }

    /**
     * Retrieves the parameter value, registers a listener so the parameter will be updated when it changes,
     * selects the radio button that corresponds to this value
     *
     * NOTE: In current implementation, this service must be called in order to update the radio button states
     */
    public void registerParameterListener()
    {
        if (groupParam == null) {
            return;
        }
        try {
            // Registers the listener and reads the current value in one call. The initial
            // selection and later change events then come from the same registration.
            IdInfoValue initValue = groupParam.addPropertyChangeListenerAndGet(updateListener);
            selectValue(initValue.getInfoValue().getValue());
        } catch (IdStatusException e) {
            log.error("Unable to register change listener", e);
            // Without a change listener the selection would go stale, so the group is disabled.
            setEnabled (false);
        }
    }


    /**
     * Explicitly enables or disables button associated with specified button value.
     *
     * @param buttonValue button value
     * @param enabled true to enable button (when parameter value changes)
     */
    public void setButtonEnabled(Value buttonValue, boolean enabled)
    {
        valueToEnableMap.put(buttonValue, enabled);

        // enable/disable associated button
        AbstractButton button = valueToButtonMap.get(buttonValue);
        if (button != null) {
            // Combined here only with the group-wide requested state. setEnabled additionally
            // requires a bound parameter.
            button.setEnabled(enabled && externallyEnabled);
        }
    }

    /**
     * Returns true if the button group is enabled.
     * @return true if the button group is enabled.
     */
    public boolean isEnabled()
    {
        // Returns the requested state. This can be true while every button is disabled for lack of
        // a parameter.
        return externallyEnabled;
    }

    /**
     * Explicitly enables or disables button group.
     * @param enabled true to enable button group.
     */
    public void setEnabled(boolean enabled)
    {
        externallyEnabled = enabled;
        enabled &= (groupParam != null);

        for (Value value : valueToButtonMap.keySet())
        {
            AbstractButton button = valueToButtonMap.get(value);
            // Example: a value never passed to setButtonEnabled gives true. One set to false stays
            // disabled even while the group is enabled.
            boolean buttonEnabled = (!valueToEnableMap.containsKey(value)) || valueToEnableMap.get(value);
            button.setEnabled(buttonEnabled && enabled);
        }
    }
}
