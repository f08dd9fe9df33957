/*
 * Shows the current integer value of one parameter as label text. Either constructor resolves the
 * parameter and then calls setParameter, which registers the label as a property listener and
 * reads the initial value in one call. From then on, every value from the constructor or from
 * propertyChange goes through applyNewValue. That method formats the number on the event dispatch
 * thread and replaces negative numbers with fixed text when negatives are hidden.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParameterIntLabel class is used to display the value of an integer parameter
 * within a label.
 *
 */
public class ParameterIntLabel extends JLabel implements PropertyChangeListener {
    private final static Log log = LogFactory.getLog(ParameterIntLabel.class);

    private Parameter m_param;
    /**
     * When false, any value below zero is shown as m_negativeText instead of the number.
     */
    private boolean m_showNegatives;
    private String m_negativeText;

    /**
     * Constructor
     * @param parameter
     * @param showNegatives
     * @param negativeText
     */
    public ParameterIntLabel(Parameter parameter,
                               boolean showNegatives,
                               String negativeText) {
        m_param = parameter;
        m_showNegatives = showNegatives;
        m_negativeText = negativeText;
        try {
            setParameter(parameter);
        } catch (ParameterException e) {
            log.error("Unable to get parameter value", e);
            setEnabled(false);
        }
    }

    /**
     * Constructor
     * @param paramSet
     * @param paramId
     * @param showNegatives
     * @param negativeText
     */
    public ParameterIntLabel(ParameterSet paramSet,
                               String paramId,
                               boolean showNegatives,
                               String negativeText) {

        m_showNegatives = showNegatives;
        m_negativeText = negativeText;
        try {
            // Any ParameterException from the lookup or from registration is logged and leaves the
            // label disabled with no text.
            Parameter param = paramSet.getSingleParameter( new Id( paramId ));
            setParameter( param );
        } catch (ParameterException pe) {
            log.error("Unable to get parameter", pe);
            setEnabled( false );
        }
    }

    private void setParameter( Parameter param ) throws ParameterException{
        m_param = param;
        // A null parameter disables the label. Otherwise an IdStatusException while reading the
        // value is only logged, so the label stays enabled but empty.
        if(m_param != null){
            try {
                // Registering and reading happen in one call, so the label starts with the current
                // value and receives later changes.
                IdInfoValue iiv = m_param.addPropertyChangeListenerAndGet(this);
                int value = iiv.getInfoValue().getValue().intValue();
                applyNewValue(value);
            } catch (IdStatusException idSE) {
                log.error("Unable to get param value", idSE);
            }
        }else{
            setEnabled(false);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The new value is expected to be a Value; its integer form is shown.
        int value = ((Value) event.getNewValue()).intValue();
        applyNewValue(value);
    }

    private void applyNewValue(final int value) {
        // setText is deferred to the event dispatch thread because the value can arrive from the
        // parameter's notifier. For example, with negatives hidden, -1 shows m_negativeText; with
        // negatives shown, it shows "-1", and 0 always shows "0".
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (value < 0 && !m_showNegatives) {
                    setText(m_negativeText);
                } else {
                    setText(Integer.toString(value));
                }
            }
        });
    }
}
