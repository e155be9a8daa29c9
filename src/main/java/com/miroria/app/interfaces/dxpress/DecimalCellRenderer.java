/*
 * Renders table cells as decimal text with at most two fraction digits, and as an empty cell for
 * null; for example 3.14159 shows as 3.14.
 */
package com.miroria.app.interfaces.dxpress;

import java.text.DecimalFormat;

import javax.swing.table.DefaultTableCellRenderer;

class DecimalCellRenderer extends DefaultTableCellRenderer {
    @Override
    public void setValue(Object value) {
        // A new formatter is built on each call, so the default locale's grouping and separators
        // apply.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        setText((value == null) ? "" : decimalFormat.format(value));
    }
}
