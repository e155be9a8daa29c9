/*
 * Table model that rejects edits to every cell, while data can still be set through the model.
 */
package com.miroria.app.mainframe;

import javax.swing.table.DefaultTableModel;

class NonEditableTableModel extends DefaultTableModel {
   final EpisodeListPanel panel;

   NonEditableTableModel(EpisodeListPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
