/*
 * Input verifier used for its side effect: on each verify it counts the baseline panel's data
 * matching its category and selected date through the panel's own adjuster, and shows that count
 * followed by a resource string in the result label.
 */
package com.miroria.app.audit;

import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class TextCountVerifier extends InputVerifier {
    TextCountVerifier(BaselineDatePanel baselineDatePanel, MoMAdjuster momAdjuster) {
        super();
        this.baselinePanel = baselineDatePanel;
        this.adjuster = momAdjuster;
    }

    final BaselineDatePanel baselinePanel;
    final MoMAdjuster adjuster;
    private static final String resourceKey = "";

    @Override
    public boolean verify(JComponent jComponent) {
        Date date = baselinePanel.getSelectedDate();
        int i = baselinePanel.adjuster.countMatching(baselinePanel.data, baselinePanel.category, date);
        baselinePanel.resultLabel.setText(i + AuditFrame.getResource().getString(resourceKey));
        // Always true, so focus is never held on the component.
        return true;
    }
}
