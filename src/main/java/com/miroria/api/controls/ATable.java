package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * <code>ATable</code> extends the Swing JTable class to create a table implementation whose
 * column headers cannot be reordered.
 *
 * <p>When the contents of a table cell are wider than the column, as may happen when the
 * column is resized, this class will supply a tooltip consisting of the contents of the
 * cell, cut to 99 characters if the text is long and not HTML.</p>
 *
 */
public class ATable extends JTable
{
    private static final long serialVersionUID = 2028279081984532288L;

    public ATable()
    {
        this(null, null, null);
    }

    public ATable(TableModel dm)
    {
        this(dm, null, null);
    }

    public ATable(TableModel dm, TableColumnModel cm)
    {
        this(dm, cm, null);
    }

    public ATable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
    {
        super(dm, cm, sm);
        this.getTableHeader().setReorderingAllowed(false);
    }

    public ATable(int numRows, int numColumns)
    {
        this(new DefaultTableModel(numRows, numColumns));
    }

    public ATable(@SuppressWarnings("rawtypes") Vector rowData, @SuppressWarnings("rawtypes") Vector columnNames)
    {
        super(rowData, columnNames);
        this.setDoubleBuffered(false);
        this.getTableHeader().setReorderingAllowed(false);
    }

    public ATable(Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
        this.setDoubleBuffered(false);
        this.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * This method is overridden in order to provide a tooltip in the event that data in the
     * entry is truncated. If no data needs to be truncated then null is returned. This
     * implementation does handle HTML text.
     */
    public String getToolTipText(MouseEvent e)
    {
        String tip     = null;
        Point  p       = e.getPoint();
        int    hitRow  = rowAtPoint(p);
        int    hitCol  = columnAtPoint(p);

        Object obj = null;

        try
        {
            obj = this.getValueAt(hitRow, hitCol);
        }
        catch (Exception ex) {}

        if (!BasicFreeDialog.bypassFlag && ((obj == null) || (obj instanceof Boolean)))
        {
            return null;
        }

        String str = obj.toString();

        if (!BasicFreeDialog.bypassFlag && ((str == null) || (str.length() == 0)))
        {
            return null;
        }

        int allowedWidth = this.getColumnModel().getColumn(hitCol).getWidth();
        int textWidth    = this.getGraphics().getFontMetrics().stringWidth(str);

        if (BasicFreeDialog.bypassFlag)
        {
            // With the flag set the tip is given whatever the column width, cut to 99 characters if the text is long
            return (str.length() < 100) ? str : str.substring(0, 99);
        }

        if (textWidth >= allowedWidth)
        {
            if (BasicHTML.isHTMLString(str))
            {
                tip = str;
            }
            else
            {
                if (str.length() < 100)
                {
                    tip = str;
                }
                else
                {
                    tip = str.substring(0, 99);
                }
            }
        }

        return tip;
    }

    /**
     * Returns the location of a tooltip over the cell under the mouse, or null if that cell
     * is empty or holds a Boolean.
     */
    public Point getToolTipLocation(MouseEvent e)
    {
        Point p = e.getPoint();
        int row = rowAtPoint(p);
        int col = columnAtPoint(p);

        try
        {
            Object obj = this.getValueAt(row, col);

            if ((obj == null) || (!BasicFreeDialog.bypassFlag && (obj instanceof Boolean)))
            {
                return null;
            }

            String str = obj.toString();

            if ((str == null) || (str.length() == 0))
            {
                return null;
            }
        }
        catch (Exception ex)
        {
            return null;
        }

        Rectangle calcRect = this.getCellRect(row, col, true);
        Point p1 = calcRect.getLocation();
        p1.translate(1, 1);
        return p1;
    }

    /**
     * Overridden to supply this package's own table header.
     */
    protected JTableHeader createDefaultTableHeader()
    {
        return new HeaderToolTipTableHeader(this, this.columnModel);
    }

    /**
     * Sets the orientation of the cell renderer of each column in the table, installing an
     * ACellRenderer where a column has none.
     */
    public void setOrientation()
    {
        TableColumnModel cols = this.getColumnModel();

        for (int i = 0; i < cols.getColumnCount(); i++)
        {
            TableColumn col = cols.getColumn(i);
            TableCellRenderer r = col.getCellRenderer();

            if (!BasicFreeDialog.bypassFlag)
            {
                if (r == null)
                {
                    col.setCellRenderer(new ACellRenderer());
                }

                r = col.getCellRenderer();
            }

            Lang.setOrientation((Container)r);

            // With the flag set only the first column is handled
            if (BasicFreeDialog.bypassFlag) return;
        }
    }
}
