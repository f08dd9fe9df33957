package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Combo box binding to a cinemaSetup parameter, using ParameterModifyQueue
 * for updates.
 */
public class ParameterComboBox extends JComboBox implements PropertyChangeListener, ParameterControl
{
    /**
     * commons logger
     */
    private static final Log log = LogFactory.getLog( ParameterComboBox.class );

    private Id paramId;
    private Parameter param;
    /**
     * Last value known for the parameter. A selection equal to it is not sent, and a failed set
     * reselects it.
     */
    private Value currentValue;

    /**
     * Lets selectValue find the item for a parameter value. A value added twice maps to the later
     * item.
     */
    private Map<Value, ListItem> valueToListItemMap = new HashMap<Value, ListItem>();

    private boolean externallyEnabled = true;

    private static class ListItem
    {
        private Value value;
        private String displayValue;

        /**
         * List item for parameter values, displays value using toString method.
         * @param value value to set to parameter
         * @param displayValue value to display in combo box
         */
        public ListItem(Value value, String displayValue)
        {
            this.value = value;
            this.displayValue = displayValue;
        }

        public Value getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            // JComboBox renders items through toString, so this is the text shown in the list.
            return displayValue;
        }
    }

    private ParameterModifyQueue.ModifyRequestListener modifyListener = new ParameterModifyQueue.ModifyRequestListener()
    {
        @Override
        public void requestComplete(Id paramId, ParameterException error)
        {
            // On failure the selection goes back to the last known value. On success the change
            // listener brings in the new value.
            if (error != null) {
                // Reselect current value
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        selectValue(currentValue);
                    }
                });
            }
        }
    };

    /**
     * Binds the combo box to the parameter set without registering the change listener.
     * Call {@link ParameterComboBox#registerParameterListener} to initialize the
     * current combo box selection.
     *
     * @param paramSet parameter set
     * @param paramIdString parameter id
     *
     */
    public ParameterComboBox(ParameterSet paramSet, String paramIdString)
    {
        this(paramIdString);
        // No listener yet, so there is no initial selection and no item or focus handlers until
        // registerParameterListener is called.
        this.setParameterSet(paramSet, false);
    }

    /**
     * The current value of this parameter will need to be set later with the
     * {@link ParameterComboBox#registerParameterListener} method or some other equivalent.
     */
    public ParameterComboBox(String paramIdString)
    {
        this.paramId = new Id(paramIdString);

        // Starts unbound, so the combo box is disabled until a parameter set is supplied.
        this.setParameterSet(null);
    }

    /**
     * Explicitly enables or disables associated combo box.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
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
        setParameterSet(paramSet, true);
    }

    /**
     * Sets the parameter set for this combo box.
     *
     * @param paramSet - parameter set
     * @param registerListener - if true, immediately register parameter change listener.
     */
    public void setParameterSet(ParameterSet paramSet, boolean registerListener)
    {
        boolean bound = false;

        if (param != null) {
            // Detaches from the old parameter so its changes no longer update this box.
            param.removePropertyChangeListener(this);
        }

        if (paramSet != null) {
            try {
                if (!paramSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling combo box");
                    // Disabled at once. The setEnabled call below keeps it disabled because param
                    // stays null.
                    super.setEnabled (false);
                }
                else {
                    param = paramSet.getSingleParameter(paramId);
                    bound = true;
                    if (registerListener) {
                        // Must follow the assignment above, since registerParameterListener
                        // returns early while param is null.
                        registerParameterListener();
                    }
                }
            } catch (ParameterException e) {
                log.error("Unable to get parameter", e);
                super.setEnabled (false);
            }
        }

        if (!bound) {
            param = null;
        }
        setEnabled(externallyEnabled);
    }

    /**
     * Adds an item to the list.
     *
     * @param paramValue parameter value
     * @param displayValue string to display in combo box
     */
    public void addItem(Value paramValue, String displayValue)
    {
        addItem(new ListItem(paramValue, displayValue));
    }
    public void addItem(int paramValue, String displayValue)
    {
        addItem(ValueFactory.getValue(paramValue), displayValue);
    }
    /**
     * Adds the item to the list and records it for its parameter value.
     * @param item list item
     */
    public void addItem(ListItem item) {
        // Without this entry, selectValue could not find the item for its value.
        valueToListItemMap.put(item.getValue(), item);
        super.addItem(item);
    }

    /**
     * Selects combo box item associated with specified parameter value.
     *
     * @param value parameter value
     */
    public void selectValue(Value value)
    {
        ListItem item = valueToListItemMap.get(value);
        // A value with no item passes null, which clears the selection.
        setSelectedItem(item);
    }

    /**
     * Returns the parameter value for the currently selected item.
     *
     * @return Value for currently selected list item
     */
    public Value getSelectedValue()
    {
         ListItem item = (ListItem) this.getSelectedItem();
         if (item != null) {
             return item.getValue();
         }
         else {
             return null;
         }
    }


    public String getSelectedString() {
         ListItem item = (ListItem) this.getSelectedItem();
         if(item!=null)
            return item.toString();
         else
            return null;
    }

    /**
     * Sets the GUI selection for the param value, updates the value if the combo box is "reused", registers a listener so the parameter will be updated when it changes.
     * <p>
     * This method retrieves the parameter value, ultimately setting the "current" value of
     * the combo box.  This value will be used in the event another call is made to this method
     * to indicate a transition from a "reused" combo box to a different parameter.
     */
    public void registerParameterListener()
    {
        if (param == null) {
            return;
        }

        try {
            // Register property change listener and read the current value in one call
            IdInfoValue infoValue = param.addPropertyChangeListenerAndGet(this);
            // try to set initial value
            currentValue = infoValue.getInfoValue().getValue();
            // currentValue is set before selecting, so the resulting SELECTED event matches it and
            // nothing is sent back to the parameter.
            selectValue(currentValue);
        } catch (ParameterException pe) {
                    // The box is disabled, but the handlers below are still installed.
                    super.setEnabled (false);
        }

        // Handlers are installed once. Later calls after rebinding reuse them instead of stacking
        // duplicates.
        if (focusHandler == null) {
            focusHandler = new FocusHandler();
            this.addFocusListener(focusHandler);
        }
        if (itemStateChangeHandler == null) {
            itemStateChangeHandler = new ItemStateChangeHandler();
            this.addItemListener(itemStateChangeHandler);
        }
    }

    /**
     * Updates the current value and selection when the parameter changes.
     * @param evt Change event from param history
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                // Same order as in registerParameterListener: updating currentValue first keeps
                // the item handler from echoing the value back.
                currentValue = (Value) evt.getNewValue();
                selectValue(currentValue);
        }});
    }

    private ItemStateChangeHandler itemStateChangeHandler = null;
    /**
     * Sets the parameter when a different item is selected.
     */
    private class ItemStateChangeHandler implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Only SELECTED carries the new value. The DESELECTED event for the previous item is
            // ignored.
            if ( e.getStateChange() == ItemEvent.SELECTED &&
                (param != null) )    // don't waste time
            {
                ListItem item = (ListItem) e.getItem();
                Value selectedValue = item.getValue();
                // don't bother to set if same as current value
                if (!selectedValue.equals(currentValue)) {
                    // The box keeps the new item until the change listener confirms it, or until
                    // modifyListener reselects currentValue on error.
                    ParameterModifyQueue.getInstance().setValueAsync(param, selectedValue, modifyListener);
                    // new value will be set via change listener
                }
            }
        }
    }

    private FocusHandler focusHandler = null;
    private class FocusHandler implements FocusListener
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            // do nothing
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            // Focus moving to the popup list is temporary and is ignored.
            if (e.isTemporary()) {
                // if focus is temporary (pull down displayed), then keep scanning
                return;
            }

            // On permanent focus loss, a selection that still differs from the last known value is
            // sent again.
            if (param != null) {
                ListItem item = (ListItem) getSelectedItem();
                if (item != null) {
                    Value selectedValue = item.getValue();
                    // don't bother to set if same as current value
                    if ( !selectedValue.equals(currentValue) )  {
                        ParameterModifyQueue.getInstance().setValueAsync(param, selectedValue, modifyListener);
                        // new value will be set via change listener
                    }
                }
            }
        }
    } // FocusHandler
}
