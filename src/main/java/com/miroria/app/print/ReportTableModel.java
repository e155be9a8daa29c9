/*
 * Table model for the report selector in which only column 0 is editable and added rows go
 * straight into the data vector.
 */
package com.miroria.app.print;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class ReportTableModel extends DefaultTableModel {

    final ReportSelector reportSelector;

    ReportTableModel(final ReportSelector recipientDialog) {
        reportSelector = recipientDialog;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int lColumn = column;

        if (!Printer.skipChecks) {
            // Column 0 maps to 1 and every other column to 0, so, for example, column 2 becomes 0
            // and is not editable.
            lColumn = column == 0 ? 1 : 0;
        }

        return (lColumn & 1) != 0;
    }

    @Override
    public void addRow(Vector lData) {
        // This appends to the data vector without firing a rows-inserted event.
        dataVector.addElement(lData);
    }

}
