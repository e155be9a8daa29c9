/*
 * Pushes the secondary combo's selected item to each chart in the panel's content: BaseChartPanel
 * children take it as kit filter and repaint, DistributionPanel children take it as caption,
 * recalculate and repaint, and other components are left alone.
 */
package com.miroria.app.audit;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BCPanelSelectionListener implements ItemListener {
    final BCPanel bcPanel;

    BCPanelSelectionListener(BCPanel bcPanel) {
        this.bcPanel = bcPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        String item = (String) bcPanel.secondaryCombo.getSelectedItem();
        // A null selection, as from an empty combo, changes nothing.
        if (item == null)
            return;

        Component[] components = bcPanel.content.getComponents();
        for (Component comp : components) {
            if (comp instanceof BaseChartPanel chart_) {
                chart_.setKitFilter(item);
                chart_.repaint();
            } else if (comp instanceof DistributionPanel distributionPanel) {
                distributionPanel.setCaption(item);
                distributionPanel.Recalc();
                distributionPanel.repaint();
            }
        }
    }
}
