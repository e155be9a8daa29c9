/*
 * Sorts a table when its header is pressed. The pressed column is marked in the renderer, any cell
 * edit is stopped, and the model is sorted on that column in the direction the renderer reports.
 * Release clears the pressed mark.
 */
package com.miroria.api.controls;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

public class HeaderListener extends MouseAdapter {
	JTableHeader header;
	SortButtonRenderer renderer;

	public HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
		this.header = header;
		this.renderer = renderer;
	}

	public void mousePressed(MouseEvent e) {
		// ignore presses while a non-default cursor is shown
		if(header.getCursor() != Cursor.getDefaultCursor()) return;
		int col = header.columnAtPoint(e.getPoint());
		// The renderer works with view columns, while the model sorts by model column, so both
		// indexes are kept.
		int sortCol = header.getTable().convertColumnIndexToModel(col);
		renderer.setPressedColumn(col);
		renderer.setSelectedColumn(col);
		header.repaint();
		if(header.getTable().isEditing()) header.getTable().getCellEditor().stopCellEditing();
		boolean isAscent = (1 == renderer.getState(col));
		((SortableTableModel) header.getTable().getModel()).sortByColumn(sortCol, isAscent);
	}

	public void mouseReleased(MouseEvent e) {
		renderer.setPressedColumn(-1);	// clear
		header.repaint();
	}
}
