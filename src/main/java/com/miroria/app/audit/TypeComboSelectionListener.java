/*
 * Switches the report panel's view type to the index chosen in its type combo and refreshes the
 * view.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TypeComboSelectionListener implements ItemListener {
    TypeComboSelectionListener(ReportPanel reportPanel) {
        this.reportPanel = reportPanel;
    }

    final ReportPanel reportPanel;

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // The mode is set before refreshView so the refresh draws the newly chosen type.
        reportPanel.mode = reportPanel.typeCombo.getSelectedIndex();
        reportPanel.refreshView();
    }
}
