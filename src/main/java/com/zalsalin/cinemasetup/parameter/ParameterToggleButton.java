/*
 * A toggle button that shows an integer parameter as a boolean, where 0 means unselected and any
 * other value selected. Clicks queue a write of 1 or 0 through ParameterModifyQueue, and parameter
 * changes update the selection on the event thread. A missing parameter or a failed lookup
 * disables the button.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterToggleButton extends JToggleButton {
    private static final Log log = LogFactory.getLog(ParameterToggleButton.class);

    private static final int BOOLEAN_TRUE = 1;
    private static final int BOOLEAN_FALSE = 0;

    public ParameterToggleButton(ParameterSet paramSet, String paramId) {
        try {
            if (!paramSet.contains(new Id(paramId))) {
                log.info("Parameter " + paramId + " does not exist - disabling toggle button");
                setEnabled(false);
            } else {
                final Parameter param = paramSet.getSingleParameter(new Id(paramId));
                
                // The listener is registered and the initial value read in one call, before the
                // click handler is added.
                int initValue = param.addPropertyChangeListenerAndGet(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        final int value = ((Value) evt.getNewValue()).intValue();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Any nonzero value, e.g. 2, selects the button.
                                setSelected(value != BOOLEAN_FALSE);
                            }
                        });
                    }
                }).getInfoValue().getValue().intValue();

                // Only user clicks fire action events; setSelected does not, so selection changes
                // made from parameter updates are not written back.
                addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int value = isSelected() ? BOOLEAN_TRUE : BOOLEAN_FALSE;
                        ParameterModifyQueue.getInstance().setValueAsync(param, ValueFactory.getValue(value));
                    }
                });

                // Sets the starting state without triggering a write, since setSelected fires no
                // action event.
                setSelected(initValue != BOOLEAN_FALSE);
            }
        } catch (ParameterException pe) {
            log.error("Unable to get parameter for id " + paramId, pe);
            setEnabled(false);
        }
    }
}
