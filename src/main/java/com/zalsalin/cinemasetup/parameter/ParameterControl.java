package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;

/**
 * Used to indicate a single parameter backed control.
 *
 */
public interface ParameterControl
{
    /**
     * Should set the parameter set used to get the parameter and refresh the display (if applicable)
     * based on the parameter.
     */
    void setParameterSet(ParameterSet paramSet);
}
