package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.NumberRangeChecker;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.RangeChecker;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JSpinner that is associated with a Parameter containing integer data. When the
 * Parameter is changed to a new value by some other mechanism the control is
 * automatically updated.
 * <P>
 * Use of this control requires a parameter set with a model that contains this parameter.
 * The parameter set may be specified in the constructor or set using
 * {@code setParameterSet(ParameterSet)}.
 */
public class ParameterIntSpinner extends JSpinner implements PropertyChangeListener, ParameterControl {

    private static final Log log = LogFactory.getLog(ParameterIntSpinner.class);

    private Id mParamId;
    private Parameter mParam;
    private Value mCurrentParamValue;
    private JFormattedTextField mTextField;
    private SpinnerModel model;
    private Integer mLowValue;
    private Integer mHighValue;
    private boolean mShowingDialog = false;
    private boolean externallyEnabled = true;
    private boolean mOwnModel; // the model was made here from the parameter's range

    /**
     * Create a spinner associated with a parameter contained in a parameter set
     *
     * @param params
     * @param id
     */
    public ParameterIntSpinner(ParameterSet params, String id) {
        this(params, id, null);
    }

    /**
     * Create a spinner associated with a parameter contained in a parameter set
     * @param params
     * @param paramIdString
     * @param model
     */
    public ParameterIntSpinner(ParameterSet params, String paramIdString, SpinnerModel model) {
        this(paramIdString, model);
        setParameterSet(params);
    }

    /**
     * Create a spinner control with no parameter set yet.
     *
     * @param paramIdString The id of the parameter
     */
    public ParameterIntSpinner(String paramIdString) {
        this(paramIdString, null);
    }

    /**
     * Create a spinner control with the given spinner model.
     *
     * @param paramIdString the id of the parameter
     * @param model The spinner model
     */
    public ParameterIntSpinner(String paramIdString, SpinnerModel model) {
        mParamId = new Id(paramIdString);
        this.model = model;
        // Fires for every model change, including the setValue calls made while binding and on
        // parameter updates. Comparing with mCurrentParamValue first keeps those from being queued
        // back as writes. Nothing is queued before the first bind, while mCurrentParamValue is
        // still null.
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                Value newValue = ValueFactory.getValue((Integer)getValue());
                if (mCurrentParamValue != null && !mCurrentParamValue.equals(newValue)) {
                    setModified(true);
                    ParameterModifyQueue.getInstance().setValueAsync(mParam, newValue);
                }
            }
        });
        setEditor(new NumberEditor(this)); // kept when setParameterSet() sets the model
        mTextField = ((DefaultEditor)getEditor()).getTextField();
        // This replaces the editor's own formatter, so typed text is checked against mLowValue and
        // mHighValue. Those can differ from the model's bounds after setLowValue or setHighValue.
        mTextField.setFormatterFactory(new IntegerFormatterFactory());
        mTextField.setInputVerifier(new TextFieldInputVerifier());
        //make ENTER key reset value if illegal data before parameter update
        mTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char ch = e.getKeyChar();
                if (ch == '\n') {
                    if (!mTextField.isEditValid()) {
                        mShowingDialog = true; //block input verifier while focus is transferred
                        JOptionPane.showMessageDialog(
                            CinemaFrame.getInstance(),
                            CinemaBundle.getInstance().getString("Parameter_valueOutOfRangeMsg"),
                            CinemaBundle.getInstance().getString("Cinema_errorText"),
                            JOptionPane.ERROR_MESSAGE);
                        mShowingDialog = false;
                        // Discards the rejected text and shows the last value received from the
                        // parameter again.
                        mTextField.setText(String.valueOf(mCurrentParamValue.intValue()));
                    }
                    setModified(false);
                } else {
                    //the beginning of a text change
                    setModified(true);
                }
            }
        });
        // Starts unbound, so setEnabled keeps the spinner disabled until a parameter set holding
        // the id is given.
        setParameterSet(null);
    }

    /**
     * Enable or disable the spinner. The requested state is remembered, but the
     * spinner stays disabled while no parameter is bound.
     *
     * @param enabled enable true to enable the spinner
     */
    @Override
    public void setEnabled(boolean enabled) {
        externallyEnabled = enabled;
        // The requested state stays in externallyEnabled so that binding a parameter later
        // restores it.
        enabled &= (mParam != null);
        super.setEnabled(enabled);
    }

    /**
     * Set a new parameter set.
     *
     * @param params a new parameter set
     */
    public void setParameterSet(ParameterSet params) {
        boolean bound = false;
        if (mParam != null) {
            // Stops updates from the previously bound parameter before another one is bound.
            mParam.removePropertyChangeListener(this);
        }
        if (params != null) {
            try {
                if (!params.contains(mParamId)) {
                    log.info("Parameter " + mParamId + " does not exist - disabling spinner");
                    setEnabled(false);
                } else {
                    mParam = params.getSingleParameter(mParamId);
                    assert(mParam.getIdValue().getValue().getType() == ValueType.INTEGER);
                    InfoValue infoValue = mParam.addPropertyChangeListenerAndGet(this).getInfoValue();
                    mCurrentParamValue = infoValue.getValue();
                    // Fallback range of -999999 to 999999, used when the parameter has no integer
                    // NumberRangeChecker.
                    mLowValue = -999999;
                    mHighValue = 999999;
                    RangeChecker rangeChecker = infoValue.getInfo().asParameterInfo().getRangeChecker();
                    if (rangeChecker != null && rangeChecker instanceof NumberRangeChecker && rangeChecker.getValueType().equals(ValueType.INTEGER)) {
                        NumberRangeChecker numberChecker = (NumberRangeChecker) rangeChecker;
                        mLowValue = numberChecker.getMin().intValue();
                        mHighValue = numberChecker.getMax().intValue();
                    }
                    //set the spinner model
                    if (model == null || mOwnModel) {
                        model = new SpinnerNumberModel(mCurrentParamValue.intValue(), mLowValue.intValue(), mHighValue.intValue(), 1);
                        mOwnModel = true;
                    } else {
                        if (model instanceof SpinnerNumberModel) {
                            SpinnerNumberModel m = (SpinnerNumberModel) model;
                            mLowValue = (Integer)m.getMinimum();
                            mHighValue = (Integer)m.getMaximum();
                        } else {
                            model = new SpinnerNumberModel(mCurrentParamValue.intValue(), mLowValue.intValue(), mHighValue.intValue(), 1);
                        }
                    }
                    setModel(model);
                    // mCurrentParamValue already holds this value, so the resulting change event
                    // queues nothing.
                    setValue(mCurrentParamValue.intValue());
                    mTextField.setValue(getValue()); // no change event when the new model already holds the value
                    bound = true;
                }
            } catch (ParameterException e) {
                log.error("Unable to get parameter info", e);
            }
        }
        if (!bound) {
            // Clears any parameter left from an earlier bind, so setEnabled below disables the
            // spinner.
            mParam = null;  //ignore attempt to set parameters
        }
        setEnabled(externallyEnabled); //update the internal spinner
    }

    public Integer getLowValue() {
        return mLowValue;
    }

    /**
     * Set the low value of the parameter. Any subsequent changes will use this
     * value as the low value.
     *
     * @param low the low value of the parameter.
     */
    public void setLowValue(Integer low) {
        // Only the text field check reads this; the model's minimum is unchanged, and the next
        // successful setParameterSet overwrites it.
        mLowValue = low;
    }

    public Integer getHighValue() {
        return mHighValue;
    }

    /**
     * Set the high value of the parameter. Any subsequent changes will use this
     * value as the high value.
     *
     * @param high the high value of the parameter.
     */
    public void setHighValue(Integer high) {
        // Only the text field check reads this; the model's maximum is unchanged, and the next
        // successful setParameterSet overwrites it.
        mHighValue = high;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // While a write of this parameter is pending, incoming values are ignored so the user's
        // value is not replaced on screen.
        if (ParameterModifyQueue.getInstance().requestPending(mParam)) {
            return;
        }
        // The model and text field are only touched on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Stored before setValue so the change listener sees equal values and does not
                // send this value back.
                mCurrentParamValue = (Value)event.getNewValue();
                int paramValue = mCurrentParamValue.intValue();
                if ((Integer)getValue() != paramValue) {
                    setValue(paramValue);
                }
                setModified(false);
            }
        });
    }

    /**
     * Configure the spinner control to use only the spinboxes for changing the value,
     * disabling parameter input directly into the text field part of the control.
     *
     * @param useSpinner true to only use the spinner, false to enable the text field
     */
    public void useSpinnerOnly(boolean useSpinner) {
        if (useSpinner) {
            JFormattedTextField tf = ((DefaultEditor)getEditor()).getTextField();
            // The background is set to white here even though the field is read-only; the next
            // setModified(false) turns it gray.
            tf.setEditable(false);
            tf.setBackground(Color.white);
        } else {
            JFormattedTextField tf = ((DefaultEditor)getEditor()).getTextField();
            tf.setEditable(true);
        }
    }

    /**
     * Sets the text field to the modified state (modified color background) or non-modified
     * state (white background if editable, gray otherwise)
     * @param isModified
     */
    private void setModified(boolean isModified) {
        if (isModified) {
            mTextField.setBackground(ParameterTextComponentHelper.MODIFIED_COLOR);
        } else {
            if (mTextField.isEditable()) {
                mTextField.setBackground(Color.white);
            } else {
                mTextField.setBackground(Color.gray);
            }
        }
    }

    /**
     * Support class for formatting input for the parameter text field part
     * of the spinner control. This is the standard stringToValue/valueToString
     * class used for formatted text.
     */
    public class IntegerFormatter extends DefaultFormatter {
        @Override
        public Class<Integer> getValueClass() {
            return Integer.class;
        }

        @Override
        public Object stringToValue(String string) throws ParseException {
            try {
                // Surrounding spaces are ignored, so " 42 " parses as 42. Text beyond the int
                // range fails in valueOf and is reported as an invalid integer.
                Integer value = Integer.valueOf(string.trim());
                // Bounds are inclusive and read at parse time: with 0 and 100, "100" parses and
                // "101" throws.
                if ((value.intValue() < mLowValue) || (value.intValue() > mHighValue)) {
                    throw new ParseException("Value " + string + " out of range", 0);
                }
                return value;
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid integer value", 0);
            }
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            if (value == null) {
                // A null value shows as an empty field.
                return "";
            } else {
                if (value instanceof Integer) {
                    return String.format("%d", value);
                } else {
                    throw new IllegalArgumentException("Expecting Integer, received " + value.getClass());
                }
            }
        }
    }

    /**
     * Private class to implement the formatter for the text field. This ensures
     * that only numeric data is allowed in the field.
     *
     */
    private class IntegerFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {
        @Override
        public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
            return new IntegerFormatter();
        }
    }

    /**
     * This private class implements a verifier for the text field part of the JSpinner.
     * A parse error is reported in a dialog unless another dialog is already showing.
     *
     */
    private class TextFieldInputVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            if (input instanceof JFormattedTextField) {
                JFormattedTextField ftf = (JFormattedTextField)input;
                JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
                if (formatter != null) {
                    String text = ftf.getText();
                    // Empty text passes, so focus may leave a blank field.
                    if (text.length() != 0) {
                        try {
                            formatter.stringToValue(text);
                        } catch (ParseException pe) {
                            // Skips the dialog when the Enter handler is already showing one; the
                            // field still fails verification.
                            if (!mShowingDialog) {
                                JOptionPane.showMessageDialog(CinemaFrame.getInstance(), pe.getMessage(),
                                    CinemaBundle.getInstance().getString("Cinema_errorText"),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                            // Returning false keeps focus in the field until its text parses.
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

}
