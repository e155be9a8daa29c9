/*
 * Renders amount cells of the result table in the Request dialog as numbers formatted with that
 * dialog's decimal format.
 */
package com.miroria.app.interfaces.labtable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * One label is reused for every cell, so each call must reset its text before filling it.
 */
class AmountCellRenderer implements TableCellRenderer {
    JLabel label;
    final Request request;

    AmountCellRenderer(Request request) {
        this.request = request;
        label = new JLabel();
    }

    public Component getTableCellRendererComponent(JTable table, Object o, boolean b, boolean b1, int i, int i1) {
        // Cleared first so that null or non-Double values show as an empty cell instead of the
        // text left by the previous cell.
        label.setText("");
        if (o != null && o instanceof Double) {
            label.setText(request.decimalFormat.format(o));
        }
        return label;
    }
}
