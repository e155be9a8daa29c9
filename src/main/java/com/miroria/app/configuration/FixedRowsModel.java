/*
 * Table model with a row count fixed at construction and five columns; every cell reads as null,
 * so all rows render empty.
 */
package com.miroria.app.configuration;

import javax.swing.table.AbstractTableModel;

/** Table model with a fixed number of rows */
class FixedRowsModel extends AbstractTableModel {
    FixedRowsModel(ConfigPanel panel, int n)
    { this.panel = panel;
      rowCount = n;
    }

    public int getColumnCount() { return 5; }
    public int getRowCount() { return rowCount; }
    public Object getValueAt(int row, int col) { return null; }

    final int rowCount;
    final ConfigPanel panel;
}
