/*
 * Reacts to a choice in the result panel's mode list. It stores the chosen index as the sort
 * order, sets the minimum-count field to match, and then recalculates and repaints the panel.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ModeSelectionListener implements ItemListener {
    final ResultPanel panel;

    ModeSelectionListener(ResultPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        boolean b = AuditFrame.loaded;

        panel.sortOrder = panel.modeBox.getSelectedIndex();
        // When no audit is loaded and mode 0 is chosen, the threshold field is disabled and
        // cleared and the minimum count becomes 0. Every other case sets the minimum count to 10.
        if ((!b) && (panel.sortOrder == 0)) {
            panel.thresholdField.setEnabled(false);
            panel.thresholdField.setText("");
            panel.minCount = 0;
        } else {
            if (!b) panel.thresholdField.setEnabled(true);
            panel.thresholdField.setValue(panel.minCount = 10);
        }
        // When nothing is loaded and the panel is updating itself, the listener stops here to
        // avoid a recalculation in the middle of an update.
        if ((!b) && (panel.updating)) return;
        if (!b) panel.Recalc();
        panel.repaint();
    }
}
