/*
 * Table model over a list of row vectors where only column 0 is editable; a real edit enables the
 * owning section's apply button.
 */
package com.miroria.app.configuration;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class ListTableModel extends DefaultTableModel {
    ListTableModel(EditorSection e) { section = e; }

    public int getRowCount() 
    { return (rows == null) ? 0 : rows.size(); }

    public Object getValueAt(int row, int col) 
    { return rows.get(row).get(col); } 
    
    public void setValueAt(Object val, int row, int col)
    { Object prev = getValueAt(row, col); 
      String pval = (String) val; 
      // Unchanged or empty values return early, so only an actual non-empty change enables the
      // apply button.
      if (((String) prev).equals(pval)) { return; } 
      if (pval.length() <= 0) { return; } 
      Vector row1 = (Vector) rows.get(row);
      // The value always goes to element 0, the only editable column.
      row1.set(0,pval);
      (section.applyButton).setEnabled(true);
    } 

    public boolean isCellEditable(int row, int col) 
    { if (col == 0) { return true; } 
      return false;
    } 

    ArrayList<Vector<Object>> rows = new ArrayList<Vector<Object>>();

    final EditorSection section;
}
