package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;

/**
 * Receives each newly loaded parameter set.
 */
public interface ParameterSetListener {
   /**
    * Called when a new parameter set is loaded
    * @param set The parameter set
    */
	public void newParameterSet(ParameterSet set);
}
