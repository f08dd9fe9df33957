/*
 * Binds a Swing text component to one parameter, looked up by id in a ParameterSet, and keeps the
 * shown text and the parameter value in step both ways. Parameter changes arrive through
 * propertyChange, which stores the new value and redraws the text on the event thread. Each
 * document edit is parsed and compared with the stored value, and the background is tinted while
 * they differ. Enter or loss of focus queues an asynchronous write through ParameterModifyQueue,
 * whose completion clears the tint and reverts the text on error; Escape discards edits. An
 * optional help text is shown in grey while the field is blank.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.cinemasetup.LengthLimitedDocument;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.RangeChecker;
import com.zalsalin.parameter.StringRangeChecker;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterTextComponentHelper implements FocusListener, PropertyChangeListener, DocumentListener, ParameterModifyQueue.ModifyRequestListener {

    private static final Log log = LogFactory.getLog(ParameterTextComponentHelper.class);

    /**
     * Background used while the text parses to a different value than the parameter's, or does not
     * parse at all.
     */
    public static final Color MODIFIED_COLOR = new Color(255, 145, 148);

    private final Id paramId;
    private final JTextComponent component;
    private final LengthLimitedDocument document;

    private String helpText;
    /**
     * True while the component holds helpText rather than user input; updateValue and textChanged
     * return early so the hint is never parsed or written.
     */
    private boolean showingHelp;

    protected Parameter param;
    /**
     * Last value known from the parameter; null while unbound.
     */
    protected Value currentValue;

    /**
     * True only once setParameterSet has found the parameter, attached this listener and shown its
     * value.
     */
    private boolean bound;
    // If we make multiple calls to setEnabled, the last one wins
    // So this holds whether or not the helper is externally enabled
    private boolean externallyEnabled = true;


    public ParameterTextComponentHelper(String paramIdString, JTextComponent component) {
        paramId = new Id(paramIdString);
        this.component = component;
        // Replaces the component's document so the length limit from a StringRangeChecker can be
        // applied to it.
        document = new LengthLimitedDocument();
        component.setDocument(document);
        document.addDocumentListener(this);
        component.addFocusListener(this);

        // A new keymap whose parent is the component's current one, so other bindings still
        // resolve while Escape and Enter are overridden for this component only.
        Keymap keymap = JTextComponent.addKeymap(null, component.getKeymap());
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Escape drops unsaved edits by rewriting the stored value's text.
                    updateText();
                }
            });
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    updateValue();
                }
            });
        component.setKeymap(keymap);

        // Starts unbound, with param and currentValue null.
        setParameterSet(null);
    }

    /**
     * Records the requested enabled state, which setParameterSet reapplies after each rebind.
     */
    public void setExternallyEnabled(boolean externallyEnabled) {
        this.externallyEnabled = externallyEnabled;
    }

    /**
     * The listener is removed from the previous parameter before the lookup; a null set, a missing
     * id or a ParameterException leaves the helper unbound with param and currentValue cleared.
     */
    public void setParameterSet(ParameterSet paramSet) {
        bound = false;
        if (paramSet != null) {
            try {
                if (param != null) {
                    param.removePropertyChangeListener(this);
                }
                if (!paramSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling text component");
                } else {
                    param = paramSet.getSingleParameter(paramId);
                    InfoValue infoValue = param.addPropertyChangeListenerAndGet(this).getInfoValue();
                    currentValue = infoValue.getValue();

                    // If the parameter uses a StringRangeChecker, then set the max length of the text document
                    RangeChecker rangeChecker = infoValue.getInfo().asParameterInfo().getRangeChecker();
                    // Only a StringRangeChecker sets the limit, e.g. a length of 16 caps the
                    // document at 16 characters; other checkers leave the current limit as it is.
                    if (rangeChecker != null && rangeChecker instanceof StringRangeChecker) {
                        StringRangeChecker stringChecker = (StringRangeChecker) rangeChecker;
                        document.setMaximumLength(stringChecker.getLength().intValue());
                    }

                    updateText();
                    // Set only after every step above succeeded, so a ParameterException thrown by
                    // them leaves the helper unbound.
                    bound = true;
                }
            } catch (ParameterException pe) {
                log.error("Unable to get parameter", pe);
            }
        }
        if (!bound) {
            if (param != null) {
                param.removePropertyChangeListener(this);
            }
            param = null;
            currentValue = null;
        }
        // When the component is a ParameterTextField, its setEnabled override also requires
        // isBound() before enabling.
        component.setEnabled(externallyEnabled);
    }

    public boolean isBound() {
        return bound;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
        if (helpText != null) {
            checkForEmptyText();
        }
    }

    public int getMaximumLength() {
        return document.getMaximumLength();
    }

    public void setMaximumLength(int maxLen) {
        document.setMaximumLength(maxLen);
    }

    /**
     * Removes the hint so the user starts typing into an empty field in normal colour.
     */
    public void focusGained(FocusEvent e) {
        if (showingHelp) {
            component.setText("");
            component.setForeground(Color.BLACK);
            showingHelp = false;
        }
    }

    public void focusLost(FocusEvent e) {
        // Commits before the hint check, so a field left blank is still submitted and then shows
        // the hint.
        updateValue();

        if (helpText != null) {
            checkForEmptyText();
        }
    }

    private void checkForEmptyText() {
        // Trimmed, so text of only spaces also counts as empty and is replaced by the hint.
        String text = component.getText().trim();
        if (text.length() == 0) {
            showingHelp = true;
            component.setText(helpText);
            component.setForeground(Color.LIGHT_GRAY);
        } else {
            showingHelp = false;
            component.setForeground(Color.BLACK);
        }
    }

    /**
     * Parses the text with the stored value's type and queues a write only when it differs; text
     * that ValueFactory rejects, e.g. "12a" for an INTEGER parameter, is replaced by the stored
     * value's text and the tint is cleared.
     */
    protected void updateValue() {
        if (showingHelp) {
            return;
        }

        try {
            Value newValue = getDisplayValue();
            if (newValue.equals(currentValue)) {
                return;
            }

            // The queue reports back through requestComplete on this helper.
            ParameterModifyQueue.getInstance().setValueAsync(param, newValue, this);
        } catch (IllegalArgumentException iae) {
            updateText();
            setModified(false);
        }
    }

    @Override
    public void requestComplete(Id paramId, final ParameterException error) {
        // The callback may come from a non-event thread, so component updates are posted with
        // invokeLater; on error the text reverts to currentValue.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (error != null) {
                        updateText();
                    }
                    setModified(false);
                }
            });
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Stored at once on the calling thread, while the redraw waits for the event thread and
        // overwrites any unsaved edits.
        currentValue = (Value) evt.getNewValue();
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateText();
                }
            });
    }

    public void insertUpdate(DocumentEvent e) {
        textChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        textChanged();
    }

    public void changedUpdate(DocumentEvent e) {
        textChanged();
    }

    /**
     * With a stored INTEGER 5, typing "5" clears the tint, while "6" or "5x" sets it.
     */
    private void textChanged() {
        if (showingHelp) {
            return;
        }

        boolean changed = false;
        try {
            Value fieldValue = ValueFactory.getValue(component.getText(), currentValue.getType());
            if (!fieldValue.equals(currentValue)) {
                changed = true;
            }
        } catch (IllegalArgumentException iae) {
            changed = true;
        }
        setModified(changed);
    }

    protected void setModified(boolean modified) {
        if (modified) {
            component.setBackground(MODIFIED_COLOR);
        } else {
            component.setBackground(Color.WHITE);
        }
    }

    public Value getDisplayValue() {
        return ValueFactory.getValue(component.getText(), currentValue.getType());
    }

    /**
     * Numbers are formatted with String.valueOf, e.g. DOUBLE 2 becomes "2.0", and a NULL value is
     * shown as the text "null".
     */
    protected void updateText() {
        String currentText;
        if (currentValue.getType() == ValueType.STRING) {
            currentText = currentValue.stringValue();
        } else if (currentValue.getType() == ValueType.INTEGER) {
            currentText = String.valueOf(currentValue.intValue());
        } else if (currentValue.getType() == ValueType.DOUBLE) {
            currentText = String.valueOf(currentValue.doubleValue());
        } else if (currentValue.getType() == ValueType.FLOAT) {
            currentText = String.valueOf(currentValue.floatValue());
        } else if (currentValue.getType() == ValueType.NULL) {
            currentText = "null";
        } else {
            currentText = currentValue.toString();
        }
        // Setting the text fires document events, so textChanged runs and normally clears the
        // tint.
        component.setText(currentText);
        if (helpText != null) {
            // The hint check runs later on the event thread, after this text has been set.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    checkForEmptyText();
                }
            });
        }
    }
}
