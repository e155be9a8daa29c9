package com.miroria.app.datascreen;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Column tooltip header.
 */
class ColumnTooltipHeader extends JTableHeader {
    final HeaderTooltipTable table;
/**
 * Creates the header.
 * @param t The table.
 * @param m The column model.
 */
ColumnTooltipHeader(HeaderTooltipTable t,TableColumnModel m)
{
	super(m);
	table = t;
}
/**
 * {@inheritDoc}
 */
@Override
public String getToolTipText(MouseEvent event)
{
	String tip = null;

	Point p = event.getPoint();

	int index = columnModel.getColumnIndexAtX(p.x);
	if (index < 0)
		return tip;
	int realIndex = columnModel.getColumn(index).getModelIndex();

	tip = table.panel.columnNames[realIndex];

	return tip;
}
}
