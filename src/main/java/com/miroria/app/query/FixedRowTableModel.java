/*
 * Table model with five columns and the row count given at construction; every cell reads as null,
 * so the table shows only a grid of empty cells.
 */
package com.miroria.app.query;

import javax.swing.table.AbstractTableModel;

class FixedRowTableModel extends AbstractTableModel {
   final int rows;
   final QBuilderScreen owner;

   FixedRowTableModel(QBuilderScreen screen, int rows) {
      this.owner = screen;
      this.rows = rows;
   }

   @Override
   public int getColumnCount() {
      return 5;
   }

   @Override
   public int getRowCount() {
      return this.rows;
   }

   @Override
   public Object getValueAt(int row, int column) {
      return null;
   }
}
