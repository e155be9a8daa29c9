package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class RecalcOnShowListener2 extends ComponentAdapter {
    final DistributionPanel panel;

    RecalcOnShowListener2(DistributionPanel panel) {
        this.panel = panel;
    }

    public void componentShown(ComponentEvent e) {
        panel.Recalc();
        panel.repaint();
    }
}
