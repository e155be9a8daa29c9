/*
 * Keeps the owner's selectedType in step with its type combo and refreshes the panel on each
 * selection change.
 */
package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {
    final AnalyteDistributionPanel owner;


	SelectionListener(final AnalyteDistributionPanel prompt) {
		super();
        owner = prompt;
	}

	public void itemStateChanged(ItemEvent event) {
		owner.selectedType = (String) owner.typeCombo.getSelectedItem();
		// The null-to-empty fallback and Recalc run only when glassBoxFlag is clear, but repaint
		// always runs.
		if (!AuditFrame.glassBoxFlag) {
			if (owner.selectedType == null) {
				owner.selectedType = "";
			}
			owner.Recalc(false);
		}
		owner.repaint();
	}
}
