/*
 * Recalculates the histogram panel in non-summary mode, with its label filter, each time the panel
 * becomes visible.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class HistogramShownListener extends ComponentAdapter {
    private final AuditHistogramPanel computerListener;

    HistogramShownListener(AuditHistogramPanel histogramPanel) {
        this.computerListener = histogramPanel;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        computerListener.Recalc(false);
    }
}
