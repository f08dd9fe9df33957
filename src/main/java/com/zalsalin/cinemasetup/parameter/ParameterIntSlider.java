package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.NumberRangeChecker;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.InputMap;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParameterIntSlider class is used to display and interact with an integer
 * parameter within a slider.
 *
 */
public class ParameterIntSlider extends JSlider implements
        ChangeListener, MouseWheelListener, PropertyChangeListener, ParameterControl {

    private final static Log log = LogFactory.getLog(ParameterIntSlider.class);

    /**
     * Shared by all sliders. Arrow keys move by one unit; with Shift held they move by one block.
     * No other keys are bound while focused.
     */
    private static InputMap HORIZONTAL_INPUT_MAP = new InputMap();
    private static InputMap VERTICAL_INPUT_MAP = new InputMap();

    private Id paramId;
    private Parameter param;
    private boolean continuousUpdateEnabled;
    private boolean externallyEnabled = true;

    static {
        HORIZONTAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "negativeUnitIncrement");
        HORIZONTAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK), "negativeBlockIncrement");
        HORIZONTAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "positiveUnitIncrement");
        HORIZONTAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK), "positiveBlockIncrement");

        VERTICAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "negativeUnitIncrement");
        VERTICAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK), "negativeBlockIncrement");
        VERTICAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "positiveUnitIncrement");
        VERTICAL_INPUT_MAP.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK), "positiveBlockIncrement");
    }

    /**
     * Constructor, constructs using the external parameters and calls the parameter based construction
     * @param paramSet - paramSet is the main parameter set
     * @param paramIdString - paramIdString is the ID of the parameter
     * @param orientation - orientation of the slider
     */
    public ParameterIntSlider( ParameterSet paramSet, String paramIdString, int orientation){
        this( paramIdString, orientation );
        setParameterSet( paramSet );
    }

    @Override
    public void setEnabled(boolean enabled){
        // The requested state is kept so setParameterSet can reapply it. The slider is only
        // enabled while bound to a parameter.
        externallyEnabled = enabled;
        enabled = (enabled && (param != null));
        super.setEnabled(enabled);
    }

    /**
     * Overridden to ensure correct input map is set.
    */
    @Override
    public void addNotify(){
        super.addNotify();
        // Installed after super.addNotify so it replaces the map the UI set up. Orientation is
        // read here, so a later orientation change keeps the old map until the slider is added
        // again.
        SwingUtilities.replaceUIInputMap(this, JSlider.WHEN_FOCUSED, (getOrientation() == JSlider.HORIZONTAL ? HORIZONTAL_INPUT_MAP : VERTICAL_INPUT_MAP));
    }

    /**
     * Constructor, constructs with orientation and parameter id string
     *
     * @param paramIdString is the ID of the parameter corresponding to this slider.
     * @param orientation is orientation of the slider - i.e. horizontal or vertical
     */
    public ParameterIntSlider(String paramIdString, int orientation) {
        super(orientation);
        paramId = new Id( paramIdString );
        addChangeListener(this);
        addMouseWheelListener(this);
        // Starts unbound: param stays null and the slider is disabled until a parameter set is
        // given.
        setParameterSet( null );
        putClientProperty( "Slider.paintThumbArrowShape", Boolean.TRUE );
    }

    /**
     * Sets the main parametrset and gets the parameter for this object
     * @param paramSet is the main parameterset
     */
    public void setParameterSet( ParameterSet paramSet ){
        // May be called repeatedly. The listener on the previous parameter is removed first. Any
        // path that does not bind leaves param null and the slider disabled.
        boolean bound = false;
        // Being called more than once. Remove listener if previous parameter existed
        if (param != null) {
            param.removePropertyChangeListener(this);
        }
        if (paramSet != null) {
            try {
                // Get parameter from ParamSet. Check that the param exists
                // before attempting to access it
                if (!paramSet.contains(paramId)) {
                    log.info("Parameter " + paramId + " does not exist - disabling slider");
                } else {
                    param = paramSet.getSingleParameter(paramId);
                    // Add property change listener and set slider accordingly
                    InfoValue iv = param.addPropertyChangeListenerAndGet(this).getInfoValue();
                    int value = iv.getValue().intValue();
                    // The parameter's range checker must be a NumberRangeChecker. Any other type
                    // throws ClassCastException, which is not caught here.
                    NumberRangeChecker rangeChecker = (NumberRangeChecker) iv.getInfo().asParameterInfo().getRangeChecker();
                    // Get the value of the parameter and set the slider
                    // Get the max and min range for the parameter and set the slider bounds
                    SliderModel model = new SliderModel(value, 0, rangeChecker.getMin().intValue(), rangeChecker.getMax().intValue());
                    setModel( model );
                    // Set slider value - will not be set while model is
                    // continually updating
                    super.setValue( iv.getValue().intValue() );
                    // Force update to slider
                    model.fireStateChanged();
                    bound = true;
                }
            } catch (ParameterException e) {
                log.error("Error registering prop listener", e);
            }
        }
        if( bound == false ){
            param = null;
        }
        // Reapplies the last requested state, now that param tells whether the slider is bound.
        setEnabled( externallyEnabled );
    }

    /**
     *
     * @return whether continuous update is enabled
     */
    public boolean isContinuousUpdateEnabled() {
        return continuousUpdateEnabled;
    }

    /**
     * Controls whether slider events should be sent while the mouse button
     * is still down.  If continuous update is not enabled, slider events
     * will only be sent when the user releases the slider.  Otherwise
     * slider events will continually be sent as the user moves the slider.
     *
     * @param continuousUpdateEnabled flag to enable/disable continuous update
     */
    public void setContinuousUpdateEnabled(boolean continuousUpdateEnabled) {
        this.continuousUpdateEnabled = continuousUpdateEnabled;
    }

    /**
     * Method that is called when there is a change in the state of the slider, used to
     * check that the new value differs from the parameter value and to set the param.
     * @param event - the change in state
     */
    public void stateChanged(ChangeEvent event) {
        int value = getValue();
        try {
            // Queues a write only when the slider differs from the parameter value, and either the
            // drag has ended or continuous update is on.
            if( value != param.getValue().intValue() &&
                    (!getModel().getValueIsAdjusting() || continuousUpdateEnabled) ){
                ParameterModifyQueue.getInstance().setValueAsync( param, ValueFactory.getValue( value));
            }
        } catch( IdStatusException e ){
            log.error("Error checking param value", e );
        }
    }

    /**
     * Implemented for enabling increment/decrement of the slider value by scrolling
     * with the mouse wheel
     * @param event - the mousewheelevent generated
     */
    public void mouseWheelMoved(MouseWheelEvent event) {
        if (event.getScrollType() == event.WHEEL_UNIT_SCROLL ) {
            // Each wheel event moves exactly one step, whatever the scroll amount. Scrolling down
            // lowers the value, e.g. 50 with 3 units becomes 49. The model clamps the result to
            // its bounds.
            int dir = (event.getUnitsToScroll() > 0 ? 1 : -1);
            int newValue = getValue() - dir;
            setValue(newValue);
        }
    }

    /**
     * Applies a parameter value on the event dispatch thread.
     */
    private void setValue( final Value value ){
        SwingUtilities.invokeLater( new Runnable(){
            public void run() {
                setValue( value.intValue() );
            }
        });
    }

    /**
     * Updates the value of the slider unless the user is adjusting it or a
     * request for the parameter is pending.
     * @param event - the propertychangeevent generated by the new value of the parameter
     */
    public void propertyChange(PropertyChangeEvent event) {
        Value value = (Value) event.getNewValue();
        boolean requestPending = ParameterModifyQueue.getInstance().requestPending( param );
        // Incoming values are dropped while the user drags or a write is queued. A dropped value
        // is not reapplied afterwards.
        if( !getModel().getValueIsAdjusting() && !requestPending) {
            setValue( value );
        } else {
            log.debug( "Ignoring slider value change" );
        }
    }

    /**
     * Exists to make fireStateChanged public so setParameterSet can force an update after setting
     * the model.
     */
    private class SliderModel extends DefaultBoundedRangeModel {
        public SliderModel( int value, int extent, int min, int max ){
            super(value, extent, min, max );
        }

        @Override
        public void fireStateChanged(){
            super.fireStateChanged();
        }
    }

}
