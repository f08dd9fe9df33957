package com.zalsalin.cinemasetup;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JFormattedTextField that will validate data being entered into it and
 * will only allow doubles in a specified range being entered.  If
 * the data being entered is outside the range, it will turn red as an
 * indication that the entered data will not validate.  
 */

public class ValidatingDoubleTextField extends JFormattedTextField
   implements PropertyChangeListener
   {
   private final double low;
   private final double high;
   private final String numberFormat ;
   
   private static final Log logger = LogFactory.getLog( ValidatingDoubleTextField.class ) ;

   private boolean notificationEnabled = true ;
   private final Vector<ModificationListener> listeners = new Vector<ModificationListener>() ;

   public ValidatingDoubleTextField( double low, double high, int precision )
      {
      this.setColumns( 5 ) ;
      this.setMinimumSize( new Dimension( 50, 20 ) ) ;

      // Set up the data range and the display format
      this.low = low;
      this.high = high;
      // Builds the display format from the precision. Precision 2 gives "%.2f", which shows
      // 3.14159 as "3.14".
      this.numberFormat = "%." + precision + "f" ;

      // Add the formatter factory
      this.setFormatterFactory( new DoubleFormatterFactory() ) ;

      // Add an input verifier with our specialized class.
      this.setInputVerifier( new DoubleInputVerifier() ) ;

      // add a document listener
      getDocument().addDocumentListener( new DoubleDocumentListener() ) ;

      // Move on to the next field on <Enter>
      addFocusTraversalKey( KeyEvent.VK_ENTER ) ;

      // Listens to its own "value" property to forward committed changes to ModificationListeners.
      addPropertyChangeListener( this ) ;
      }

   // Add a traversal key to the component.
   private void addFocusTraversalKey( int key )
      {
      Set<AWTKeyStroke> forwardKeys = getFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS ) ;
      // getFocusTraversalKeys returns an unmodifiable set, so it is copied before Enter is added.
      Set<AWTKeyStroke> newForwardKeys = new HashSet<AWTKeyStroke>( forwardKeys ) ;
      newForwardKeys.add( KeyStroke.getKeyStroke( key, 0 ) ) ;
      setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys ) ;
      }

   // Clears notificationEnabled while the value is set explicitly.
   @Override
   public void setValue( Object value )
      {
      // Programmatic values are set with notification off, so ModificationListeners hear only
      // about changes not made through setValue.
      notificationEnabled = false ;
      super.setValue( value ) ;
      notificationEnabled = true ;
      }

   // Looks for changes to the underlying Value and notifies listeners
   public void propertyChange( PropertyChangeEvent evt )
      {
      // Notifies when the value changes, including null to non-null and back. Two nulls or equal
      // values send nothing.
      if( notificationEnabled && evt.getPropertyName().equals( "value" ))
         {
         if (evt.getOldValue() != null)
            {
            if (evt.getNewValue() != null)
               {
               if (!evt.getOldValue().equals(evt.getNewValue()))
                  {
                  notifyListeners() ;
                  }
               }
            else
               {
               notifyListeners() ;
               }
            }
         else if (evt.getNewValue() != null)
            {
            notifyListeners() ;
            }
         }
      }

   // Registers a listener for model modification notifications
   public void addModificationListener( ModificationListener l )
      {
      synchronized( listeners )
         {
         listeners.add( l ) ;
         }
      }

   // Removes a listener from model modification notifications
   public void removeModificationListener( ModificationListener l )
      {
      synchronized( listeners )
         {
         listeners.remove( l ) ;
         }
      }

   // Sends a change notification to all interested listeners
   private void notifyListeners()
      {
      // The lock is held while listeners run, so add and remove calls from other threads wait
      // until notification ends.
      synchronized( listeners )
         {
         for( ModificationListener l : listeners )
            {
            l.fieldValueChanged() ;
            }
         }
      }

   /**
    * This AbstractFormatter is used to validate data as it is being typed
    * (and also used to validate when you move to another field).
    */
   public class DoubleFormatter extends DefaultFormatter
      {
      NumberFormat mNumberFormat = NumberFormat.getNumberInstance();

      public Class<Double> getValueClass()
         {
         return Double.class ;
         }

      /**
       * The whole string must be consumed, so "12abc" fails at index 2. The range check is
       * inclusive at both ends. Parsing uses the default locale's NumberFormat, so grouping and
       * decimal symbols follow that locale.
       */
      public Object stringToValue( String string ) throws ParseException
          {
          try
              {
              ParsePosition position = new ParsePosition( 0 ) ;
              Number number = mNumberFormat.parse( string, position ) ;
              if( number == null || position.getIndex() != string.length() )
                  throw new ParseException( "Invalid double value", position.getIndex() ) ;
              Double value = number.doubleValue();

              // Check to see if the number typed is outside the valid range.
              if( value < low || value > high)
                  throw new ParseException( "Value " + string + " out of range", 0 ) ;
              return value ;
              }
          catch( NumberFormatException exception )
              {
              throw new ParseException( "Invalid double value", 0 ) ;
              }
          }

      /**
       * Formats the value using the configured precision.
       */
      public String valueToString( Object value ) throws ParseException
         {
         if( value == null )
            {
            return "" ;
            }

         if( value instanceof Double )
            {
            return String.format(numberFormat, value);
            } 
         else
            {
            // A non-Double value throws IllegalArgumentException, not ParseException.
            throw new IllegalArgumentException( "Expecting Double, received " + value.getClass() ) ;
            }
         }
      }

   /**
    * Provides a formatter to use when a formatter is needed.
    */
   private class DoubleFormatterFactory extends JFormattedTextField.AbstractFormatterFactory
      {
      public JFormattedTextField.AbstractFormatter getFormatter( JFormattedTextField tf )
         {
         if(tf instanceof ValidatingDoubleTextField )
            return new DoubleFormatter() ;
         return null ;
         }
      }

   /**
    * Checks to see that the contents are valid when you are trying to move 
    * to another field or if the enter key is pressed.
    */
   private class DoubleInputVerifier extends InputVerifier
      {
      public boolean verify( JComponent input )
         {
         if ( input instanceof ValidatingDoubleTextField )
            {
            ValidatingDoubleTextField ftf = (ValidatingDoubleTextField)input ;
            AbstractFormatter formatter = ftf.getFormatter() ;
            if (formatter != null)
               {
               String text = ftf.getText() ;
               // Empty text passes here so focus can leave a blank field, although validateContent
               // still colours it as invalid.
               if (text.length() == 0)
                  {
                  return true ;
                  }
               try
                  {
                  formatter.stringToValue( text ) ;
                  return true ;
                  }
               catch( ParseException pe )
                  {
                  // Shows the parse message and returns false, which keeps focus in the field.
                  JOptionPane.showMessageDialog( input, pe.getMessage() ) ;
                  return false ;
                  }
               }
            }
         return true ;
         }
      }

   /**
    * Listens for changes to the text and verifies the contents are valid.
    */
   private class DoubleDocumentListener implements DocumentListener
      {
      // Verifies the contents when it changes.
      private void validate( DocumentEvent e )
         {
         String totalContent ;
         try
            {
            // Reads the whole document rather than the changed range, because validity depends on
            // the full text.
            totalContent = e.getDocument().getText( e.getDocument().getStartPosition().getOffset(), e.getDocument().getLength() ) ;
            setForegroundColor( validateContent(totalContent) );
            }
         catch( BadLocationException e1 )
            {
            logger.error(e) ;
            }
         }

      // Call the validate method when any of the text changes.
      public void insertUpdate( DocumentEvent e ) { validate( e ) ; }
      public void removeUpdate( DocumentEvent e ) { validate( e ) ; }
      public void changedUpdate( DocumentEvent e ) { validate( e ) ; }
      }

   // Validates the contents of the field based on our validation rules.
   public boolean validateContent( String totalContent )
      {
      if (totalContent.length() == 0)
         {
         return false;
         }

      try
         {
         // The data parses and is within range...return true
         getFormatter().stringToValue(totalContent) ;
         }
      catch (ParseException e)
         {
         return false;
         }
      return true;
      }

   // Sets the component text color to either black or red based on whether the field is valid.
   public void setForegroundColor( boolean isFieldValid)
      {
      setForeground( isFieldValid ? Color.black : Color.red ) ;
      }

   // Interface for listeners to model modification notifications
   public interface ModificationListener
      {
      public void fieldValueChanged() ;
      }
   }
