/*
 * Shows one parameter's current value as label text, an icon, or both, and keeps it current by
 * listening for the parameter's change events. setParameterSet looks the parameter up by id,
 * setParameter registers this label as a listener and reads the starting value, and the label is
 * enabled only when that binding succeeds. Each value change, suffix change or new mapping that
 * matches the current value runs refresh. refresh takes text from the display map, or else from a
 * type-based rendering plus the suffix, and an icon from the icon map, then applies them on the
 * Swing event thread.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.ParameterException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterLabel extends JLabel implements PropertyChangeListener, ParameterControl {

    private static final Log log = LogFactory.getLog(ParameterLabel.class);

    /**
     * Both maps are created on the first mapping call and looked up by Value equality, so a
     * mapping only matches values that are equal to its key.
     */
    private Map<Value,String> valueToDisplayMap;
    private Map<Value,ImageIcon> valueToIconMap;

    private String suffix;
    private Value currentValue;
    private boolean defaultTextRenderingEnabled = true;
    private boolean dynamicTextEnabled = true;
    private boolean dynamicImageEnabled = true;

    private Id paramId;
    private Parameter param;

    /**
     * Binds directly without a parameter set and leaves paramId null; if reading the value fails,
     * the label is disabled.
     */
    @Deprecated
    public ParameterLabel(Parameter parameter) {
        try {
            setParameter(parameter);
        } catch (ParameterException pe) {
            log.error("Unable to get parameter value", pe);
            setEnabled(false);
        }
    }

    public ParameterLabel(ParameterSet parameterSet, String paramIdString) {
        paramId = new Id(paramIdString);
        setParameterSet(parameterSet);
    }

    /**
     * The delegated constructor stores the flags and first runs setParameterSet(null), which
     * leaves the label disabled until the binding below succeeds.
     */
    public ParameterLabel(ParameterSet parameterSet, String paramIdString, boolean dynamicTextEnabled, boolean dynamicImageEnabled) {
        this(paramIdString, dynamicTextEnabled, dynamicImageEnabled);
        setParameterSet(parameterSet);
    }

    public ParameterLabel(String paramIdString) {
        paramId = new Id(paramIdString);
        setParameterSet(null);
    }

    public ParameterLabel(String paramIdString, boolean dynamicTextEnabled, boolean dynamicImageEnabled) {
        paramId = new Id(paramIdString);
        this.dynamicTextEnabled = dynamicTextEnabled;
        this.dynamicImageEnabled = dynamicImageEnabled;
        setParameterSet(null);
    }

    /**
     * Any earlier parameter is detached first so the label never listens to two parameters. A null
     * set, a missing id or a ParameterException leaves param null and the label disabled.
     */
    public void setParameterSet(ParameterSet parameterSet) {
        boolean bound = false;
        if (param != null) {
            param.removePropertyChangeListener(this);
        }
        if (parameterSet != null) {
            try {
                if (!parameterSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling label");
                    setEnabled(false);
                } else {
                    setParameter(parameterSet.getSingleParameter(paramId));
                    bound = true;
                }
            } catch (ParameterException pe) {
                log.error("Unable to get parameter", pe);
                setEnabled(false);
            }
        }
        if (!bound) {
            param = null;  //no parameter bound
        }
        setEnabled(bound);
    }

    /**
     * addPropertyChangeListenerAndGet registers the listener and returns the value in a single
     * call, and refresh then shows that value at once.
     */
    private void setParameter(Parameter param) throws ParameterException {
        this.param = param;
        if (param != null) {
            IdInfoValue infoValue = param.addPropertyChangeListenerAndGet(this);
            currentValue = infoValue.getInfoValue().getValue();
            refresh();
        }
    }

    /**
     *
     * @param suffix a suffix to be appended to the string displayed
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
        refresh();
    }

    /**
     * If the current value equals paramValue, the new text shows at once; for example, mapping the
     * current value to "Open" replaces the default rendering. Other mappings take effect when the
     * parameter reaches that value.
     */
    synchronized public void addValueDisplayMapping(Value paramValue, String displayValue) {
        if (valueToDisplayMap == null) {
            valueToDisplayMap = new HashMap<Value, String>();
        }
        valueToDisplayMap.put(paramValue, displayValue);
        if (paramValue.equals(currentValue)) {
            refresh();
        }
    }

    synchronized public void addValueDisplayMapping(Value paramValue, ImageIcon displayIcon) {
        if (valueToIconMap == null) {
            valueToIconMap = new HashMap<Value, ImageIcon>();
        }
        valueToIconMap.put(paramValue, displayIcon);
        if (paramValue.equals(currentValue)) {
            refresh();
        }
    }

    /**
     * Optional control to stop/start dynamic image updates (default is enabled)
     * @param dynamicImageEnabled
     */
    public void setDynamicImageEnabled(boolean dynamicImageEnabled) {
        // Changing this flag does not trigger a refresh; it applies from the next refresh, and
        // turning it off leaves the last icon in place.
        this.dynamicImageEnabled = dynamicImageEnabled;
    }

    public boolean isDynamicImageEnabled() {
        return dynamicImageEnabled;
    }

    /**
     * Optional control to stop/start dynamic text updates (default is enabled)
     * @param dynamicTextEnabled
     */
    public void setDynamicTextEnabled(boolean dynamicTextEnabled) {
        this.dynamicTextEnabled = dynamicTextEnabled;
    }

    public boolean isDynamicTextEnabled() {
        return dynamicTextEnabled;
    }

    /**
     * With default rendering off, an unmapped value yields null text, so the label text is
     * cleared.
     */
    public void setDefaultTextRenderingEnabled(boolean enabled) {
        defaultTextRenderingEnabled = enabled;
    }

    public void addValueDisplayMapping(String paramValue, String displayValue) {
        addValueDisplayMapping(ValueFactory.getValue(paramValue), displayValue);
    }

    protected String renderValue(Value value) {
        if (valueToDisplayMap == null) {
            return null;
        }
        return valueToDisplayMap.get(value);
    }

    protected ImageIcon renderValueIcon(Value value) {
        if (valueToIconMap == null) {
            return null;
        }
        return valueToIconMap.get(value);
    }

    /**
     * This may be called on a non-Swing thread; refresh hands the actual component update to the
     * event thread.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        currentValue = (Value)event.getNewValue();
        refresh();
    }

    /**
     * Synchronized on the same monitor as the addValueDisplayMapping methods, so the maps are not
     * changed while they are read here.
     */
    synchronized protected void refresh() {
        String text = null;
        ImageIcon image = null;
        if ((param != null) && (currentValue != null)) {
            if (dynamicTextEnabled) {
                text = renderValue(currentValue);
                if ((text == null) && defaultTextRenderingEnabled) {
                    ValueType type = currentValue.getType();
                    if (type.equals(ValueType.STRING)) {
                        text = currentValue.stringValue();
                    } else if (type.equals(ValueType.INTEGER)) {
                        text = Integer.toString(currentValue.intValue());
                    } else {
                        text = currentValue.toString();
                    }
                    // The suffix is added only to the default rendering, never to mapped text; an
                    // integer 42 with suffix " %" shows "42 %".
                    if (suffix != null) {
                        text = text + suffix;
                    }
                }
            }
            if (dynamicImageEnabled) {
                image = renderValueIcon(currentValue);
            }
        }
        // The results are computed on the calling thread and copied into final locals for the
        // Runnable; when no parameter or value is present, both stay null and clear the label.
        final String finalText = text;
        final ImageIcon finalImage = image;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The flags are read again when the Runnable runs, so a flag turned off before it
                // runs keeps the text or icon unchanged.
                if (dynamicTextEnabled) {
                    ParameterLabel.this.setText(finalText);
                }
                if (dynamicImageEnabled) {
                    setIcon(finalImage);
                }
            }
        });
    }

}
