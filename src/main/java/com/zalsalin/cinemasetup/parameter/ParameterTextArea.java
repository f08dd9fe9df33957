package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;

import javax.swing.JTextArea;

public class ParameterTextArea extends JTextArea implements ParameterControl {
   
   private final ParameterTextComponentHelper helper;
   
   /**
    * Constructs a new ParameterTextArea with no parameter set
    *
    * @param paramId The parameter Id (a string)
    */
   public ParameterTextArea( final String paramId ) {
      super();
      this.helper = new ParameterTextComponentHelper( paramId, this );
   }
   
   /**
    * Sets whether or not this component should appear enabled
    * If this ParameterTextArea is not bound to a parameter then it will always be disabled.
    * <p>
    * @param enabled If true then user can edit this component
    */
   @Override
   public void setEnabled( boolean enabled ) {
      // helper is null if this runs while the superclass constructor is still executing. Hence the
      // null checks.
      if ( helper != null )
         helper.setExternallyEnabled( enabled );
      
      // The helper remembers the requested state. The component is actually enabled only while a
      // parameter is also bound.
      enabled &= ( helper != null && helper.isBound() );
      super.setEnabled( enabled );
   }
   
   /**
    * Constructs a new parameterTextArea with the given paramSet and Id
    *
    * @param paramSet The parameter set to which this control should be bound
    * @param paramIdString The parameter Id (a string)
    */
   public ParameterTextArea( final ParameterSet paramSet, final String paramIdString ) {
      // Binding happens after the helper exists, because setParameterSet delegates to it.
      this( paramIdString );
      this.setParameterSet( paramSet );
   }
   
   /**
    * Set the value of this paramTextArea based on the parameter whose Id
    * is paramIdString within the specified parameterSet.
    *
    * @param parameterSet The parameter set to which this control should be bind to
    */
   @Override
   public void setParameterSet( final ParameterSet parameterSet ) {
      this.helper.setParameterSet( parameterSet );
   }

    /**
     * Returns the Dolby parameter Value object corresponding
     * to the value that should be displayed in the parameter display.
     */
   public Value getDisplayValue()
   {
      return helper.getDisplayValue();
   }
}
