/*
 * Edits one IPv4-address parameter as four octet text fields joined by dot labels. The constructor
 * binds to the parameter only if it exists, is enabled and is writeable. It registers this panel
 * as a property listener and copies the current value into the fields; otherwise the panel is
 * marked unavailable. Typing marks the panel modified, tints the fields and notifies
 * ModificationListeners, and applyUserChanges joins the fields and queues the result through
 * ParameterModifyQueue. Engine updates refresh the fields on the event thread unless a request for
 * the parameter is still pending.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the IP v4 address string field
 */
public class ParameterIPV4StringField extends JPanel implements PropertyChangeListener {

    private static final Log log = LogFactory.getLog(ParameterIPV4StringField.class);
    private Parameter mParam;
    private Value mCurrentParamValue;
    /**
     * One field per octet, in address order; setValue and getValue both rely on index i matching
     * octet i.
     */
    private JFormattedTextField m_fields[] = new JFormattedTextField[4];
    /**
     * Set by any typed key and cleared by reset, apply or an engine update; it selects the
     * modified background colour.
     */
    private boolean mIsModified = false;
    /**
     * False when the parameter was missing or not editable; setEnabled combines it with the
     * caller's request, so the panel cannot be re-enabled while this is false.
     */
    private boolean mIsAvailable = true;
    private final ArrayList<ModificationListener> mListeners = new ArrayList<ModificationListener>();
    /**
     * Captured from the panel when the instance is created and used as the field background
     * whenever a field is not editable.
     */
    private final Color mBackgroundColorDisabled = this.getBackground();
    /**
     * Assigned from each new field in createField, so it holds the default background of the last
     * field created.
     */
    private Color mBackgroundColorEnabled;

    public interface ModificationListener {

        public void addressModified();
    }

    public ParameterIPV4StringField(ParameterSet params, String paramId) {
        initGUI();
        final Id id = new Id(paramId);
        try {
            if (params.contains(id)) {
                mParam = params.getSingleParameter(id);
                // A parameter that exists but is disabled or read-only is treated as missing:
                // mParam is cleared so the block below marks the panel unavailable.
                if (mParam.isEnabled() && mParam.isWriteable()) {
                    InfoValue iv = mParam.addPropertyChangeListenerAndGet(this).getInfoValue();
                    mCurrentParamValue = iv.getValue();
                    setValue(mCurrentParamValue.stringValue());
                } else {
                    mParam = null;
                }
            }
            if (mParam == null) {
                log.info("Parameter " + paramId + " does not exist, not enabled, or not writable - disabling control");
                // disable the field
                setIsAvailable(false);
            }
        } catch (ParameterException e) {
            log.error("Unable to get parameter info", e);
            // On a lookup failure only the enabled state is turned off; mIsAvailable stays true
            // and mCurrentParamValue stays null.
            setEnabled(false);
        }
    }

    private void initGUI() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        for (int i = 0; i < m_fields.length; i++) {
            m_fields[i] = createField();
            add(m_fields[i]);
            // A dot label goes between fields only, giving field, dot, field, dot, field, dot,
            // field.
            if (i < (m_fields.length - 1)) {
                add(new JLabel(" . "));
            }
        }
    }

    private void setValue(String newValue) {
        // The string "N/A" empties all four fields instead of being parsed as an address.
        if (newValue.compareTo("N/A") == 0) {
            for (JFormattedTextField field : m_fields) {
                setFieldText(field, "");
            }
        } else {
            String[] parts = newValue.split("\\.");
            if (parts.length != 4) {
                log.error("bad IP address: " + newValue);
                throw new IllegalArgumentException("Bad argument: " + newValue);
            }
            for (int i = 0; i < parts.length; i++) {
                setFieldText(m_fields[i], parts[i]);
            }
        }
    }

    /**
     * Undo changes which have been made but not applied
     */
    public void resetValue() {
        // Restores the last value received from the engine and clears the modified tint.
        setValue(mCurrentParamValue.stringValue());
        setModified(false);
    }

    public void applyUserChanges() throws ParseException {
        // Nothing is queued unless the user typed something and the joined address differs from
        // the last known value; if the text equals that value, the modified flag stays set.
        if (isModified()) {
            Value newValue = ValueFactory.getValue(getValue());
            if (mCurrentParamValue != null && !mCurrentParamValue.equals(newValue)) {
                ParameterModifyQueue.getInstance().setValueAsync(mParam, newValue);
                setModified(false);
            }
        }
    }

    public String getValue() throws ParseException {
        StringBuilder value = new StringBuilder();
        for (JFormattedTextField field : m_fields) {
            // commitEdit runs the DecimalByteFormatter and throws a ParseException for text
            // outside 0 to 255. An empty field commits to null and is rejected just below.
            field.commitEdit();
            Integer intValue = (Integer) field.getValue();
            if (intValue == null) {
                throw new ParseException("Invalid input", 0);
            }
            value.append(String.valueOf(intValue));
            value.append(".");
        }
        value.deleteCharAt(value.length() - 1);
        return value.toString();
    }

    private void setFieldText(JFormattedTextField field, String text) {
        // Null or empty text clears the field to a null value, which getValue later rejects.
        if (text == null || text.length() == 0) {
            field.setValue(null);
        } else {
            try {
                // Text that is not an integer is logged and replaced by 0 rather than aborting the
                // whole address.
                field.setValue(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                log.error(e);
                field.setValue(0);
            }
        }
        // A value the formatter cannot display, such as a part parsed to 300, makes the edit
        // invalid and is reported as an IllegalArgumentException.
        if (field.isEditValid() == false) {
            throw new IllegalArgumentException("Invalid field value: " + text);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // Both the panel and the editability of each field require availability. Backgrounds are
        // then recomputed because the editable state picks the colour.
        super.setEnabled(enable && isAvailable());
        for (JFormattedTextField field : m_fields) {
            field.setEditable((enable && isAvailable()));
        }
        setBackground(isModified());
    }

    /**
     * Returns whether this field is available (i.e. if the parameter exists
     * in the engine)
     *
     * @return whether the field is available
     */
    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Sets whether this field is available (i.e. if the parameter exists in
     * the engine)
     *
     * @param pIsAvailable whether the field is available
     */
    void setIsAvailable(boolean pIsAvailable) {
        mIsAvailable = pIsAvailable;
        this.setEnabled(mIsAvailable);
    }

    /**
     * For when update info is received from the engine
     *
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // While this control's own write for the parameter is still queued, incoming updates are
        // ignored so they do not overwrite the user's entry.
        if (ParameterModifyQueue.getInstance().requestPending(mParam)) {
            return;
        }
        LogFactory.getLog(this.getClass()).debug("Update from parameter received.");
        final Value newValue = (Value) evt.getNewValue();
        if (!mCurrentParamValue.equals(newValue)) {
            mCurrentParamValue = newValue;
            // The fields are changed on the event dispatch thread, because this listener is called
            // by the parameter, not by Swing.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setValue(newValue.stringValue());
                    setModified(false);
                }
            });
        }
    }

    /*
     * Returns a new field for the IP address
     */
    private JFormattedTextField createField() {
        // Each field's column width is the width of the character '2'; with three columns set
        // below, a field is about three digits wide.
        JFormattedTextField textField = new OctetTextField(new DecimalByteFormatter()) {

            @Override
            protected int getColumnWidth() {
                FontMetrics metrics = getFontMetrics(getFont());
                return metrics.charWidth('2');
            }
        };

        mBackgroundColorEnabled = textField.getBackground();

        // The verifier checks the text when focus tries to leave. COMMIT_OR_REVERT then commits
        // valid text and restores the last value otherwise.
        textField.setInputVerifier(new TextFieldInputVerifier());
        textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        textField.setColumns(3);
        textField.addKeyListener(new TextFieldKeyListener());
        return textField;
    }

    private void setModified(boolean isModified) {
        mIsModified = isModified;
        setBackground(isModified);
    }

    private void setBackground(boolean isModified) {
        for (JFormattedTextField field : m_fields) {
            // Modified fields always get the modified colour; otherwise editable fields use the
            // default field colour and read-only ones use the panel's colour.
            Color bgColor = (isModified ? ParameterTextComponentHelper.MODIFIED_COLOR
                    : (field.isEditable() ? mBackgroundColorEnabled : mBackgroundColorDisabled));
            field.setBackground((bgColor));
        }
    }

    /**
     * Returns whether the user has made changes in the text field that have not
     * yet been applied
     *
     * @return true if changes are pending, false otherwise
     */
    public boolean isModified() {
        return mIsModified;
    }

    public void addModificationListener(ModificationListener listener) {
        // The listener list is synchronized for add, remove and iteration. A listener that adds or
        // removes listeners from inside addressModified would change the list while it is being
        // iterated.
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeModificationListener(ModificationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private void notifyListeners() {
        synchronized (mListeners) {
            for (ModificationListener listener : mListeners) {
                listener.addressModified();
            }
        }
    }

    /* For all textual Input */
    private class TextFieldKeyListener extends KeyAdapter {

        @Override
        public void keyTyped(KeyEvent e) {
            // Fires for every typed key, including keys the formatter later rejects, so the panel
            // can be marked modified without any real change.
            setModified(true);
            notifyListeners();
        }
    }

    private class OctetTextField extends JFormattedTextField {

        private OctetTextField(AbstractFormatter formatter) {
            super(formatter);
        }

        @Override
        protected void invalidEdit() {
            // Called by JFormattedTextField when an edit cannot be accepted; it shows a localized
            // out-of-range error dialog over the main frame.
            JOptionPane.showMessageDialog(CinemaFrame.getInstance(),
                    CinemaBundle.getInstance().getString("Parameter_valueOutOfRangeMsg"),
                    CinemaBundle.getInstance().getString("Cinema_errorText"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private class DecimalByteFormatter extends DefaultFormatter {

        public DecimalByteFormatter() {
            super();
        }

        @Override
        public Object stringToValue(String string) throws ParseException {
            try {
                if (string == null || string.length() == 0) {
                    return null;
                }
                Integer rtn = Integer.valueOf(string.trim());
                if (rtn < 0 || rtn > 255) {
                    throw new ParseException("Value " + string + " out of range", 0);
                }
                return rtn;
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid integer value", 0);
            }
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            if (value == null) {
                return "";
            } else if (value instanceof Integer) {
                // A null value shows as empty text; any value other than an Integer is rejected.
                return String.format("%d", value);
            }
            throw new IllegalArgumentException("Expecting Integer, received " + value.getClass());
        }

        @Override
        public Class<Integer> getValueClass() {
            return Integer.class;
        }
    }

    private class TextFieldInputVerifier extends InputVerifier {

        public TextFieldInputVerifier() {
            super();
        }

        @Override
        public boolean verify(JComponent input) {
            if (input instanceof JFormattedTextField) {
                JFormattedTextField ftf = (JFormattedTextField) input;
                JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
                if (formatter != null) {
                    String text = ftf.getText();
                    if (text.length() == 0) {
                        return true;
                    }
                    try {
                        formatter.stringToValue(text);
                        return true;
                    } catch (ParseException pe) {
                        JOptionPane.showMessageDialog(CinemaFrame.getInstance(), pe.getMessage(),
                                CinemaBundle.getInstance().getString("Cinema_errorText"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
