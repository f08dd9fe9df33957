/*
 * Binds a JFormattedTextField to one parameter, named by an id string, through a
 * ParameterTextComponentHelper. The two-argument constructor creates the helper. setParameterSet
 * then binds the helper, and the display value is read back from it.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;

import javax.swing.JFormattedTextField;

public class ParameterFormattedTextField extends JFormattedTextField implements ParameterControl {
    private ParameterTextComponentHelper helper;

    public ParameterFormattedTextField(ParameterSet paramSet, String paramId, AbstractFormatter formatter) {
        this(paramId, formatter);
        setParameterSet(paramSet);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (helper != null) {
            helper.setExternallyEnabled(enabled);
        }
        // The requested state is passed to the helper first. The field itself is enabled only if
        // that request is true, the helper exists and the helper reports being bound, so an
        // unbound field stays disabled.
        enabled = enabled && helper != null && helper.isBound();
        super.setEnabled(enabled);
    }

    public ParameterFormattedTextField(String paramId, AbstractFormatter formatter) {
        super(formatter);
        helper = new ParameterTextComponentHelper(paramId, this);
    }

    public void setParameterSet(ParameterSet paramSet) {
        helper.setParameterSet(paramSet);
    }

    public Value getDisplayValue() {
        return helper.getDisplayValue();
    }

}
