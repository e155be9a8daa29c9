/*
 * Sortable table model that makes every cell read-only by returning false from isCellEditable for
 * all rows and columns.
 */
package com.miroria.app.query;

import com.miroria.api.controls.SortableTableModel;

class NonEditableTableModel extends SortableTableModel {

  final QueryFrame frame;

  NonEditableTableModel(QueryFrame queryFrame) {
    frame = queryFrame;
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }
}
