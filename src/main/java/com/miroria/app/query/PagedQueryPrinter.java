/*
 * Report printer whose dialog hides the column choice and sets the row limit to the outer model's
 * sortColumn plus one.
 */
package com.miroria.app.query;

import javax.swing.JDialog;

class PagedQueryPrinter extends QueryReportPrinter {
    final PrintActionListener owner;

    PagedQueryPrinter(PrintActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void initDialog(JDialog dialog) {
        // A null columnNames makes the base initDialog skip the combo box, so setting it here
        // removes that control.
        this.columnNames = null;
        this.rowLimit = this.owner.owner.model.sortColumn + 1;
        super.initDialog(dialog);
    }
}
