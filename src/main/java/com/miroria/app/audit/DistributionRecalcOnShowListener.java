/*
 * Recomputes the distribution panel and repaints it each time the panel is shown.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DistributionRecalcOnShowListener extends ComponentAdapter {
    final DistributionPanel panel;

    DistributionRecalcOnShowListener(DistributionPanel panel) {
        this.panel = panel;
    }

    public void componentShown(ComponentEvent e) {
        // Recalc runs before repaint so that the repaint draws the new figures.
        panel.Recalc();
        panel.repaint();
    }
}
