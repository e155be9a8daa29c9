/*
 * Copies the kit chosen in the chart's kit combo box into the chart's selected kit and repaints
 * the chart on every selection change.
 */
package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboItemListener implements ItemListener {
    final TrendChart chart;

    ComboItemListener(TrendChart chart) {
        this.chart = chart;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.chart.selectedKit = (String) this.chart.kitBox.getSelectedItem();
        this.chart.repaint();
    }
}
