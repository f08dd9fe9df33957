/*
 * A JTextField bound to one parameter, handing binding, help text and parsing of its text to a
 * ParameterTextComponentHelper it creates.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;

import javax.swing.JTextField;

public class ParameterTextField extends JTextField implements ParameterControl {

    private ParameterTextComponentHelper helper;

    public ParameterTextField(ParameterSet paramSet, String paramId) {
        this(paramId);
        setParameterSet(paramSet);
    }

    public ParameterTextField(String paramId) {
        helper = new ParameterTextComponentHelper(paramId, this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The helper is null until this class's constructor assigns it, so calls made before then
        // skip it.
        if (helper != null) {
            helper.setExternallyEnabled(enabled);
        }
        // Enabled only when requested and bound; the requested state stays in the helper so a
        // later rebind can reapply it.
        enabled &= (helper != null && helper.isBound());
        super.setEnabled(enabled);
    }

    public void setParameterSet(ParameterSet paramSet) {
        helper.setParameterSet(paramSet);
    }

    public Value getDisplayValue() {
        return helper.getDisplayValue();
    }

    public String getHelpText() {
        return helper.getHelpText();
    }

    /**
     * Sets the hint text that will be displayed if the text is empty
     */
    public void setHelpText(String helpText) {
        helper.setHelpText(helpText);
    }
}
