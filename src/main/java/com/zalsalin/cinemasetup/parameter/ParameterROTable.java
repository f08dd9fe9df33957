package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.app.HeadingPanel;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class refreshes a Parameter Value and then splits the string of tokens up
 * in order to display in a JTable.
 * 
 */
public class ParameterROTable extends JPanel implements PropertyChangeListener {

   private static final Log log = LogFactory.getLog(ParameterROTable.class);
   private final String delimiter = ",";
   private Value currentValue;
   /**
    * Sized nRows by mCols. It is filled by whichever thread delivers the value and read on the
    * event thread.
    */
   private String tableTokens[][];

   /**
    * iStart is the number of leading tokens skipped before the first cell.
    */
   private int mCols, nRows, iStart;
   private HeadingPanel title;
   private JTable table;

   private class TokenizedTableModel extends AbstractTableModel {
		
		@Override
		public int getRowCount() {
			return nRows;
		}

		@Override
		public int getColumnCount() {
			return mCols;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return tableTokens[rowIndex][columnIndex];
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			super.setValueAt(aValue, rowIndex, columnIndex);
			this.fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	public ParameterROTable(Parameter parameter, int nRows, int mCols, int iStart) {
		if (parameter == null)
			throw new IllegalArgumentException("Null parameter");
		// Only zero is rejected here. A negative count makes the array allocation in initTable
		// throw NegativeArraySizeException.
		if (mCols == 0 || nRows == 0)
			throw new IllegalArgumentException("Invalid table dimensions: "
					+ mCols + "x" + nRows);
		if (iStart < 0)
			throw new IllegalArgumentException("Invalid starting value index: " + iStart);
		
		// initTable must run first, because initUI uses mCols and nRows for grid spans and
		// setParameter fills tableTokens.
		initTable(nRows, mCols, iStart);
		initUI();
		
		try {
			setParameter(parameter);
		} catch (ParameterException e) {
			log.error("Unable to set parameter value: ", e);
			setEnabled(false);// unable to set parameter, disable
		}
	}

	/**
	 * Creates a table for the parameter with the given Id in the parameter set.
	 * If the parameter set does not contain the parameter, the table is disabled.
	 * 
	 * @param ps
	 * @param paramIdString
	 * @param nRows
	 * @param mCols
	 * @param iStart
	 */
	public ParameterROTable(ParameterSet ps, String paramIdString, int nRows, int mCols, int iStart) {
		if (ps == null)
			throw new IllegalArgumentException("Null parameter set");
		if (mCols == 0 || nRows == 0)
			throw new IllegalArgumentException("Invalid table dimensions: " + mCols + "x" + nRows);
		if (iStart < 0)
			throw new IllegalArgumentException("Invalid starting value index: " + iStart);
		
		initTable(nRows, mCols, iStart);
		initUI();

		try {
			// is the string param a valid Id to begin with?
			Id paramId = new Id(paramIdString);
			
			// does the set contain the parameter?
			if (!ps.contains(paramId)) {
				log.info("Parameter " + paramIdString + " does not exist - disabling");
			    setEnabled( false );
			} else {
				Parameter param = ps.getSingleParameter(paramId);
				setParameter(param);
			}

		} catch (ParameterException pe) {
			// unable to set parameter
			log.error("Unable to set parameter", pe);
			setEnabled(false);
		}
	}

	// a once and done thing
	private void initTable(int nRows, int mCols, int iStart) {
		this.mCols = mCols;
		this.nRows = nRows;
		this.iStart = iStart;
		tableTokens = new String[nRows][];
		for (int y = 0; y < nRows; ++y) {
			tableTokens[y] = new String[mCols];
		}
	}

	// the table has pre-sized dimensions, set the title
	public void setTableTitle(String heading) {
		title.setHeading(heading);
	}

	// another once and done thing
	private void initUI() {
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createEtchedBorder());
		Insets insets = new Insets(3, 6, 3, 6);
		
		this.title = new HeadingPanel("", 10.0f, false);
		
		GridBagUtilities.constrain(this.title, this, 0, 0, this.mCols, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, insets);
		GridBagUtilities.constrain(new JSeparator(), this, 0, 1, this.mCols, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
		
		this.table = new JTable(new TokenizedTableModel());
		GridBagUtilities.constrain(this.table, this, 0, 2, this.mCols, this.nRows, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);
	}
	
	// listen to a single param and refresh it
	private void setParameter(Parameter parameter) throws ParameterException {
      if (parameter != null) {
         // The listener is registered and the value read in one call, so no change falls between
         // them.
         IdInfoValue infoValue = parameter.addPropertyChangeListenerAndGet( this );
         
         // can assume we have a value
         Value newValue = infoValue.getInfoValue().getValue();
         if( !newValue.equals(currentValue) )
         {
            currentValue = newValue;
            refresh();
         }
      }
	}
	
	/**
	 * Parses the parameter delimited string into a table usable format.
	 * Parameter must be a STRING. If it is not a string then the table is
	 * grayed out.
	 * 
	 * @return
	 *  true - if the token merge operation was successful
	 *  false - if the table should be grayed-out to be unusable.
	 */
	private boolean parseValue()
	{
	   
	   // Do we have a value?
	   if( currentValue != null )
	   {
	      // get its type
   	   ValueType type = currentValue.getType();
   	   
   	   // see if the parameter type is a STRING, if so, we can continue
   	   if (type == ValueType.STRING)
   	   {
   	      String str = currentValue.stringValue();
   	      String[] tokens = str.split(this.delimiter);
            // Example: 2 rows, 3 columns and iStart 1 need at least 7 tokens. Tokens 1 to 6 are
            // used and any extras are ignored. split drops trailing empty tokens, so "1,2,,"
            // counts as 2.
            int nExpected = nRows * mCols + iStart;

   	      if (tokens.length < nExpected)
   	      {
               log.error("Mismatched number of tokens: "+tokens.length+". Expecting "+nExpected);
               setEnabled(false);
   	      }
   	      else
   	      {
   	         int iList = iStart;
   	         // Fill up the table, row by row
   	         for (int y = 0; y < nRows; ++y) {
   	            for (int x = 0; x < mCols; ++x) {
   	               try {
   	                  // A bad token stops parsing with earlier cells already overwritten. Because
   	                  // false is returned, the view is not refreshed.
   	                  tableTokens[y][x] = formatToken(tokens[iList++]);
   	               } catch (NumberFormatException e) {
   	                  log.error("Invalid token: " + tokens[iList - 1]);
   	                  setEnabled(false);
   	                  return false;
   	               }
   	            }
   	         }
   	         
   	         return true;

   	      }
   	   }
   	   else
   	   {
   	      // invalid parameter!!
	         log.error("Invalid parameter type: "+type);
	         setEnabled(false);
   	   }
	   }
	   
	   return false;
	}
   
	/**
	 * Formats a numeric token with four decimal places and a leading space
	 * for positive values.
	 * 
	 * @param curToken
	 * @return the formatted token
	 */
   public String formatToken(String curToken) {
      Float f = Float.parseFloat(curToken);
      // The space flag pads non-negative numbers to line up with a minus sign. For example, 1.5
      // gives " 1.5000" and -1.5 gives "-1.5000".
      return String.format("% .04f", f);
   }

	/**
	 * This serializes parsing between the constructor and property-change threads. The posted task
	 * reads tableTokens later and may see a newer parse.
	 */
	private synchronized void refresh() {
		if (this.parseValue())
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int y = 0; y < nRows; ++y) {
						for (int x = 0; x < mCols; ++x) {
							// Fill up the table, row by row
							table.setValueAt( tableTokens[y][x], y, x );
						}
					}
				}
			});
	}

	public void propertyChange(PropertyChangeEvent evt) {
		Value newValue = (Value) evt.getNewValue();
		if (!newValue.equals(currentValue)) {
			currentValue = newValue;
			this.refresh();
		}
	}
}
