package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;

import javax.swing.ImageIcon;

/**
 * <p>Title: ParameterImageLabel</p>
 * <p>Description: Implementation of ParameterLabel where the value of the parameter
 * determines the image displayed rather than the text to be shown</p>
 *
 */
public class ParameterImageLabel extends ParameterLabel {

    private ImageIcon m_onImage;
    private ImageIcon m_offImage;

    /**
     * Constructor, calls ParameterLabel constructor, and sets instance values
     *
     * @param paramId - ID of parameter to be associated with the label
     * @param onImage - Image to be displayed when parameter value is 1
     * @param offImage - Image to be displayed when parameter value is 0
     */
    public ParameterImageLabel(String paramId, ImageIcon onImage, ImageIcon offImage) {
        super( paramId );
        m_onImage = onImage;
        m_offImage = offImage;
        // Turned off before refresh, so the first render already shows only the icon.
        setDefaultTextRenderingEnabled(false);
        refresh();
    }

    public ParameterImageLabel(ParameterSet paramSet, String paramId, ImageIcon onImage, ImageIcon offImage) {
        super( paramSet, paramId );
        m_onImage = onImage;
        m_offImage = offImage;
        setDefaultTextRenderingEnabled(false);
        refresh();
    }

    /**
     * Constructor, calls ParameterLabel constructor, and sets instance values
     *
     * @param parameter - Parameter which the instance is created for.
     * @param onImage - Image to be displayed when parameter value is 1
     * @param offImage - Image to be displayed when parameter value is 0
     * @deprecated use Id or Id String
     */
    @Deprecated
    public ParameterImageLabel (Parameter parameter, ImageIcon onImage, ImageIcon offImage){
        super(parameter);
        m_onImage = onImage;
        m_offImage = offImage;
        setDefaultTextRenderingEnabled(false);
        refresh();
    }

    /**
     * Overridden method to change the image on the JLabel when the parameter value changes
     */
    @Override
    protected ImageIcon renderValueIcon(Value value) {

        // Only exactly 1 shows the on image. 0, negatives and any other value show the off image.
        if (value.intValue() == 1) {
            return m_onImage;
        } else {
            return m_offImage;
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // A disabled label always shows the off image, whatever the value. Enabling does not
        // restore the on image here; that waits for the next render.
        if (!enabled) {
            setIcon(m_offImage);
        }
    }

}
