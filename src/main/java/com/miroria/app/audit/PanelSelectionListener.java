/*
 * Copies the selection combo's current item into the chart's selection field and repaints; an
 * empty combo leaves the selection null.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PanelSelectionListener implements ItemListener {
    final CurveChart chart;

    PanelSelectionListener(CurveChart chart) {
        this.chart = chart;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        chart.selection = (String) chart.selectionBox.getSelectedItem();
        chart.repaint();
    }
}
