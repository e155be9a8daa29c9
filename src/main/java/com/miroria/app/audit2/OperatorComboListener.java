/*
 * Stores the operator chosen in the combo in the panel, then recomputes and repaints the
 * histogram.
 */
package com.miroria.app.audit2;

import com.miroria.app.audit.Operator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Recomputes the histogram for the chosen operator. */
class OperatorComboListener implements ItemListener
{
    final Audit2DistributionPanel panel;

    OperatorComboListener(Audit2DistributionPanel panel)
    {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Each change also fires a deselect event for the old item; skipping it keeps to one
        // recalculation.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        panel.operator = (Operator) e.getItem();
        panel.Recalc();
        panel.repaint();
    }
}
