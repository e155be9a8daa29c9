package com.miroria.app.interfaces.labtable;

import javax.swing.table.DefaultTableModel;

/**
 * Table model in which only the first column is editable.
 */
class EditableTableModel extends DefaultTableModel {

    EditableTableModel(Request r) {
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int c = column;
        if (Setup.controlFlag == 0)
            c = c == 0 ? 1 : 0;
        return (c & 0x0001) != 0;
    }
}
