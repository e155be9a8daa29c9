/*
 * Copies the chart of the chosen combo item into the panel, then recomputes and repaints the
 * histogram.
 */
package com.miroria.app.audit2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Recomputes the histogram against the chosen reference chart. */
class ChartComboListener implements ItemListener
{
    final Audit2DistributionPanel panel;

    ChartComboListener(Audit2DistributionPanel panel)
    {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e)
    {
        // A selection change also fires a deselect event, which is ignored so the recalculation
        // runs once.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        panel.chart = ((ChartComboItem) e.getItem()).chart;
        panel.Recalc();
        panel.repaint();
    }
}
