package com.miroria.app.audit;

import javax.swing.table.DefaultTableModel;

/** Model of the operator table: the first column holds the row titles, each operator adds a column. */
class AuditTableModel extends DefaultTableModel
{
    final AuditPanel panel;

    AuditTableModel(AuditPanel panel)
    {
        super(0, 1);
        this.panel = panel;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        if (row >= getRowCount())
            setRowCount(row + 1);
        super.setValueAt(value, row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
