/*
 * Renders every cell as a borderless button labelled with the 1-based row number, ignoring the
 * cell value; the same instance is returned for all cells.
 */
package com.miroria.app.query;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

class RowNumberRenderer extends JButton implements TableCellRenderer
{
	JLabel label = new JLabel();
	final ConditionLink link;


	public RowNumberRenderer(ConditionLink link) {
		super();
		this.link = link;
		setBorder(new EmptyBorder(0, 0, 0, 0));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
	{
		// Row 0 shows "1", row 9 shows "10".
		setText(String.valueOf(row + 1));
		return this;
	}
}
