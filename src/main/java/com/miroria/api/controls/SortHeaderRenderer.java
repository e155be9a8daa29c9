/*
 * Wraps another header renderer. The delegate builds each header component, and this class only
 * decorates it with the sort icon.
 */
package com.miroria.api.controls;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A component, used to show table column's headers in table.<br>
 * It adds the sort icon of the corresponding column.
 */
class SortHeaderRenderer implements TableCellRenderer
	{
	private TableCellRenderer delegate;

	final TableSorter sorter;

	public SortHeaderRenderer(TableSorter sorter, TableCellRenderer delegate)
		{
		this.sorter = sorter;
		this.delegate = delegate;
		}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
		{
		Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Components from the delegate that are not JLabels are returned unchanged, without an
		// icon.
		if (c instanceof JLabel)
			{
			JLabel l = (JLabel)c;
			l.setHorizontalTextPosition(JLabel.LEADING);
			// The view index is converted because the user may have dragged columns into a new
			// order, while the sorter keys its state by model column. The label's font size is
			// passed so the icon scales with the text.
			int modelColumn = table.convertColumnIndexToModel(column);
			l.setIcon(sorter.getHeaderRendererIcon(modelColumn, l.getFont().getSize()));
			}
		return c;
		}
	}
