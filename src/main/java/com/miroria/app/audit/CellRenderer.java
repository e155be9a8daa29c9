/*
 * Renders each cell of the operator table with the default look, aligning column 0 (the row
 * titles) to the leading edge and every other column to the trailing edge.
 */
package com.miroria.app.audit;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Renders the operator table: titles left, figures right. */
class CellRenderer extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        // The same renderer is reused for every cell, so the alignment is set again on each call.
        setHorizontalAlignment(column == 0 ? SwingConstants.LEADING : SwingConstants.TRAILING);
        return this;
    }
}
