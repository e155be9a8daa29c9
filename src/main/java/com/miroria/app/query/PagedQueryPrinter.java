package com.miroria.app.query;

import javax.swing.JDialog;

class PagedQueryPrinter extends QueryReportPrinter {
    final PrintActionListener owner;

    PagedQueryPrinter(PrintActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void initDialog(JDialog dialog) {
        this.columnNames = null;
        this.rowLimit = TableUtil._access$600(this.owner.owner.model) + 1;
        super.initDialog(dialog);
    }
}
