package com.miroria.app.datascreen;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the cells of a summary table: dates in the table's date format, other values as text, with tooltips. */
class SummaryCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	final ASummaryTable summaryTable;

	SummaryCellRenderer(ASummaryTable summaryTable) {
		this.summaryTable = summaryTable;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object shown = value instanceof Date ? summaryTable.dateFormat.format((Date) value) : value;
		Component c = super.getTableCellRendererComponent(table, shown, false, false, row, column);
		setToolTipText(shown == null || shown.toString().length() == 0 ? null : shown.toString());
		setVerticalAlignment(TOP);
		return c;
	}
}
