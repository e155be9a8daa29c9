package com.miroria.app.interfaces.labtable;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that automatically inserts a new row once the last row holds a non-empty value
 * in one of its first four columns.
 */
class AutoGrowTableModel extends DefaultTableModel {
    AutoGrowTableModel(Setup s) {
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        int flag = Setup.controlFlag;
        super.setValueAt(aValue, row, column);
        int r = getRowCount();
        int emptyFlag = r;
        if (flag == 0) {
            if (emptyFlag <= 0)
                return;
            emptyFlag = 1;
        }
        for (int col = 0; col < 4; col++) {
            Object cell = this.getValueAt(r - 1, col);
            if (flag != 0)
                break;
            if (cell instanceof String && ((String) cell).length() > 0) {
                emptyFlag = 0;
                break;
            }
        }
        if (emptyFlag == 0)
            addRow(new Vector());
    }
}
