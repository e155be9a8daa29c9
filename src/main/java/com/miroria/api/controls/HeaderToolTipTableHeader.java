/*
 * Table header whose tooltip shows the header text only when that text is at least as wide as the
 * column. The column under the mouse is found from its x position, and the text is measured with
 * this header's current font.
 */
package com.miroria.api.controls;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class HeaderToolTipTableHeader extends JTableHeader
	{
	final ATable aTable;

	HeaderToolTipTableHeader(ATable aTable, TableColumnModel cm)
		{
		super(cm);
		this.aTable = aTable;
		}

	public String getToolTipText(MouseEvent e)
		{
		Point p = e.getPoint();
		int index = columnModel.getColumnIndexAtX(p.x);
		int modelIndex = columnModel.getColumn(index).getModelIndex();
		int headerWidth = columnModel.getColumn(modelIndex).getWidth();
		Graphics g = getGraphics();
		FontMetrics metrics = g.getFontMetrics();
		final String result = columnModel.getColumn(modelIndex).getHeaderValue().toString();
		// For example, 80-pixel text in a 100-pixel column returns null, so no tooltip is shown.
		if (metrics.stringWidth(result) < headerWidth)
			{
			return null;
			}
		return result;
		}
	}
