/*
 * Table whose tooltips show the name of the column under the mouse, read from the record table
 * panel's columnNames array, and whose header is a ColumnTooltipHeader.
 */
package com.miroria.app.datascreen;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

class HeaderTooltipTable extends JTable
{
    final QuickValidateDialog dialog;
    final RecordTablePanel panel;

    HeaderTooltipTable (RecordTablePanel panel, final TableModel tableModel, QuickValidateDialog dialog)
    {
        super (tableModel);    // We have already got tableModel, so pass it to super class
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public String getToolTipText (MouseEvent event)
    {
        final Point p = event.getPoint();
        final int index = columnAtPoint (p);
        // Columns can be reordered in the view, so the view index is mapped to the model index
        // before columnNames is read; for example, with the first two columns swapped, view column
        // 0 reads columnNames[1].
        final int realIndex = convertColumnIndexToModel (index);
        return panel.columnNames [realIndex] ;
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    { return new ColumnTooltipHeader (this, columnModel); }
}
