/*
 * Copies an analyte panel's kit choice into selectedKit, then recomputes with the type filter
 * active and repaints.
 */
package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KitSelectionListener implements ItemListener {

    final AnalyteDistributionPanel owner;

    KitSelectionListener(AnalyteDistributionPanel panel) {
        owner = panel;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        owner.selectedKit = (String) owner.kitCombo.getSelectedItem();
        // A combo with no selection yields null, on which Recalc would call equals.
        if (owner.selectedKit == null) {
            owner.selectedKit = "";
        }
        owner.Recalc(false);
        owner.repaint();
    }
}
