/*
 * Copies the status combo's selected item into the report panel's selectedStatus and refreshes the
 * panel on each item event.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSelectionListener implements ItemListener {

    final ReportPanel panel;

    ComboSelectionListener(ReportPanel reportpanel) {
        panel = reportpanel;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // Deselection events also reach this line, so one change of choice can refresh twice.
        panel.selectedStatus = (String)panel.statusCombo.getSelectedItem();
        panel.refreshView();
    }
}
