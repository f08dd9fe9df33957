package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple {@link javax.swing.JButton} subclass that can be used to set the value
 * of a parameter when clicked.
 */
public class ParameterButton extends JButton implements ParameterControl
{
    /**
     * commons logger
     */
    private static final Log log = LogFactory.getLog( ParameterButton.class );

    private Id paramId;
    private Parameter parameter;
    /**
     * The state last requested through setEnabled. The real state is this combined with whether a
     * parameter is bound.
     */
    private boolean externallyEnabled = true;

    /**
     * Creates a button for an existing parameter.
     *
     * @param buttonText text displayed on button
     * @param paramIdString parameter id
     * @param actionValue Value that is set when button is pressed
     */
    public ParameterButton(String buttonText, String paramIdString, final Value actionValue)
    {
        super(buttonText);
        this.paramId = new Id(paramIdString);

        addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Clicks do nothing while unbound. The value goes through the modify queue rather
                // than being set directly.
                if (parameter != null) {
                    ParameterModifyQueue.getInstance().setValueAsync(parameter, actionValue);
                }
            }
        });
        // Starts unbound, so the button stays disabled until a parameter set supplies the
        // parameter.
        setParameterSet(null);
    }

    /**
     * Explicitly enables or disables button.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        externallyEnabled = enabled;
        // An unbound button stays disabled even when enabled from outside, because a click could
        // not set anything.
        enabled &= (parameter != null);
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

        if (paramSet != null) {
            try {
                if (!paramSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling button");
                }
                parameter = paramSet.getSingleParameter(paramId);
                bound = true;
            } catch (ParameterException pe) {
                log.error("Unable to get parameter", pe);
            }
        }

        if (!bound) {
            parameter = null;
        }

        // Reapplies the requested state so the button follows whether binding succeeded.
        setEnabled(externallyEnabled);
    }
}
