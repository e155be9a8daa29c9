/*
 * Shows a list of ResultRow in a six-column Swing table with blank headers; setRows replaces the
 * list and fires a full data change so attached views redraw.
 */
package com.miroria.app.interfaces.ssi;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The SSI results found for the sample, one row each: id, text, date and the three values. */
class ResultTableModel extends AbstractTableModel
{
    final Request request;
    private List<ResultRow> rows = new ArrayList<ResultRow>();

    ResultTableModel(Request request)
    {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    void setRows(List list)
    {
        // Keeps the caller's list itself, not a copy.
        rows = list;
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return 6;
    }

    @Override
    public String getColumnName(int column)
    {
        return "";
    }

    public Object getValueAt(int row, int column)
    {
        ResultRow r = rows.get(row);
        switch (column)
        {
            case 0: return r.id;
            case 1: return r.text;
            case 2: return r.date;
            case 3: return r.firstValue;
            case 4: return r.secondValue;
            // Column 5 and any index past it give the third value.
            default: return r.thirdValue;
        }
    }
}
