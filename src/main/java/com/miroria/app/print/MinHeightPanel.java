/*
 * Panel that keeps its normal preferred width but never reports a preferred height below 24.
 */
package com.miroria.app.print;

import java.awt.Dimension;

import javax.swing.JPanel;

class MinHeightPanel extends JPanel {
    final ReportSelector reportSelector;

    MinHeightPanel(ReportSelector reportSelector) {
        this.reportSelector = reportSelector;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size;
        // For example, a preferred size of 100x10 becomes 100x24, while 100x30 is returned
        // unchanged.
        size = super.getPreferredSize();
        if (size.height < 24) // The MINHEIGHT
            size.height = 24; // The MINHEIGHT
        return size;
    }
}
