package com.miroria.app.datascreen;

import javax.swing.JDialog;
import javax.swing.JTable;

/** Shows the list of a table cell and puts the entries chosen there into the cell. */
class CellUpdateTask implements Runnable {

	final ListCellEditor editor;
	final JDialog dialog;
	final ListEditor.DList list;
	final JTable table;
	final int row;
	final int column;

	CellUpdateTask(ListCellEditor editor, JDialog dialog, ListEditor.DList list, JTable table, int row, int column) {
		this.editor = editor;
		this.dialog = dialog;
		this.list = list;
		this.table = table;
		this.row = row;
		this.column = column;
	}

	@Override
	public void run() {
		dialog.setVisible(true);
		table.setValueAt(list.getSelectedIds(), row, column);
		table.repaint();
	}
}
