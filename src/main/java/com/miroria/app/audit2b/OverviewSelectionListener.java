/*
 * Copies the overview panel's combo selection into its selectedAnalyte field and repaints the
 * panel.
 */
package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OverviewSelectionListener
implements ItemListener {
    private final AuditOverviewPanel auditOverviewPanel;

    OverviewSelectionListener(AuditOverviewPanel auditOverviewPanel) {
        this.auditOverviewPanel = auditOverviewPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // Reads the combo rather than the event item, so deselect events also store the current
        // choice.
        this.auditOverviewPanel.selectedAnalyte = (String)this.auditOverviewPanel.typeCombo.getSelectedItem();
        this.auditOverviewPanel.repaint();
    }
}
