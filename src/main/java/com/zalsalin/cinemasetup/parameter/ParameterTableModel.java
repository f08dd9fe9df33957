/*
 * Shows a list of parameters in a two-column table, with each parameter's Id in the first column
 * and its value in the second. The model registers itself as a property change listener on each
 * parameter. Edits to the value column are converted to the parameter's value type and kept as a
 * pending value, which is shown in place of the current value. The edit is then sent through the
 * shared ParameterModifyQueue, and when that request completes the pending value is cleared.
 * Parameter change events update the current value through the Id-to-row map, and the nested
 * renderer reads the same rows to pick each cell's background.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterInfo;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model that displays a collection of parameters and their current values.  Writeable
 * parameters will be made editable.
 *
 */
public class ParameterTableModel extends AbstractTableModel implements PropertyChangeListener {
   private static final Log log = LogFactory.getLog(ParameterTableModel.class);
   
   /**
    * pendingValue is non-null from a submitted edit until its request completes; the completion
    * callback clears it on the Swing event thread.
    */
   private static class RowData {
      public final Parameter param;
      public Value currentValue;
      public Value pendingValue;
      public RowData(Parameter param, Value currentValue) {
         this.param = param;
         this.currentValue = currentValue;
      }
   }
   
   public static final int ID_COLUMN = 0;
   public static final int VALUE_COLUMN = 1;
   
   private static final String[] COLUMN_NAMES = {
      CinemaBundle.getInstance().getString("Parameter_parameterLabel"),
      CinemaBundle.getInstance().getString("Parameter_valueLabel")
   };
   
   private final List<RowData> rowData;
   /**
    * Holds each parameter's index into rowData and is only filled in the constructor, so indices
    * never shift; with duplicate Ids the later put wins, so only that row receives change events.
    */
   private final Map<Id, Integer> idToRowIndexMap;
   
   /**
    * Construct a new ParameterTableModel
    * @param paramList The list of parameters to track
    */
   public ParameterTableModel(List<Parameter> paramList) {
      rowData = new ArrayList<RowData>();
      idToRowIndexMap = new HashMap<Id, Integer>();
      
      // A parameter whose listener registration or getValue throws is skipped, so later parameters
      // move up; if the second of three fails, the third gets index 1.
      for (int i=0; i<paramList.size(); i++) {
         try {
            Parameter param = paramList.get(i);
            param.addPropertyChangeListener(this);
            rowData.add(new RowData(param, param.getValue()));
            idToRowIndexMap.put(param.getId(), rowData.size() - 1);
         } catch (ParameterException pe) {
            // If the listener was added but getValue failed, events for that parameter still
            // arrive but find no map entry, and the null check in propertyChange ignores them.
            log.error("Unable to add listener", pe);
         }
      }
   }
   
   @Override
   public int getRowCount() {
      return rowData.size();
   }

   @Override
   public int getColumnCount() {
      // Must stay in step with COLUMN_NAMES, which getColumnName indexes directly.
      return 2;
   }
   
   @Override
   public String getColumnName(int column) {
      return COLUMN_NAMES[column];
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      RowData row = rowData.get(rowIndex);
      Parameter param = row.param;
      switch (columnIndex) {
         case ID_COLUMN:
            return param.getId().toString();
         case VALUE_COLUMN:
            // If there's a pending value change, display that value. 
            if (row.pendingValue != null) {
               return row.pendingValue.toString();
            } else {
               return row.currentValue.toString();
            }
         default:
            throw new IllegalArgumentException("Invalid columnIndex");
      }
   }
   
   /**
    * Queries the parameter metadata to see if the parameter referenced by rowIndex 
    * is writeable.
    */
   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex != VALUE_COLUMN) {
         return false;
      }
      Parameter param = rowData.get(rowIndex).param;
      try {
         // A failure to read the metadata is treated as read-only.
         ParameterInfo info = param.getInfo().asParameterInfo();
         return info.isWriteable();
      } catch (IdStatusException e) {
         return false;
      }
   }
   
   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // This check only runs with assertions enabled; otherwise isCellEditable is what keeps edits
      // to the value column.
      assert columnIndex == VALUE_COLUMN;
      
      final RowData row = rowData.get(rowIndex);
      final Parameter param = row.param;
      
      ParameterInfo paramInfo;
      try {
         paramInfo = param.getInfo().asParameterInfo();
      } catch (IdStatusException e) {
         log.error("Unable to get param info", e);
         return;
      }
      
      // Can throw illegal argument exception if aValue can't be converted to the value
      // type.  Just ignore if so.
      try {
         // The cast expects the editor to supply a String; text that cannot be converted is
         // dropped and nothing is queued.
         row.pendingValue = ValueFactory.getValue((String )aValue, paramInfo.getValueType());
      } catch (IllegalArgumentException iae) {
         return;
      }
   
      // The queue merges repeated requests for one parameter, so quick successive edits may lead
      // to a single set. This listener runs on the queue's service thread whether the set
      // succeeded or failed, which is why it hands off to invokeLater.
      ParameterModifyQueue.getInstance().setValueAsync(param, row.pendingValue, new ParameterModifyQueue.ModifyRequestListener() {
         @Override
         public void requestComplete(Id paramId, ParameterException error) {
            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  row.pendingValue = null;
                  fireTableRowsUpdated(rowIndex, rowIndex);
               }
            });
         }
      });
   }
   
   @Override
   public void propertyChange(final PropertyChangeEvent evt) {
      // Change events can arrive on any thread; moving the update to the event thread keeps
      // rowData writes on the same thread the table reads from.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            Parameter param = (Parameter )evt.getSource();
            Integer rowIndex = idToRowIndexMap.get(param.getId());
            if (rowIndex != null) {
               RowData row = rowData.get(rowIndex);
               row.currentValue = (Value )evt.getNewValue();
               fireTableRowsUpdated(rowIndex, rowIndex);
            }
         }
      });
   }
   
   public static class ParameterCellRenderer extends DefaultTableCellRenderer {
      private static final Color EDITABLE_HIGHLIGHT_COLOR = new Color(197, 254, 198);
      private static final Color PENDING_HIGHLIGHT_COLOR = new Color(255, 145, 148);
      
      public ParameterCellRenderer() {
         super();
      }
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
            boolean hasFocus, int row, int column) {
         // The cast requires this renderer to be used only on tables whose model is a
         // ParameterTableModel.
         ParameterTableModel model = (ParameterTableModel )table.getModel();
         RowData rowData = model.rowData.get(row);
         // Every cell in a row gets the same colour because the test always checks VALUE_COLUMN;
         // pending takes priority over editable.
         if (rowData.pendingValue != null) {
            setBackground(PENDING_HIGHLIGHT_COLOR);
         } else if (model.isCellEditable(row, VALUE_COLUMN)) {
            setBackground(EDITABLE_HIGHLIGHT_COLOR);
         } else {
            // Resetting to null is needed because the renderer component is reused for each cell,
            // so an earlier colour would otherwise carry over.
            setBackground(null);
         }
         return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
   }
}
