/*
 * Pushes the analyte picked in the panel's primary combo box to the chart and distribution panels
 * inside the panel's content area whenever the combo's item state changes.
 */
package com.miroria.app.audit;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionChangeListener implements ItemListener {

    final BCPanel panel;

    SelectionChangeListener(BCPanel panel) {
        this.panel = panel;
    }

    /**
     * 
     * Forward the selected item to all chart and distribution panels
     * 
     */
    @Override
    public void itemStateChanged(ItemEvent i) {
        boolean controlFlag = AuditFrame.loaded;

        // Nothing happens when the combo has no selection.
        String selectedAnalyte = (String) panel.primaryCombo.getSelectedItem();
        if (selectedAnalyte == null)
            return;

        Component[] components = panel.content.getComponents();
        // Runs only while AuditFrame.loaded is false. Charts take the analyte as a filter and
        // repaint; distribution panels take it as their label, recompute and repaint; other
        // components are skipped.
        for (int i2 = 0, n = components.length; !controlFlag && i2 < n; i2++) {
            Component c = components[i2];
            if (controlFlag || c instanceof BaseChartPanel) {
                BaseChartPanel chart = (BaseChartPanel) c;
                chart.setAnalyteFilter(selectedAnalyte);
                chart.repaint();
            }
            else if (controlFlag || c instanceof DistributionPanel) {
                DistributionPanel dp = (DistributionPanel) c;
                dp.setLabel(selectedAnalyte);
                dp.Recalc();
                dp.repaint();
            }
        }
    }
}
