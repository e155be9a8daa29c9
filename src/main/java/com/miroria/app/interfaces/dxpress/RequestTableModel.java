/*
 * Serves as the Request dialog's table model and limits which cells the user may edit.
 */
package com.miroria.app.interfaces.dxpress;

import javax.swing.table.DefaultTableModel;

class RequestTableModel extends DefaultTableModel {
    final Request owner;

    RequestTableModel(Request owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // With launchCount at 0 only the checkbox column 0 is editable; otherwise the odd-numbered
        // columns are.
        return ((Request.launchCount == 0) ? (column == 0) : (column & 1) != 0);
    }
}
