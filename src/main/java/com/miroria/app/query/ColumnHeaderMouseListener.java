/*
 * Turns presses on a ResultFrame table header into sort requests. A press marks the column in the
 * sort renderer, ends any cell edit, and asks the table model to toggle sorting on that column. A
 * release clears the pressed mark.
 */
package com.miroria.app.query;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnHeaderMouseListener extends MouseAdapter
{
  final ResultFrame owner;

  ColumnHeaderMouseListener(ResultFrame o) {
    owner=o;
  }

  public void mousePressed(MouseEvent e) {
    if (owner.tableHeader.getCursor()!=Cursor.getDefaultCursor()) return;
    int col=owner.tableHeader.columnAtPoint(e.getPoint());
    // The renderer is driven by the view column index, but toggleSort gets the model index, and
    // the two differ once columns are reordered.
    int scol=owner.tableHeader.getTable().convertColumnIndexToModel(col);
    owner.sortRenderer.setPressedColumn(col);
    owner.sortRenderer.setSelectedColumn(col);
    owner.tableHeader.repaint();
    if (owner.tableHeader.getTable().isEditing())
      owner.tableHeader.getTable().getCellEditor().stopCellEditing();
    boolean orderDown=false;
    // Renderer state 1 on this column makes toggleSort receive true, and any other state sends
    // false.
    if (1==owner.sortRenderer.getState(col))
      orderDown=true;
    ((QueryUtil)owner.tableHeader.getTable().getModel()).toggleSort(scol, orderDown);
  }

  public void mouseReleased(MouseEvent e) {
    owner.sortRenderer.setPressedColumn(-1); // clear
    owner.tableHeader.repaint();
  }
}
